package com.obmera.medabase.util

// Lazily creates a single instance from one argument, using double-checked locking.
@Suppress("PropertyName")
open class SingletonHolderSingleArg<out T : Any, in A: Any>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    /**
     * arg is used only by the call that creates the instance; later calls return it whatever arg
     * is.
     */
    fun getInstance(arg: A): T {
        var i = instance
        if (i == null) {
            synchronized(this) {
                // Re-read under the lock so creator runs at most once.
                i = instance
                if (i == null) {
                    i = creator(arg)
                    instance = i
                }
            }
        }
        return i!!
    }
}
