/*
 * Supplies remote data for the Shi screen from two sources: a game-status request through the
 * service manager, and a live Firebase Realtime Database listener on the "Shi" node. The listener
 * is wrapped in an Observable that emits a snapshot on every data change until disposed.
 * Game-status results arrive as the right side of Either.
 */
package com.obmera.medachat.ui.shi

import arrow.core.Either
import com.obmera.medabase.base.repository.IRemoteDataSource
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.http.Errors
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.http.service.bean.ShiGameStatusResponse
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.Flowable
import io.reactivex.Observable

class ShiRemoteDataSource(
        private val database: FirebaseDatabase,
        private val serviceManager: ServiceManager
) : IRemoteDataSource {
    private fun getDataFromFirebase(databaseReference: DatabaseReference): Observable<DataSnapshot> {
        return Observable.create<DataSnapshot> {
            val listener = object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    // A cancelled listener ends the stream with an error, so no further snapshots
                    // follow.
                    it.onError(databaseError.toException())
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    it.onNext(dataSnapshot)
                }

            }
            databaseReference.addValueEventListener(listener)
            // Removing the listener on dispose stops Firebase from calling into an emitter that is
            // no longer subscribed.
            it.setCancellable { databaseReference.removeEventListener(listener) }
        }
    }

    fun getGameStatus(): Flowable<Either<Errors, ShiGameStatusResponse>> {
        val gameStatusResponseFlowable = serviceManager.shiService.getGameStatus()
        // The request runs on the io scheduler, and failures reach subscribers as stream errors,
        // never as Either.left.
        return gameStatusResponseFlowable.subscribeOn(RxSchedulers.io)
                .map<Either<Errors, ShiGameStatusResponse>> { Either.right(it) }
    }

    fun listenShiOptionsChange(): Observable<DataSnapshot> {
        val shiOptionsReference = database.getReference("Shi")
        return getDataFromFirebase(shiOptionsReference).subscribeOn(RxSchedulers.ui)
    }
}
