/*
 * Pairs a string id with an rxdownload4 manager Status value.
 */
package com.obmera.medachat.http.service.bean

import zlc.season.rxdownload4.manager.Status

data class DownloadStatus(
    val id : String,
    val status: Status
)
