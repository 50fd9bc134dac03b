/*
 * A Storage backend that gets its MedaDB through Kodein, resolving it from the container held by
 * MedaApplication.INSTANCE.
 */
package com.obmera.medachat.storage

import com.obmera.medachat.MedaApplication
import com.obmera.medachat.db.MedaDB
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

class RoomStorage<T : BaseEntity> : Storage, KodeinAware {

    /**
     * Resolved on first access, so the application's kodein must be ready by then.
     */
    val db : MedaDB by instance()

    override val kodein: Kodein
        get() = MedaApplication.INSTANCE.kodein

    override fun createList(): ListStorage {
        TODO("not implemented")
    }

    override fun resetStorage() {
        TODO("not implemented")
    }

}
