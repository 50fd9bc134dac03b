// Stand-in for Firebase Remote Config (not served by any registry): the members the app calls.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.StandInStore
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Values come from "remoteconfig" in [StandInStore]: fetch takes a copy, activate makes it the one read. */
class FirebaseRemoteConfig private constructor() {
    private var fetched: JsonObject? = null
    private var fetchedAt = 0L
    private var active = JsonObject()

    /** Fetches unless the last fetch is younger than the given number of seconds. */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> {
        StandInStore.failure(listOf("remoteconfig"))?.let { return Tasks.forException(FirebaseRemoteConfigException(it)) }
        val now = System.currentTimeMillis()
        if (fetchedAt == 0L || now - fetchedAt >= minimumFetchIntervalInSeconds * 1000) {
            fetched = StandInStore.get(listOf("remoteconfig"))?.takeIf { it.isJsonObject }?.asJsonObject?.deepCopy() ?: JsonObject()
            fetchedAt = now
        }
        return Tasks.forResult(null)
    }

    /** True when the fetched values were new and are now active. */
    fun activate(): Task<Boolean> {
        val next = fetched
        val changed = next != null && next != active
        if (next != null) active = next
        fetched = null
        return Tasks.forResult(changed)
    }

    fun getString(key: String): String = active.get(key)?.let { v: JsonElement ->
        if (v.isJsonPrimitive) v.asString else v.toString()
    } ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigException(message: String) : Exception(message)
