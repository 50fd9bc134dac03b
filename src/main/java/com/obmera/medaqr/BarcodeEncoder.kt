package com.obmera.medaqr

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

/**
 * This class is responsible for encoding QR codes into black and white images.
 */
class BarcodeEncoder {

    /**
     * encode a qr with the contents and the size as specified
     */
    @Throws(WriterException::class)
    fun encodeBitmap(contents: String, format: BarcodeFormat, width: Int, height: Int) = createBitmap(encode(contents, format, width, height))

    /**
     * encode a qr with the contents and the size as specified
     */
    @Throws(WriterException::class)
    fun encodeBitmap(contents: String, format: BarcodeFormat, width: Int, height: Int, hints: Map<EncodeHintType, Any?>) = createBitmap(encode(contents, format, width, height, hints))

    /**
     * encode a qr with the contents and the size as specified
     */
    @Throws(WriterException::class)
    fun encode(contents: String, format: BarcodeFormat, width: Int, height: Int) =
        try {
            // MultiFormatWriter picks the writer for the given format, and the result is one
            // module per pixel at the requested size.
            MultiFormatWriter().encode(contents, format, width, height)
        } catch (e: WriterException) {
            // Rethrown unchanged so the catch below does not wrap it a second time.
            throw e
        } catch (e: Exception) {
            // Any other exception, such as an IllegalArgumentException, is wrapped so callers only
            // ever handle the declared WriterException.
            throw WriterException(e)
        }

    /**
     * encode a qr with the contents and the size as specified
     */
    @Throws(WriterException::class)
    fun encode(contents: String, format: BarcodeFormat, width: Int, height: Int, hints: Map<EncodeHintType, Any?>) =
        try {
            MultiFormatWriter().encode(contents, format, width, height, hints)
        } catch (e: WriterException) {
            throw e
        } catch (e: Exception) {
            throw WriterException(e)
        }

    fun createBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        // Row-major buffer with index y * width + x; e.g. a 200x200 matrix gives 40,000 entries,
        // and x=3, y=2 lands at 403.
        val pixels = IntArray(width * height)
        (0 until height).forEach { y ->
            (0 until width).forEach { x ->
                pixels [y * width + x] = if (matrix.get(x, y)) BLACK_PIXEL else WHITE_PIXEL
            }
        }
        // ARGB_8888 stores the Color ints from the buffer as given.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Offset 0 and stride width match the row-major layout filled above.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    companion object {
        private const val WHITE_PIXEL = Color.WHITE
        private const val BLACK_PIXEL = Color.BLACK
    }
}
