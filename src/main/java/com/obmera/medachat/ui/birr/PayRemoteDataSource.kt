/*
 * Exposes the payment service's balance and history requests as Flowable streams for the pay
 * repository.
 */
package com.obmera.medachat.ui.birr

import arrow.core.Either
import com.obmera.medabase.base.repository.IRemoteDataSource
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.http.Errors
import com.obmera.medapay.http.service.ServiceManager
import com.obmera.medapay.http.service.bean.BalanceResponse
import com.obmera.medapay.http.service.bean.PaymentHistoryResponse
import io.reactivex.Flowable

/**
 * Remote data source for pay module
 */
class PayRemoteDataSource(private val serviceManager: ServiceManager) : IRemoteDataSource {

    /**
     * The request is subscribed on the io scheduler, and each response is wrapped as Either.right;
     * an upstream failure reaches subscribers as a stream error, not as an Errors value.
     */
    fun getBalance(medaId: Int): Flowable<Either<Errors, BalanceResponse>> =
        serviceManager.paymentHistory.getBalance(medaId)
            .subscribeOn(RxSchedulers.io)
            .map { Either.right(it) }

    /**
     * No scheduler or wrapping is applied here, so any threading must come from the service or the
     * caller.
     */
    fun getPaymentHistory(medaId: Int, page: Int, resultPerPage: Int): Flowable<PaymentHistoryResponse> =
        serviceManager.paymentHistory.getHistory(medaId, page, resultPerPage)

}
