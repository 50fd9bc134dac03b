package com.obmera.medachat.db.storage

import androidx.room.Entity

@Entity
data class ListEngineRecord<B : SelfParcel>(
    private var key: Long = 0,
    /** The sort value. */
    private val order: Long = 0,
    /** The search field. */
    private val query: String,
    /** The stored data. */
    private var data: B
)
