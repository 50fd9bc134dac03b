/*
 * Exposes the AppActionInfo node of the Firebase Realtime Database as an RxJava stream:
 * listenUpdateChanges points the private wrapper at that node, and the wrapper turns a value
 * listener into an Observable that emits one full snapshot per change.
 */
package com.obmera.medachat.ui.home

import com.obmera.medabase.base.repository.IRemoteDataSource
import com.obmera.medabase.util.RxSchedulers
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class HomeRemoteDataSource(private val database: FirebaseDatabase): IRemoteDataSource {

    private fun getDataFromFirebase(databaseReference: DatabaseReference) : Observable<DataSnapshot> {
        return Observable.create { emitter: ObservableEmitter<DataSnapshot> ->
            val listener = databaseReference.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    // A cancelled read ends the stream with an error; otherwise the stream never
                    // completes on its own.
                    emitter.onError(databaseError.toException())
                }
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    emitter.onNext(dataSnapshot)
                }
            })
            // Disposing the subscription removes the listener, so Firebase stops delivering
            // snapshots to a finished stream.
            emitter.setCancellable { databaseReference.removeEventListener(listener) }
        }
    }

    fun listenUpdateChanges(): Observable<DataSnapshot> {
        // The listener is registered on RxSchedulers.ui, and each new subscriber adds its own
        // listener.
        return getDataFromFirebase(database.getReference("AppActionInfo"))
            .subscribeOn(RxSchedulers.ui)
    }
}
