// Stand-in for the Cloud Firestore client (not served by any registry): the members the app calls.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.StandInStore
import com.google.gson.Gson
import com.google.gson.JsonObject

/** Collections live under "firestore" in [StandInStore]: a map of id to document, or an array of documents with "id". */
class FirebaseFirestore private constructor() {
    fun collection(path: String) = CollectionReference(path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance

        // The app argument is ignored and the one shared instance is returned, whereas Firestore
        // keeps one instance per FirebaseApp.
        @JvmStatic
        fun getInstance(app: FirebaseApp) = instance
    }
}

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

/** Calls the listener now and after every change of the store that changes what [read] gives. */
internal fun <T> listenTo(read: () -> T, listener: EventListener<T>): ListenerRegistration {
    var last: Any? = Unit
    val fire = {
        val now: Any? = try {
            read()
        } catch (e: FirebaseFirestoreException) {
            e
        }
        val key = if (now is FirebaseFirestoreException) listOf("error", now.message) else now
        if (key != last) {
            last = key
            // Firestore sends no more events to a listener after an error, but this one stays
            // registered and reports data again once the failure is cleared.
            @Suppress("UNCHECKED_CAST")
            if (now is FirebaseFirestoreException) listener.onEvent(null, now) else listener.onEvent(now as T, null)
        }
    }
    val remove = StandInStore.listen(fire)
    // The first event is delivered here, before the registration is returned, and later events run
    // inside StandInStore.changed on the caller's thread, whereas Firestore delivers snapshot
    // events asynchronously.
    fire()
    return ListenerRegistration { remove() }
}

/** The documents of a collection, in id order. */
internal fun readCollection(name: String): List<DocumentSnapshot> {
    StandInStore.failure(listOf("firestore", name))?.let { throw FirebaseFirestoreException(it) }
    val node = StandInStore.get(listOf("firestore", name)) ?: return emptyList()
    val docs = when {
        node.isJsonObject -> node.asJsonObject.entrySet().map { DocumentSnapshot(it.key, it.value.asJsonObject.deepCopy()) }
        node.isJsonArray -> node.asJsonArray.mapIndexed { i, e ->
            DocumentSnapshot(e.asJsonObject.get("id")?.asString ?: i.toString(), e.asJsonObject.deepCopy())
        }
        else -> throw FirebaseFirestoreException("firestore/$name is not a collection")
    }
    return docs.sortedBy { it.id }
}

open class Query internal constructor(
    internal val collection: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val max: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun with(filter: ((Map<String, Any?>) -> Boolean)? = null, order: Pair<String, Direction>? = null, limit: Long? = max) =
        Query(collection, filters + listOfNotNull(filter), orders + listOfNotNull(order), limit)

    fun whereEqualTo(field: String, value: Any?) = with({ same(it[field], value) })

    fun whereIn(field: String, values: List<Any?>) = with({ d -> values.any { same(d[field], it) } })

    fun whereArrayContains(field: String, value: Any) = with({ (it[field] as? List<*>)?.any { e -> same(e, value) } == true })

    fun whereGreaterThanOrEqualTo(field: String, value: Any) = with({ (compare(it[field], value) ?: -1) >= 0 })

    fun orderBy(field: String) = orderBy(field, Direction.ASCENDING)

    fun orderBy(field: String, direction: Direction) = with({ it.containsKey(field) }, field to direction)

    fun limit(limit: Long) = with(limit = limit)

    /** Filters, then sorts, then limits, whatever order the calls came in (as the service does). */
    internal fun run(): List<DocumentSnapshot> {
        var docs = readCollection(collection).filter { d -> filters.all { it(d.data!!) } }
        val cmp = orders.fold(Comparator<DocumentSnapshot> { _, _ -> 0 }) { c, (field, dir) ->
            c.thenComparing { a, b ->
                val r = compare(a.data!![field], b.data!![field]) ?: 0
                if (dir == Direction.DESCENDING) -r else r
            }
        }
        docs = docs.sortedWith(cmp)
        return if (max != null) docs.take(max.toInt()) else docs
    }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = listenTo({ QuerySnapshot(run()) }, listener)

    internal companion object {
        fun compare(a: Any?, b: Any?): Int? = when {
            a is Number && b is Number ->
                if (a.isIntegral() && b.isIntegral()) a.toLong().compareTo(b.toLong()) else a.toDouble().compareTo(b.toDouble())
            a is String && b is String -> a.compareTo(b)
            a is Boolean && b is Boolean -> a.compareTo(b)
            else -> null
        }

        fun same(a: Any?, b: Any?) = compare(a, b)?.let { it == 0 } ?: (a == b)

        private fun Number.isIntegral() = this is Long || this is Int || this is Short || this is Byte
    }
}

class CollectionReference internal constructor(path: String) : Query(path) {
    fun document(id: String) = DocumentReference(collection, id)
}

class DocumentReference internal constructor(private val collection: String, val id: String) {
    private fun read() = readCollection(collection).firstOrNull { it.id == id } ?: DocumentSnapshot(id, null)

    fun get(): Task<DocumentSnapshot> = try {
        // The Task is already complete when it is returned, whereas Firestore's get finishes
        // later.
        Tasks.forResult(read())
    } catch (e: FirebaseFirestoreException) {
        Tasks.forException(e)
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>) = listenTo(::read, listener)
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    override fun equals(other: Any?) = other is QuerySnapshot && other.documents == documents
    override fun hashCode() = documents.hashCode()
}

class DocumentSnapshot internal constructor(val id: String, private val json: JsonObject?) {
    fun exists() = json != null

    /** The fields as plain values (numbers as Long or Double), or null when the document doesn't exist. */
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any?>?
        get() = StandInStore.plain(json) as Map<String, Any?>?

    fun <T> toObject(type: Class<T>): T? = json?.let { Gson().fromJson(it, type) }

    override fun equals(other: Any?) = other is DocumentSnapshot && other.id == id && other.json == json
    override fun hashCode() = id.hashCode()
}
