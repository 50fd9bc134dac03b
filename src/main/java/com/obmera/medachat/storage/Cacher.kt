/*
 * Saves Serializable objects as files in the app's private storage using Java serialization, and
 * reads them back by class and optional suffix. The context is shared state set by init, so init
 * must run before retrive or store.
 */
package com.obmera.medachat.storage

import android.content.Context
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.reflect.KClass

class Cacher {
    companion object {
        var context : Context? = null

        fun init(context: Context) {
            this.context = context
        }

        fun <T :  Serializable> retrive(clazz : KClass<T>, suffix : String? = null) : T? {
            // Any failure while reading, including a missing file, yields null.
            return try {
                // The name is the class's simple name, then ".suffix" when one is given, then
                // ".cache"; for example, class Cache with suffix "user" gives "Cache.user.cache".
                val fis = context!!.openFileInput("${clazz.simpleName}${suffix?.run { ".$suffix" } ?: ""}.cache")
                val ois = ObjectInputStream(fis)
                val obj = ois.readObject() as T
                ois.close()
                fis.close()
                obj
            } catch (exc : Exception) { null }
        }

        fun <T : Serializable> store(value : T, suffix : String? = null) {
            try {
                // The name comes from the runtime class of value, so retrive finds it only when
                // given that same class and suffix.
                val fos = context!!.openFileOutput("${value::class.simpleName}${suffix?.run { ".$suffix" } ?: ""}.cache", Context.MODE_PRIVATE)
                val oos = ObjectOutputStream(fos)
                oos.writeObject(value)
                oos.close()
                fos.close()
            } catch (exc : Exception) {  }


        }

    }
}
