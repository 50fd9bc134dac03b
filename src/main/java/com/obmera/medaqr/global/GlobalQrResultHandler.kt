/*
 * Routes a decoded ZXing Result to the callback in ZXing's own parsed form. handle asks
 * ResultParser.parseResult for the parsed type. For each of twelve listed types, it then parses
 * the same Result again and casts it to the matching ParsedResult subclass before calling onFound.
 * Types outside that list reach no callback, so the caller hears nothing for them.
 */
package com.obmera.medaqr.global

import com.obmera.medaqr.QrResultCallback
import com.google.zxing.Result
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ISBNParsedResult
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ProductParsedResult
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.TextParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.VINParsedResult
import com.google.zxing.client.result.WifiParsedResult

/**
 * The callback is fixed at construction and receives every result that handle passes on.
 */
class GlobalQrResultHandler(private val callback: QrResultCallback) {

    /**
     * onFound runs on the calling thread before handle returns.
     */
    fun handle(result: Result) {
        // The type comes from one parse, and the object passed on comes from a second parse of the
        // same Result; each cast holds only while both parses give the same type.
        when (ResultParser.parseResult(result).type) {
            ParsedResultType.ADDRESSBOOK -> callback.onFound(ResultParser.parseResult(result) as AddressBookParsedResult)
            ParsedResultType.EMAIL_ADDRESS -> callback.onFound(ResultParser.parseResult(result) as EmailAddressParsedResult)
            ParsedResultType.URI -> callback.onFound(ResultParser.parseResult(result) as URIParsedResult)
            ParsedResultType.GEO -> callback.onFound(ResultParser.parseResult(result) as GeoParsedResult)
            ParsedResultType.TEL -> callback.onFound(ResultParser.parseResult(result) as TelParsedResult)
            ParsedResultType.SMS -> callback.onFound(ResultParser.parseResult(result) as SMSParsedResult)
            ParsedResultType.CALENDAR -> callback.onFound(ResultParser.parseResult(result) as CalendarParsedResult)
            ParsedResultType.WIFI -> callback.onFound(ResultParser.parseResult(result) as WifiParsedResult)
            ParsedResultType.PRODUCT -> callback.onFound(ResultParser.parseResult(result) as ProductParsedResult)
            ParsedResultType.ISBN -> callback.onFound(ResultParser.parseResult(result) as ISBNParsedResult)
            ParsedResultType.VIN -> callback.onFound(ResultParser.parseResult(result) as VINParsedResult)
            ParsedResultType.TEXT -> callback.onFound(ResultParser.parseResult(result) as TextParsedResult)
            else -> {
                // Other result types are ignored
            }
        }
    }
}
