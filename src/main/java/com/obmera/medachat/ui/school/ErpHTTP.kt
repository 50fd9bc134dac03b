/*
 * Retrofit service for the school fee and event ticket endpoints. Each method only builds a Call,
 * and nothing is sent until the caller executes or enqueues it. Every path starts with "/", so it
 * replaces any path in the base URL and keeps only the scheme, host and port. Headers are passed
 * with each call through a map, except for payFee, which sends only its body.
 */
package com.obmera.medachat.ui.school

import com.obmera.medachat.ui.airtime.PurchaseRequest
import com.obmera.medachat.ui.airtime.PurchaseResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

interface ErpHTTP {
    @GET("/dev/composable/history/{accountNumber}")
    fun erpHistory(
        @Path("accountNumber") accountNumber: String?,
        @HeaderMap headers: Map<String, String>
    ): Call<String>

    @GET("/dev/events/history/{accountNumber}")
    fun getEventHistory(
        @Path("accountNumber") accountNumber: String?,
        @HeaderMap headers: Map<String, String>
    ): Call<String>

    @GET("/dev/school/students/{accountNumber}")
    fun getStudents(
        @Path("accountNumber") accountNumber: String?,
        @HeaderMap headers: Map<String, String>
    ): Call<StudentsResponse>

    @GET("/dev/school/studentfees/{studentId}")
    fun getStudentFees(
        @Path("studentId") studentId: String?,
        @HeaderMap headers: Map<String, String>
    ): Call<FeeResponse>


    @POST("/dev/school/payschoolbill/{feeId}")
    fun payFee(
        @Path("feeId") feeId: String?,
        @Body body: PurchaseRequest
    ): Call<PurchaseResponse>

    @GET("/dev/school/getfee/{feeId}")
    fun getFee(
        @Path("feeId") feeId: String?,
        @HeaderMap headers: Map<String, String>
    ): Call<FullFeeResponse>


    /**
     * The event variant below returns the same SpecificSoldTicketResponse type as
     * getSpecificEventTicket, not an ActivateResult.
     */
    @POST("/dev/activatepayment/school")
    fun verifyPaymentSchool(
        @HeaderMap headers: Map<String, String>,
        @Body body: ActivateRequest
    ): Call<ActivateResult>

    @POST("/dev/activatepayment/event")
    fun verifyPaymentEvent(
        @HeaderMap headers: Map<String, String>,
        @Body body: EventActivateRequest
    ): Call<SpecificSoldTicketResponse>

    @GET("/dev/events/events")
    fun getAllEvents(
        @HeaderMap headers: Map<String, String>
    ): Call<EventsListResponse>

    @GET("/dev/events/events/{eventId}")
    fun getSpecificEvent(
        @Path("eventId") eventId: String?,
        @HeaderMap headers: Map<String, String>
    ): Call<SpecificEventResponse>

    @GET("/dev/events/tickets/{ticketCode}")
    fun getSpecificEventTicket(
        @Path("ticketCode") ticketCode: String?,
        @HeaderMap headers: Map<String, String>
    ): Call<SpecificSoldTicketResponse>


    @POST("/dev/events/purchase")
    fun purchaseEvent(
        @HeaderMap headers: Map<String, String>,
        @Body body: EventPurchaseRequest,
    ): Call<EventPurchaseResponse>

    @GET("/dev/events/soldticket/{verificationCode}")
    fun getTicketDetails(
        @Path("verificationCode") verificationCode: String?,
        @HeaderMap headers: Map<String, String>
    ): Call<RedeemStatus>


    /**
     * The body comes before the headers here, but Retrofit matches parameters by their
     * annotations, so the order does not change the request.
     */
    @POST("/dev/events/redeem_ticket")
    fun redeemEvent(
        @Body body: RedeemRequest,
        @HeaderMap headers: Map<String, String>
    ): Call<RedeemResponse>
}
