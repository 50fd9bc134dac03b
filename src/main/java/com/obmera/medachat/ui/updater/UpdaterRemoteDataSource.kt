/*
 * Turns Firebase Realtime Database value events into an RxJava stream. Each subscription registers
 * a ValueEventListener that emits the node's current snapshot and every later change, and that
 * turns a cancelled read into an error. The listener is removed when the subscriber disposes.
 * listenUpdateChanges applies this to the UpdateInfo node.
 */
package com.obmera.medachat.ui.updater

import com.obmera.medabase.base.repository.IRemoteDataSource
import com.obmera.medabase.util.RxSchedulers
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import io.reactivex.Observable

class UpdaterRemoteDataSource(private val database: FirebaseDatabase) : IRemoteDataSource {

    private fun getDataFromFirebase(databaseReference: DatabaseReference): Observable<DataSnapshot> {
        return Observable.create { emitter ->
            val listener = object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    emitter.onError(databaseError.toException())
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    emitter.onNext(dataSnapshot)
                }
            }
            databaseReference.addValueEventListener(listener)
            // Without this the listener would keep firing after disposal and would keep a
            // reference to the emitter.
            emitter.setCancellable { databaseReference.removeEventListener(listener) }
        }
    }

    fun listenUpdateChanges() = getDataFromFirebase(database.getReference("UpdateInfo"))
            .subscribeOn(RxSchedulers.ui)!!
}
