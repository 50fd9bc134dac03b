// Stand-in for the Firebase Realtime Database client (not served by any registry): the members the app calls.
package com.google.firebase.database

import com.google.firebase.StandInStore
import com.google.gson.Gson
import com.google.gson.JsonElement

/** Paths map to nested keys under "database" in [StandInStore]. */
class FirebaseDatabase private constructor() {
    private var persistence = false

    fun setPersistenceEnabled(enabled: Boolean) {
        persistence = enabled
    }

    fun getReference(path: String) = DatabaseReference(path.split('/').filter { it.isNotEmpty() })

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DatabaseReference internal constructor(private val path: List<String>) {
    /** Calls the listener now and after every change of the store, while the value differs. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        var last: Any? = Unit
        val fire = {
            val failure = StandInStore.failure(listOf("database") + path)
            val value = StandInStore.get(listOf("database") + path)
            val now: Any? = failure ?: value?.deepCopy()
            if (now != last) {
                last = now
                if (failure != null) listener.onCancelled(DatabaseError(failure))
                else listener.onDataChange(DataSnapshot(path.lastOrNull(), value))
            }
        }
        removers[listener] = StandInStore.listen(fire)
        fire()
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        removers.remove(listener)?.invoke()
    }

    private companion object {
        val removers = java.util.concurrent.ConcurrentHashMap<ValueEventListener, () -> Unit>()
    }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DataSnapshot internal constructor(val key: String?, private val json: JsonElement?) {
    fun child(path: String): DataSnapshot {
        var node = json
        for (k in path.split('/').filter { it.isNotEmpty() }) {
            node = if (node?.isJsonObject == true) node.asJsonObject.get(k) else null
        }
        return DataSnapshot(path.substringAfterLast('/'), node)
    }

    fun exists() = json != null && !json.isJsonNull

    /** The value as plain objects: Map, List, Long or Double, String, Boolean or null. */
    val value: Any?
        get() = StandInStore.plain(json)

    fun <T> getValue(type: Class<T>): T? = if (exists()) Gson().fromJson(json, type) else null
}

class DatabaseError internal constructor(val message: String) {
    fun toException() = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
