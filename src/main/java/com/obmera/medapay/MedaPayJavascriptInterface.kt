/*
 * Maps each page callback to a logged outcome and, for some, a result returned through the
 * activity. Failures log a cause and return a result type only when one is given. Success marks
 * payFinished before returning the page's message. Tasks posted by one call run on the main thread
 * in the order they were posted.
 */
package com.obmera.medapay

import android.webkit.JavascriptInterface
import android.widget.Toast
import com.obmera.medapay.MedaPayActivity.ResultType
import com.obmera.medapay.entity.MedaPayWebInterface
import com.obmera.medapay.utils.PayEventLogger

/**
 * The page's bridge, object "MedaPay". The page calls it on the WebView's script thread, so each
 * call is handed to the activity's main thread.
 */
class MedaPayJavascriptInterface(private val activity: MedaPayActivity) : MedaPayWebInterface {

    private fun ui(action: () -> Unit) = activity.runOnUiThread(action)

    /**
     * genericError and onError pass no result, so they only log and leave the activity open.
     */
    private fun fail(cause: String, result: ResultType?) = ui {
        PayEventLogger.logFail(activity, activity.pay, cause)
        if (result != null) activity.returnResult(result)
    }

    private fun succeed(response: String) = ui {
        // Set before logging and returning, so it is already in place when returnResult runs.
        activity.payFinished = true
        PayEventLogger.logSuccess(activity, activity.pay)
        activity.returnResult(ResultType.SUCCESS, response)
    }

    @JavascriptInterface
    override fun senderNotFound() {
        // Posted before fail's task, so the toast is queued ahead of the logging and the result.
        ui { Toast.makeText(activity, R.string.payment_history_error_message_no_account, Toast.LENGTH_SHORT).show() }
        fail(PayEventLogger.PAY_ERROR_NO_SENDER, ResultType.NO_SENDER)
    }

    @JavascriptInterface
    override fun receiverNotFound() = fail(PayEventLogger.PAY_ERROR_NO_RECEIVER, ResultType.NO_RECEIVER)

    @JavascriptInterface
    override fun transferSuccessful() = succeed("")

    @JavascriptInterface
    override fun pinError() {
        ui { activity.onMaxPinError() }
        fail(PayEventLogger.PAY_ERROR_PIN_MAX_OUT, ResultType.PIN_ERROR)
    }

    @JavascriptInterface
    override fun closeWindow() = ui { activity.returnResult(ResultType.WINDOW_CLOSED) }

    @JavascriptInterface
    override fun genericError(errorCode: String, message: String) {
        ui { Toast.makeText(activity, message, Toast.LENGTH_SHORT).show() }
        fail(message, null)
    }

    @JavascriptInterface
    override fun onSuccess(message: String) = succeed(message)

    @JavascriptInterface
    override fun onError(error: String) = fail(error, null)

    @JavascriptInterface
    override fun initCall(number: String) = ui { activity.call(number) }

    // The project holds no Telebirr SDK, so this is not offered to the page.
    override fun initializeTelebirr(telebirrConfig: String) {}

    /**
     * Unlike the other calls, this one and medaDetails run on the script thread itself, because
     * their value must go straight back to the page.
     */
    @JavascriptInterface
    override fun getTelebirrSupport(): Boolean = activity.isTelebirrInstalled()

    @JavascriptInterface
    override fun medaDetails(): String = activity.getPayloadAsJson()
}
