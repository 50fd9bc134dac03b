/*
 * Holds one stored list entry: a key, an ordering value, a query string and raw bytes.
 */
package com.obmera.medachat.storage

data class ListEngineRecord(
    private var key: Long = 0,
    private val order: Long = 0,
    private val query: String,
    private var data: ByteArray
) {

    // Compares the byte content of data, not its reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListEngineRecord) return false
        if (key != other.key) return false
        if (order != other.order) return false
        if (query != other.query) return false
        if (!data.contentEquals(other.data)) return false
        return true
    }

    /**
     * Uses contentHashCode for data, so records that are equal by content also share a hash code,
     * as equals requires.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + order.hashCode()
        result = 31 * result + query.hashCode()
        result = 31 * result + data.contentHashCode()
        return result
    }
}
