package com.obmera.medachat.db.storage

interface ListEngineItem {

    val engineId: Long
    /** Used for sorting. */
    val engineSort: Long
    /** Optional search field. */
    val engineSearch: String?
}
