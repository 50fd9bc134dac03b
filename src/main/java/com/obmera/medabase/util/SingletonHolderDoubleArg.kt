/*
 * Base for companions that hand out one shared instance built from two arguments. The arguments
 * only matter on the first call; later calls return the cached instance until clearInstance resets
 * it.
 */
package com.obmera.medabase.util

// Lazily creates a single instance from two arguments, using double-checked locking.
@Suppress("PropertyName")
open class SingletonHolderDoubleArg<out T : Any, in A: Any, in B: Any>(private val creator: (A, B) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg1: A, arg2: B): T {
        var i = instance
        if (i == null) {
            synchronized(this) {
                i = instance
                if (i == null) {
                    i = creator(arg1, arg2)
                    instance = i
                }
            }
        }
        return i!!
    }

    fun clearInstance() {
        instance = null
    }
}
