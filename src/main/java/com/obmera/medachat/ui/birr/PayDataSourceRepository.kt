/*
 * Single access point for payment data, routing each request to the remote or the local source.
 * Balance and paged payment history come from the remote source as Flowables. Contact lists for
 * choosing a receiver come from the local source, either as paged factories or as a plain list. No
 * caching or merging is done here.
 */
package com.obmera.medachat.ui.birr

import androidx.paging.DataSource

import arrow.core.Either

import com.obmera.medabase.base.repository.BaseRepositoryBoth
import com.obmera.medachat.http.Errors
import com.obmera.medachat.model.PhoneBookContact
import com.obmera.medapay.http.service.bean.BalanceResponse
import com.obmera.medapay.http.service.bean.PaymentHistoryResponse

import io.reactivex.Flowable

class PayDataSourceRepository(
    remoteDataSource: PayRemoteDataSource,
    localDataSource: PayLocalDataSource
): BaseRepositoryBoth<PayRemoteDataSource, PayLocalDataSource>(
    remoteDataSource,
    localDataSource
)
{

    /**
     * Returns the remote stream as is, with failures carried as Errors in the Either rather than
     * raised.
     */
    fun getBalance(medaId: Int): Flowable<Either<Errors, BalanceResponse>> {
        return remoteDataSource.getBalance(medaId)
    }

    /**
     * Paged factory over all stored phone book contacts.
     */
    fun getPhoneBookContacts(): DataSource.Factory<Int, PhoneBookContact> {
        return localDataSource.getPaymentReceivers()
    }

    /**
     * Same as above, filtered by query; see the local source for how the query is wrapped.
     */
    fun getPhoneBookContacts(query: String): DataSource.Factory<Int, PhoneBookContact> {
        return localDataSource.getPaymentReceivers(query)
    }

    /**
     * page and resultPerPage are passed straight through to the remote call.
     */
    fun getPaymentHistory(medaId: Int, page: Int, resultPerPage: Int): Flowable<PaymentHistoryResponse>{
        return remoteDataSource.getPaymentHistory(medaId, page, resultPerPage)
    }

    fun getPaymentReceivers(): List<PaymentReceiver>{
        return localDataSource.getPaymentReceiversList()
    }
}
