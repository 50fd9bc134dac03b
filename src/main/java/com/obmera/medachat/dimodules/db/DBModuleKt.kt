/*
 * Provides the Room database to Kodein as one lazily built singleton, using the application
 * instance as its context.
 */
package com.obmera.medachat.dimodules.db

import androidx.room.Room
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.db.MedaDB
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

private const val DB_MODULE_TAG = "DBModule"

val dbModule = Kodein.Module(DB_MODULE_TAG) {
    bind<MedaDB>() with singleton {
        // A schema version change with no migration drops and recreates the tables, so stored data
        // is lost.
        Room.databaseBuilder(
            MedaApplication.INSTANCE,
            MedaDB::class.java, "meda-db"
        ).fallbackToDestructiveMigration().build()
    }
}
