/*
 * Paging factory that hands out the single ContactListDataSource it was built with on every create
 * call, posting that instance to a LiveData each time.
 */
package com.obmera.medachat.ui.contact

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.obmera.medachat.http.service.bean.ContactListResponse

class ContactListDataSourceFactory(private val dataSource: ContactListDataSource) :
    DataSource.Factory<Int, ContactListResponse>() {
    private val contactListLiveData: MutableLiveData<ContactListDataSource> = MutableLiveData()


    /**
     * Returns the same instance on every call rather than a new one.
     */
    override fun create(): DataSource<Int, ContactListResponse> {
        contactListLiveData.postValue(dataSource)
        return dataSource
    }
}
