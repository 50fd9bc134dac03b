/*
 * Wraps the auth network calls and a live Firebase feed in RxJava streams. Each Retrofit call from
 * ServiceManager is subscribed on the io scheduler and its success mapped to Either.right, so
 * failures reach subscribers as onError rather than as a left value. register picks a JSON call or
 * a multipart call depending on whether a profile image is given. initializeSync wires a content
 * observer to the device contacts.
 */
package com.obmera.medachat.ui.auth

import android.provider.ContactsContract

import arrow.core.Either

import com.obmera.medabase.base.repository.IRemoteDataSource
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.db.MedaDB
import com.obmera.medachat.http.Errors
import com.obmera.medachat.http.service.ServiceManager
import com.obmera.medachat.http.service.bean.EditUserRequest
import com.obmera.medachat.http.service.bean.PhoneAuthRequest
import com.obmera.medachat.http.service.bean.PhoneAuthResponse
import com.obmera.medachat.http.service.bean.UserRegistrationRequest
import com.obmera.medachat.http.service.bean.UserRegistrationResponse
import com.obmera.medachat.http.service.bean.ValidateCodeRequest
import com.obmera.medachat.http.service.bean.ValidateCodeResponse
import com.obmera.medachat.persistence.PhoneBookContacts
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.HttpException

class AuthRemoteDataSource(
    private val serviceManager: ServiceManager,
    private val db: MedaDB,
    private val database: FirebaseDatabase
) : IRemoteDataSource {
    fun edit(editRequest: EditUserRequest, profileImage: RequestBody?): Flowable<Either<Errors, UserRegistrationResponse>> {
        return serviceManager.editUserService.edit(editRequest).subscribeOn(
            RxSchedulers.io).map {
            Either.right(
                it
            )
        }
    }

    /**
     * Registers the observer for the contacts URI and its descendants. It then calls onChange
     * directly, so the change handling runs once right away instead of waiting for the first
     * contact edit. Each call registers a further observer.
     */
    fun initializeSync(phoneBookContacts: PhoneBookContacts) {
        val observer =
            ContactObserver(
                phoneBookContacts,
                serviceManager,
                db
            )
        MedaApplication.INSTANCE.contentResolver.registerContentObserver(
            ContactsContract.Contacts.CONTENT_URI,
            true, observer
        )
        observer.onChange(true)
    }

    /**
     * Emits the "Auth" node's snapshot each time it changes until disposed; subscribeOn ui means
     * the listener is attached on the ui scheduler.
     */
    fun listenAuthOptionsChange(): Observable<DataSnapshot> {
        return getDataFromFirebase(
            database.getReference("Auth")
        ).subscribeOn(RxSchedulers.ui)
    }

    fun register(
        userRegistrationRequest: UserRegistrationRequest,
        profileImage: RequestBody?
    ): Flowable<Either<Errors, UserRegistrationResponse>> {
        // With an image, the request goes as multipart form fields plus a "file" part; without
        // one, the request object is sent as is.
        return when (profileImage != null) {
            true -> {
                val args: MutableMap<String, String> = LinkedHashMap()
                // Serialises the request with Gson, then copies each top-level key into a string
                // form field, so a nested object becomes its JSON text. For example
                // {"name":"A","age":3} gives name="A" and age="3".
                val jObject = JSONObject(Gson().toJson(userRegistrationRequest))
                val it = jObject.keys()

                while(it.hasNext()) {
                    val key = it.next()
                    val value = jObject.get(key)
                    args.put(key, value.toString())
                }

                serviceManager.registrationServiceScalar.registerWithProfile(
                    MultipartBody.Part.createFormData(
                        "file",
                        "profilePicture.jpeg",
                        profileImage!!
                    ), args
                ).subscribeOn(RxSchedulers.io).doOnError {
                    Either.left(
                        it as HttpException
                    )
                    // Rethrowing keeps the error flowing to the subscriber as onError.
                    throw it
                }.map { Either.right(
                    Gson().fromJson(
                        it,
                        UserRegistrationResponse::class.java
                    )
                ) }
            }

            false -> serviceManager.registrationService.register(userRegistrationRequest).subscribeOn(
                RxSchedulers.io).map {
                Either.right(
                    it
                )
            }
        }
    }

    fun requestOTP(phoneAuthRequest: PhoneAuthRequest): Flowable<Either<Errors, PhoneAuthResponse>> {
        return serviceManager.phoneAuth.authenticate(phoneAuthRequest).subscribeOn(RxSchedulers.io).map { Either.right(it) }
    }

    fun resendOTP(requestId: String): Flowable<Either<Errors, PhoneAuthResponse>> {
        return serviceManager.phoneAuth.resend(requestId).subscribeOn(
            RxSchedulers.io).map { Either.right(it) }
    }

    fun validateCode(validateCodeRequest: ValidateCodeRequest): Flowable<Either<Errors, ValidateCodeResponse>> {
        return serviceManager.phoneAuth.validateCode(validateCodeRequest).subscribeOn(
            RxSchedulers.io).map { Either.right(it) }
    }

    /**
     * Each subscription adds its own listener. setCancellable removes that listener on dispose,
     * and onCancelled ends the stream with the Firebase error as an exception.
     */
    private fun getDataFromFirebase(firebaseRef: DatabaseReference): Observable<DataSnapshot> {
        return Observable.create { emitter: ObservableEmitter<DataSnapshot> ->
            val listener = firebaseRef.addValueEventListener(object : ValueEventListener {
                // Firebase calls this once with the current value when the listener is added, and
                // again after every change.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    emitter.onNext(dataSnapshot)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    emitter.onError(databaseError.toException())
                }
            })
            emitter.setCancellable { firebaseRef.removeEventListener(listener) }
        }
    }
}
