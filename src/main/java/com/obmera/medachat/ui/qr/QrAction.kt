/*
 * Contract for a QR scanner host: it exposes result mode, user info and the scanner fragment, and
 * receives scanner control and result callbacks.
 */
package com.obmera.medachat.ui.qr

import android.os.Bundle
import com.obmera.medachat.persistence.UserInfo

interface QrAction {

    var qrForResult: Boolean
    val userInfo: UserInfo
    val scannerFragment: ScannerFragment

    fun onCloseScanner()

    fun onOpenText(title: String, text: String)

    fun onVibrateScanner()

    fun onRefreshScanner()

    fun onPauseScanner()

    fun onResultReturn(resultBundle: Bundle)
}
