// Stand-in for RxDownload4's task manager (not served by any registry): the members the app calls; a real download with OkHttp.
package zlc.season.rxdownload4.manager

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import zlc.season.rxdownload4.Progress
import zlc.season.rxdownload4.task.Task
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Runs one OkHttp call at a time on a plain thread and posts each status to the main looper, where
 * a call that stop() has cleared gets no more statuses after its Paused.
 */
sealed class Status(val progress: Progress)
class Normal(progress: Progress = Progress()) : Status(progress)
class Started(progress: Progress) : Status(progress)
class Downloading(progress: Progress) : Status(progress)
class Paused(progress: Progress) : Status(progress)
class Completed(progress: Progress) : Status(progress)
class Failed(progress: Progress, val throwable: Throwable) : Status(progress)

/**
 * Downloads the task's url on a background thread into savePath/saveName (through a ".download"
 * file renamed at the end) and tells its subscribers each status on the main thread.
 */
class TaskManager internal constructor(internal val task: Task) {
    private val main = Handler(Looper.getMainLooper())
    private val callbacks = LinkedHashMap<Any, (Status) -> Unit>()
    private var call: Call? = null
    internal var status: Status = Normal()
        private set

    internal fun add(tag: Any, callback: (Status) -> Unit) {
        callbacks[tag] = callback
        callback(status)
    }

    internal fun remove(tag: Any) {
        callbacks.remove(tag)
    }

    private fun tell(s: Status) {
        status = s
        callbacks.values.toList().forEach { it(s) }
    }

    /** Statuses of a call that was stopped meanwhile are dropped. */
    private fun post(c: Call, s: Status) = main.post { if (call === c) tell(s) }

    /**
     * Each start asks for the whole url with no Range header and rewrites the ".download" file
     * from its first byte, so a stopped download starts over, unlike RxDownload4, which resumes.
     */
    internal fun begin() {
        if (call != null) return
        val c = client.newCall(Request.Builder().url(task.url).build())
        call = c
        post(c, Started(status.progress))
        Thread {
            var done = 0L
            var total = 0L
            try {
                c.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for ${task.url}")
                    val body = response.body()!!
                    total = body.contentLength()
                    val target = target()
                    target.parentFile?.mkdirs()
                    val part = File(target.path + ".download")
                    FileOutputStream(part).use { out ->
                        val input = body.byteStream()
                        val buffer = ByteArray(8192)
                        var last = 0L
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            done += n
                            val now = System.currentTimeMillis()
                            if (now - last >= 100) {
                                last = now
                                post(c, Downloading(Progress(done, total)))
                            }
                        }
                    }
                    if (!part.renameTo(target)) throw IOException("cannot save $target")
                }
                val p = Progress(done, if (total > 0) total else done)
                post(c, Downloading(p))
                post(c, Completed(p))
            } catch (e: IOException) {
                post(c, Failed(Progress(done, total), e))
            }
            main.post { if (call === c) call = null }
        }.start()
    }

    internal fun end() {
        val c = call ?: return
        call = null
        c.cancel()
        tell(Paused(status.progress))
    }

    internal fun target() = File(task.savePath, task.saveName)

    private companion object {
        val client = OkHttpClient()
    }
}

fun Task.manager() = TaskManager(this)

/** Calls the function with the current status and every later one; the tag returned ends it. */
fun TaskManager.subscribe(function: (Status) -> Unit): Any = Any().also { add(it, function) }

fun TaskManager.dispose(tag: Any) = remove(tag)

fun TaskManager.start() = begin()

fun TaskManager.stop() = end()

fun TaskManager.file(): File = target()
