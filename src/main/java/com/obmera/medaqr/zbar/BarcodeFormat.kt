package com.obmera.medaqr.zbar

/** A symbology as the scanner names it: ZXing's name without underscores, e.g. "QRCODE", "EAN13". */
class BarcodeFormat(val name: String)
