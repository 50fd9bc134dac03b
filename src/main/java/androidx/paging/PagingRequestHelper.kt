package androidx.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obmera.medachat.selfrecycler.FetchingState
import java.util.concurrent.Executor

/**
 * Runs at most one request of each [RequestType] at a time, on the calling thread (the paging
 * callbacks', where the requests touch views); a request ends when its callback records success or
 * failure. The callers' executor goes unused.
 */
class PagingRequestHelper(@Suppress("UNUSED_PARAMETER") executor: Executor) {

    enum class RequestType { INITIAL, BEFORE, AFTER }

    fun interface Request {
        fun run(callback: Callback)

        interface Callback {
            fun recordSuccess()
            fun recordFailure(throwable: Throwable)
        }
    }

    private val running = mutableSetOf<RequestType>()
    internal val listeners = mutableListOf<(FetchingState) -> Unit>()

    /**
     * Returns false, running nothing, while a request of [type] is still running.
     */
    fun runIfNotRunning(type: RequestType, request: Request): Boolean {
        synchronized(running) { if (!running.add(type)) return false }
        notify(FetchingState.LOADING)
        request.run(object : Request.Callback {
            override fun recordSuccess() = finish(type, FetchingState.LOADED)
            override fun recordFailure(throwable: Throwable) = finish(type, FetchingState.error(null))
        })
        return true
    }

    private fun finish(type: RequestType, state: FetchingState) {
        synchronized(running) { running.remove(type) }
        notify(state)
    }

    private fun notify(state: FetchingState) = listeners.forEach { it(state) }
}

/**
 * The helper's states as they happen: LOADING when a request starts, LOADED or an error when it ends.
 */
fun PagingRequestHelper.createStatusLiveData(): LiveData<FetchingState> =
    MutableLiveData<FetchingState>().also { data -> listeners.add { data.postValue(it) } }
