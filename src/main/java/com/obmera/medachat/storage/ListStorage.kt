/*
 * Keyed store of ListEngineRecord entries with single and batch upsert, lookup, deletion and
 * clearing.
 */
package com.obmera.medachat.storage

interface ListStorage {
    val count: Int
    fun updateOrAdd(valueContainer: ListEngineRecord?)
    fun updateOrAdd(items: List<ListEngineRecord>?)
    fun loadItem(key: Long): ListEngineRecord?
    fun loadAllItems(): List<ListEngineRecord>?
    fun delete(key: Long)
    fun delete(keys: LongArray?)
    fun clear()
    val isEmpty: Boolean
}
