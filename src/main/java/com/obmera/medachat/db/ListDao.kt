/*
 * Generic Room insert, update and delete operations, shared by DAO interfaces whose entity is a
 * SelfParcel.
 */
package com.obmera.medachat.db

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update
import com.obmera.medachat.db.storage.SelfParcel

interface ListDao<T : SelfParcel> {

    @Insert
    fun add(vararg obj: T)

    @Insert
    fun add(obj: List<T>)

    @Insert
    fun add(obj: T)

    @Update
    fun update(obj: T)

    @Delete
    fun delete(obj: T)

}
