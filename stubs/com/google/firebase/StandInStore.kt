// Shared by the stand-ins for Firebase database, firestore and remote config: the local JSON store they read.
package com.google.firebase

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One JSON tree: {"database": {...}, "firestore": {"collection": {"id": {...}} or [{"id": ..}]},
 * "remoteconfig": {"KEY": value}}. Loaded from the file named by system property
 * `firebase.store`, or set by [load]/[put]. Every change is announced to the listeners.
 * A path in [failures] (e.g. "database/Auth", "firestore/faq", "remoteconfig") makes reads
 * under it fail with the mapped message.
 */
object StandInStore {
    private var root = JsonObject()
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    val failures = HashMap<String, String>()

    init {
        System.getProperty("firebase.store")?.let { File(it) }?.takeIf { it.isFile }?.let { load(it.readText()) }
    }

    @JvmStatic
    fun load(json: String) {
        root = JsonParser().parse(json).asJsonObject
        changed()
    }

    /** Sets the value at a slash path ("database/Auth/visible"), making the objects on the way. */
    @JvmStatic
    fun put(path: String, value: Any?) {
        val keys = path.split('/').filter { it.isNotEmpty() }
        var node = root
        for (k in keys.dropLast(1)) {
            node = node.get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { node.add(k, it) }
        }
        node.add(keys.last(), Gson().toJsonTree(value))
        changed()
    }

    fun get(path: List<String>): JsonElement? {
        var node: JsonElement? = root
        for (k in path) node = if (node?.isJsonObject == true) node.asJsonObject.get(k) else null
        return node
    }

    /** The failure message for the first failing prefix of the path, if any. */
    fun failure(path: List<String>): String? =
        (1..path.size).asSequence().mapNotNull { failures[path.take(it).joinToString("/")] }.firstOrNull()

    fun listen(l: () -> Unit): () -> Unit {
        listeners.add(l)
        return { listeners.remove(l) }
    }

    fun changed() = listeners.forEach { it() }

    /** A JSON value as plain objects: Map, List, Long or Double, String, Boolean or null. */
    fun plain(e: JsonElement?): Any? = when {
        e == null || e.isJsonNull -> null
        e.isJsonObject -> e.asJsonObject.entrySet().associateTo(HashMap<String, Any?>()) { it.key to plain(it.value) }
        e.isJsonArray -> e.asJsonArray.map { plain(it) }
        e.asJsonPrimitive.isBoolean -> e.asBoolean
        e.asJsonPrimitive.isNumber -> e.asBigDecimal.let { if (it.stripTrailingZeros().scale() <= 0) it.toLong() else it.toDouble() }
        else -> e.asString
    }
}
