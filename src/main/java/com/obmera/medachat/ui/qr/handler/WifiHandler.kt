package com.obmera.medachat.ui.qr.handler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.widget.Toast
import androidx.core.os.bundleOf
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.google.zxing.client.result.WifiParsedResult

object WifiHandler {
    /**
     * Assigned in the connect button callback before connectToWifi runs; any other path into
     * connectToWifi must assign it first or lateinit access will throw.
     */
    private lateinit var wifiManager: WifiManager

    /**
     * This will mostly be called from the dialog button callbacks inside [handle]. Making
     * our code linear instead of chaining deep.
     */
    private fun connectToWifi(action: QrAction, networkSSID: String, networkPassword: String, networkEncryption: String?) {
        val context = action.scannerFragment.context
        // WifiConfiguration and configuredNetworks hold SSIDs wrapped in double quotes, so MyNet
        // becomes "MyNet" here; the lookup below only matches in this quoted form.
        val uNetworkSSID = String.format("\"%s\"", networkSSID)
        // A quoted preSharedKey is read as a text passphrase rather than a hex key.
        val uNetworkPassword = String.format("\"%s\"", networkPassword)
        var networkId = getExistingNetworkID(uNetworkSSID, -1)

        // If ID = -1, it means it didn't find a network with the said uNetworkSSID
        if (networkId == -1) {
            // Let's make a new one!
            val wifiConfig = WifiConfiguration()

            wifiConfig.SSID = uNetworkSSID
            // The code's T field: WEP takes the password as its first key, an open network
            // (nopass, or no T at all) none, and any other type a pre-shared key.
            when (networkEncryption) {
                "WEP" -> {
                    wifiConfig.wepKeys[0] = uNetworkPassword
                    wifiConfig.wepTxKeyIndex = 0
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                }
                "nopass", "", null -> wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                else -> wifiConfig.preSharedKey = uNetworkPassword
            }
            networkId = wifiManager.addNetwork(wifiConfig)

            Toast.makeText(
                MedaApplication.INSTANCE,
                context!!.getString(R.string.qrHandlerWifiNewWifi),
                Toast.LENGTH_LONG
            )
                .show()
        } else {
            // The network is already saved, so we reuse its ID
            Toast.makeText(
                MedaApplication.INSTANCE,
                context!!.getString(R.string.qrHandlerWifiSavedNetwork),
                Toast.LENGTH_LONG
            )
                .show()
        }

        // enableNetwork with true also disables other saved networks, so the reconnect goes to
        // this one.
        wifiManager.disconnect()
        wifiManager.enableNetwork(networkId, true)
        wifiManager.reconnect()
    }

    /**
     * Function to get network ID of ALREADY SAVED network
     * @param netID Default to any number you don't need. Referenced only when not having network
     *              with said SSID.
     * */
    private fun getExistingNetworkID(confSSID: String, netID: Int): Int {
        // Returns the caller's default when nothing matches; on duplicate SSIDs the first saved
        // entry wins.
        var retNetID = netID
        for (i in wifiManager.configuredNetworks) {
            val wifiSSID = i.SSID
            // Saved entries can have a null SSID, so those are skipped.
            if (wifiSSID != null && wifiSSID == confSSID) {
                retNetID = i.networkId
                break
            }
        }
        return retNetID
    }

    /*
     * Due to Wifi function NOT being instant, we call the function to connect to wifi inside a
     *   broadcast receiver that listens for scan results. This is only used when WiFi had to be
     *   turned on first, because it needs time to initiate.
     *    */
    internal var wifiReceiver: BroadcastReceiver? = null

    fun handle(action: QrAction, wifiParsedResult: WifiParsedResult) {
        val context = action.scannerFragment.context
        val ssid = wifiParsedResult.ssid
        val password = wifiParsedResult.password
        val encryption = wifiParsedResult.networkEncryption

        // When a caller wants the result, the raw values are returned and WiFi is never touched;
        // password may be null here.
        if (action.qrForResult) {
            action.onResultReturn(
                bundleOf(
                    "qrResultType" to wifiParsedResult.type.name,
                    "ssid" to ssid,
                    "password" to password
                )
            )
            return
        }

        // If there's no SSID, let's read it as text
        if (ssid == null || ssid.isEmpty()) {
            // Let's hand this one to TextHandler
            TextHandler.handle(
                action,
                wifiParsedResult.displayResult,
                context!!.getString(R.string.qrHandlerWifiTitle)
            )
            return
        }

        MaterialDialog(context!!).show {
            title(R.string.qrHandlerWifiConnectPrompt)
            listItems(
                items = listOf(
                    context
                        .getString(R.string.qrHandlerWifiSSID)
                        .replace("{ssid}", ssid),
                    context
                        .getString(R.string.qrHandlerWifiPassword)
                        .replace("{password}", password ?: "")
                )
            )
            positiveButton(R.string.qrHandlerWifiConnect) {
                // Get the WifiManager
                wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // Check if WiFi is on
                if (!wifiManager.isWifiEnabled) {
                    Toast.makeText(
                        MedaApplication.INSTANCE,
                        context.getString(R.string.qrHandlerWifiTurningOn),
                        Toast.LENGTH_LONG
                    ).show()

                    // Turn ON
                    wifiManager.isWifiEnabled = true

                    // The receiver is kept in a field so onReceive can unregister it after the
                    // first scan result, connecting only once.
                    wifiReceiver = object : BroadcastReceiver() {
                        override fun onReceive(c: Context, intent: Intent) {
                            // Connect to the WiFi when intent is dispatched.
                            // Doing that at start-up is too early.
                            connectToWifi(action, ssid, password ?: "", encryption)
                            if (wifiReceiver != null) {
                                // Unregistered on the same context it was registered with below.
                                context.unregisterReceiver(wifiReceiver)
                            }
                        }
                    }
                    context.registerReceiver(
                        wifiReceiver,
                        IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                    )
                    // ^ we register the SCAN_RESULTS receiver because we can't just start
                    // connecting right after we turn the wifi ON, it still needs time to come up.
                    // So we wait for the scan results before connecting.
                } else {
                    // If the WiFi is already on.
                    connectToWifi(action, ssid, password ?: "", encryption)
                }
            }
            // Declining still shows the network details as plain text.
            negativeButton(R.string.dialogCancel) {
                TextHandler.handle(
                    action,
                    wifiParsedResult.displayResult,
                    context.getString(R.string.qrHandlerWifiTitle)
                )
            }
            // Touching outside does not close the dialog, so the user picks one of the buttons.
            cancelOnTouchOutside(false)
        }
    }
}
