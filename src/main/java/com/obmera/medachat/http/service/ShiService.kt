/*
 * Fetches game status from its service's root path.
 */
package com.obmera.medachat.http.service

import com.obmera.medachat.http.service.bean.ShiGameStatusResponse

import io.reactivex.Flowable

import retrofit2.http.GET

interface ShiService {
    /**
     * A leading slash resolves against the host root, ignoring any base URL path.
     */
    @GET("/")
    fun getGameStatus(): Flowable<ShiGameStatusResponse>
}
