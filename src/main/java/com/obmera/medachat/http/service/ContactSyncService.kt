/*
 * Declares Retrofit calls to list, upload and delete contacts as JSON, returning RxJava streams: a
 * Flowable for listing and deleting, a Single for the upload.
 */
package com.obmera.medachat.http.service

import com.obmera.medachat.http.service.bean.ContactDeleteRequest
import com.obmera.medachat.http.service.bean.ContactDeleteResponse
import com.obmera.medachat.http.service.bean.ContactListResponse
import com.obmera.medachat.http.service.bean.ContactSyncRequest
import com.obmera.medachat.http.service.bean.ContactSyncResponse

import io.reactivex.Flowable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST

interface ContactSyncService {
    @Headers("Accept: application/json")
    @GET("users/myaccount/contacts?format=json")
    fun getContacts(): Flowable<List<ContactListResponse>>

    @Headers("Accept: application/json")
    @POST("contacts")
    fun pushContacts(@Body contacts: ContactSyncRequest): Single<ContactSyncResponse>

    @Headers("Accept: application/json")
    @HTTP(method = "DELETE", path = "contacts", hasBody = true)
    fun deleteContacts(@Body contacts: ContactDeleteRequest): Flowable<ContactDeleteResponse>
}
