package com.obmera.medaqr.zbar

/** One decoded symbol: its text and its symbology. */
class Result(val contents: String?, val barcodeFormat: BarcodeFormat?)
