/*
 * Routes a scanned URI code either to a user-to-user payment flow or to generic URL handling.
 * handle checks the URI against two configured user link prefixes, reads the user id from the path
 * and an optional encoded phone number from the "id" query parameter, then calls onUserFound; any
 * other URI, or a user link that fails to parse, goes to onUrlFound. When action.qrForResult is
 * set, both paths return a bundle to the caller instead of showing dialogs. Each cancel path calls
 * onRefreshScanner so scanning resumes.
 */
package com.obmera.medachat.ui.qr.handler

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.widget.Toast
import androidx.core.os.bundleOf
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.qr.QrAction
import com.obmera.medapay.ui.MedaPayGate
import com.obmera.medaqr.QrOption
import com.obmera.medaqr.QrUtil
import com.obmera.medaqr.custom.result.CustomParsedResultType
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.URIParsedResult
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder

object UriHandler {

	private fun onUrlFound(action: QrAction, url: String) {
		if (action.qrForResult)
			action.onResultReturn(bundleOf(
					"qrResultType" to ParsedResultType.URI.name,
					"uri" to url))
		else openBrowser(action,url)
	}

	/**
	 * The bundle's qrResultType uses the custom MEDA_USER type, letting the caller tell a user
	 * link from a plain URI result.
	 */
	private fun onUserFound(action: QrAction, userId: Int, phoneNumber: String) {
		if (action.qrForResult)
			action.onResultReturn(bundleOf(
					"qrResultType" to CustomParsedResultType.MEDA_USER.name,
					"userId" to userId,
					"phoneNumber" to phoneNumber))
		else {
			val ctx = action.scannerFragment.context!!
			// A user who scans their own code gets a toast and a restarted scanner rather than
			// being offered a transfer to themselves.
			if (userId == action.userInfo.compatId) {
				Toast.makeText(MedaApplication.INSTANCE, ctx.getString(R.string.qrHandlerUserYourQrCode), Toast.LENGTH_LONG).show()
				action.onRefreshScanner()
			}
			else {
				MaterialDialog(ctx).show {
					title(R.string.qrHandlerUserActionChooserTitle)
					// The list has a single entry, so index 0 is always the birr transfer.
					listItems(items = listOf(ctx.getString(R.string.qrHandlerUserActionBirrTransfer))) { dialog,index, text ->
						if (index == 0) {
							dialog.dismiss()
							pay(action,userId)
						}
					}
					negativeButton(R.string.dialogCancel) {
						action.onRefreshScanner()
					}
					cancelOnTouchOutside(false)
				}
			}
		}
	}

	private fun openBrowser(action: QrAction, url: String) {
		val ctx = action.scannerFragment.context!!
		MaterialDialog(ctx).show {
			message(R.string.qrHandlerUrlOpenPrompt)
			positiveButton(R.string.dialogOpen) {
				val i = Intent(Intent.ACTION_VIEW).apply {
					data = Uri.parse(url)
				}
				try {
					ctx.startActivity(i)
				} catch (e: ActivityNotFoundException) {
					TextHandler.handle(action,url, ctx.getString(R.string.qrHandlerUrlTitle))
				}
			}
			negativeButton(R.string.dialogCancel) {
				// Declining to open the URL also falls back to showing it as text.
				TextHandler.handle(action,url, ctx.getString(R.string.qrHandlerUrlTitle))
			}
			cancelOnTouchOutside(false)
		}
	}

	@Throws(UnsupportedEncodingException::class)
	fun splitQuery(url: URL): Map<String, String> {
		val queryPairs = HashMap<String, String>()
		val query = url.query
		if (query != null) {
			// dropLastWhile removes trailing empty pieces, so "a=1&" yields only "a=1".
			val pairs = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
			for (pair in pairs) {
				// A pair without "=" gives -1 here, and the substring call then throws
				// IndexOutOfBoundsException, which handle catches. A repeated key keeps its last
				// value; for example, "id=ab%3D" maps "id" to "ab=".
				val idx = pair.indexOf("=")
				queryPairs[URLDecoder.decode(pair.substring(0, idx), "UTF-8")] = URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
			}
		}
		return queryPairs
	}

	internal fun pay(action: QrAction, medaId: Int) {
		val ctx = action.scannerFragment.context!!

		MaterialDialog(ctx).show {
			title(R.string.qrHandlerUserActionBirrTransfer)
			// The callback runs when the pay button is pressed; the number field and
			// allowEmpty=false limit what can be entered.
			input(hintRes = R.string.qrHandlerUserActionBirrTransferFieldPlaceholder,
					inputType = InputType.TYPE_CLASS_NUMBER,
					allowEmpty = false
			) { _, text ->
				val myCompatId = action.userInfo.compatId
				// Payer id, payee id and the current milliseconds, such as "12_34_<millis>", make
				// the id differ on each attempt.
				val transactionId = "${myCompatId}_${medaId}_${System.currentTimeMillis()}"
				val pay = MedaPayGate.Builder()
						.forMedaUser(myCompatId, medaId, text.toString().toDouble())
						.setLang(LocaleHelper.language)
						.setTransactionID(transactionId)
						.setSource("qr")
						.build()
				MedaPayGate(pay).init(ctx)
			}
			positiveButton(R.string.qrHandlerUserActionBirrTransferPay)
			negativeButton(R.string.dialogCancel) {
				action.onRefreshScanner()
			}
			cancelOnTouchOutside(false)
		}
	}

	fun handle(action: QrAction, uriParsedResult: URIParsedResult) {
		action.scannerFragment.context
		val uri = uriParsedResult.uri
		// User links carry the user id in the path and an optional encoded id in the "id" query parameter
		if (uri.startsWith(QrOption.data().userUrl) || uri.startsWith(QrOption.data().altUserUrl)) {
			try {
				val url = URL(uri)
				// "/user/57" becomes 57. A non-numeric path throws NumberFormatException, an
				// IllegalArgumentException, and the link is treated as a plain URL.
				val userId = url.path.replace("/user/","").toInt()
				val params = splitQuery(url)
				if (params.containsKey("id")) {
					// A decode failure becomes null, and onUserFound is then not called.
					val phoneNumber = params["id"]?.let { runCatching { QrUtil.getDecodeId(it) }.getOrNull() }
					if (phoneNumber != null) onUserFound(action, userId, phoneNumber)
				} else onUserFound(action, userId, "")
			} catch (e: MalformedURLException) { onUrlFound(action,uri) }
			  catch (e: UnsupportedEncodingException) { onUrlFound(action,uri) }
			  catch (e: IllegalArgumentException) { onUrlFound(action,uri) }
			  catch (e: IndexOutOfBoundsException) { onUrlFound(action,uri) }
		} else onUrlFound(action,uri)
	}

}
