/*
 * Stateless utilities for an Android app, all held in a companion object: they build typefaces,
 * convert date strings and milliseconds, turn row actions into intents or navigation, capture and
 * save bitmaps, and handle the keyboard, clipboard, sharing and file opening. No state is shared
 * between the functions. One call chain exists: saveImageToInternalStorage calls insertImage,
 * which writes a JPEG into the MediaStore images collection and then calls storeThumbnail to add a
 * micro thumbnail row. Most functions need a Context, and the navigation branches of executeAction
 * also need an activity that hosts the discoveryNavHost container.
 */
package com.obmera.medachat

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.Navigation

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Helpers {

    companion object {

        /**
         * Loads the font asset first and then restyles that base typeface. The bold and italic
         * defaults are false, but an explicit null for either one fails on the non-null assertion.
         */
        fun createTypeFace(
            context: Context, fontAsset: String? = "fonts/roboto.ttf", bold: Boolean? = false,
            italic: Boolean? = false
        ): Typeface? {
            var typeface: Typeface? = Typeface.createFromAsset(context.assets, fontAsset)
            if (bold!!) typeface = Typeface.create(typeface, Typeface.BOLD)
            if (italic!!) typeface = Typeface.create(typeface, Typeface.ITALIC)
            return typeface
        }

        /**
         * Pairs the title handed to insertImage with the content URI that insertImage returned.
         */
        data class SaveImageResult(val filename: String, val absolutePath: Uri)

        private fun galleryAddPic(context: Context, contentUri: Uri) {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = contentUri
            context.sendBroadcast(mediaScanIntent)
        }

        /**
         * Scales the source so its output matches width by height, whatever its aspect ratio, then
         * stores it as a thumbnail row for image id. For example, a 320x240 source with 50f and
         * 50f gives scaleX 0.15625 and scaleY about 0.208, so the result is 50x50.
         */
        private fun storeThumbnail(
            cr: ContentResolver, source: Bitmap, id: Long, width: Float, height: Float,
            kind: Int
        ): Bitmap? { // create the matrix to scale it
            val matrix = Matrix()
            val scaleX = width / source.width
            val scaleY = height / source.height
            matrix.setScale(scaleX, scaleY)
            val thumb =
                Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
            val values = ContentValues(4)
            values.put(MediaStore.Images.Thumbnails.KIND, kind)
            values.put(MediaStore.Images.Thumbnails.IMAGE_ID, id.toInt())
            values.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.height)
            values.put(MediaStore.Images.Thumbnails.WIDTH, thumb.width)
            // The row is inserted before any bytes are written, because its content URI is the
            // target for openOutputStream.
            val url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values)
            // Any failure while writing the JPEG is swallowed and the function returns null. A row
            // that was already inserted stays in place.
            try {
                val thumbOut = cr.openOutputStream(url!!)
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut!!)
                thumbOut!!.close()
                return thumb
            } catch (ex: Exception) {
            }
            return null
        }

        /**
         * Parses text such as "yyyy-MM-dd HH:mm:ss" in the device's default time zone. The US
         * locale keeps digit parsing stable. Unparseable input throws ParseException from parse.
         */
        fun erpDateToMillis(date: String): Long {

            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

            val mDate = dateFormat.parse(date)!!
            return mDate.time
        }

        /**
         * Formats with the default locale, so an hour of 14 with minute 5 shows as "02:05pm" or
         * "02:05PM". The replace calls turn either form into upper case.
         */
        fun eventifyDateFromMillis(date: Long): String {

            val ft = SimpleDateFormat("EEEE, MMMM d 'at' hh:mmaa")

            return ft.format(date).replace("am", "AM").replace("pm", "PM")
        }

        /**
         * Parses the same "yyyy-MM-dd HH:mm:ss" input as erpDateToMillis, then renders it in the
         * same style as eventifyDateFromMillis.
         */
        fun eventifyDateFromString(date: String): String {

            val ftDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

            val ft = SimpleDateFormat("EEEE, MMMM d 'at' hh:mmaa")

            val date2 = ftDate.parse(date)!!
            return ft.format(date2).replace("am", "AM").replace("pm", "PM")
        }


        /**
         * Chooses one branch by the runtime subtype of action. A null action does nothing. Dial,
         * browser and package actions need context, and the three navigation actions need
         * activity.
         */
        fun executeAction(
            context: Context?,
            activity: AppCompatActivity?,
            action: com.obmera.medachat.ui.RowComponents.actionData?
        ) {
            if (action == null) return

            // Any exception is caught below, including a null context or activity hitting the
            // non-null assertion, a missing nav destination, or having no app to handle the
            // intent. The toast is shown only when context is not null.
            try {
                when (action) {

                    is com.obmera.medachat.ui.RowComponents.intentActionDial -> {
                        val intent = Intent(Intent.ACTION_DIAL)
                        // Encoding the number keeps characters such as '#' or spaces from breaking
                        // the tel: URI.
                        intent.data = Uri.parse(
                            "tel:" + Uri.encode(
                                action.phoneNumber
                            )
                        )
                        context!!.startActivity(intent)
                    }

                    is com.obmera.medachat.ui.RowComponents.intentActionBrowser -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(action.urlString)
                        context!!.startActivity(intent)
                    }

                    is com.obmera.medachat.ui.RowComponents.intentActionPackage -> {

                        val launchIntent =
                            context!!.packageManager.getLaunchIntentForPackage(action.Package)

                        // The passedArgs pairs are spread into a Bundle. If the package has no
                        // launch intent, both lines are skipped and nothing is started.
                        launchIntent?.putExtras(bundleOf(*action.passedArgs))
                        launchIntent?.let { context.startActivity(it) }
                    }

                    is com.obmera.medachat.ui.RowComponents.eventAction -> {

                        // This lookup fails unless the activity's layout contains a navigation
                        // host with the id discoveryNavHost. That failure lands in the catch
                        // block.
                        val controller =
                            Navigation.findNavController(activity!!, R.id.discoveryNavHost)

                        controller.navigate(
                            R.id.action_discoveryPage_to_events,
                            bundleOf(Pair("eventId", action.eventCode))
                        )

                    }

                    is com.obmera.medachat.ui.RowComponents.topupAction -> {

                        val controller =
                            Navigation.findNavController(activity!!, R.id.discoveryNavHost)

                        controller.navigate(
                            R.id.action_discoveryPage_to_airtime, bundleOf(
                                Pair("amount", action.amount)
                            )
                        )

                    }

                    is com.obmera.medachat.ui.RowComponents.schoolAction -> {

                        val controller =
                            Navigation.findNavController(activity!!, R.id.discoveryNavHost)

                        controller.navigate(
                            R.id.action_discoveryPage_to_school
                        )

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

                if (context != null) {
                    Toast.makeText(context, "Oops, try again.", Toast.LENGTH_LONG).show()
                }
            }
        }

        /**
         * Measuring with UNSPECIFIED lets the view pick its own natural size. Laying it out at
         * that size before drawing means an unattached view still has bounds. A view that measures
         * to zero width or height makes createBitmap throw.
         */
        fun getBitmapFromView(view: View): Bitmap? { //Define a bitmap with the same size as the view
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val returnedBitmap =
                Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            //Bind a canvas to it
            val canvas = Canvas(returnedBitmap)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)

            view.draw(canvas) //Draw the view inside the canvas

            return returnedBitmap
        }


        /**
         * Each character is picked from 62 letters and digits. A length of 0 or less gives an
         * empty range and an empty string.
         */
        fun getRandomString(length: Int): String {
            val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
            return (1..length)
                .map { allowedChars.random() }
                .joinToString("")
        }

        /**
         * Reads a static int field by name through reflection from a class such as a generated
         * resource holder. The argument to getInt is ignored for static fields. A null name, an
         * unknown name or a non-int field all return -1.
         */
        fun getResId(resName: String?, c: Class<*>): Int {
            return try {
                val idField = c.getDeclaredField(resName!!)
                idField.getInt(idField)
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            }
        }

        /**
         * The view's window token tells the input method which window's keyboard to hide. Errors,
         * such as a missing input service, are only printed.
         */
        fun hideSoftKeyBoard(context: Context, view: View) {

            try {
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns the new image's content URI as a string, or null when source is null. An
         * IOException from opening or writing the stream goes to the caller.
         */
        @Throws(IOException::class)
        fun insertImage(
            cr: ContentResolver, source: Bitmap?, title: String?,
            description: String?
        ): String? {


            val values = ContentValues()

            values.put(MediaStore.Images.Media.TITLE, title)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title)
            values.put(MediaStore.Images.Media.DESCRIPTION, description)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // Add the date meta data
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis())
            var url: Uri? = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            var stringUrl /* value to be returned */: String? = null
            if (source != null) {
                // The stream is closed in finally, so the file handle is released even when
                // compress throws.
                val imageOut = cr.openOutputStream(url!!)
                try {
                    source.compress(Bitmap.CompressFormat.JPEG, 100, imageOut!!)
                } finally {
                    imageOut!!.close()
                }
                val id = ContentUris.parseId(url)
                // Thumbnail work is best effort. getThumbnail builds the mini thumbnail, and any
                // failure in it or in storeThumbnail is ignored, so the main image still counts as
                // saved.
                try {
                    // Wait until MINI_KIND thumbnail is generated.
                    val miniThumb = MediaStore.Images.Thumbnails.getThumbnail(
                        cr, id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null
                    )
                    storeThumbnail(cr, miniThumb, id, 50f, 50f, MediaStore.Images.Thumbnails.MICRO_KIND)
                } catch (e: Exception) {
                }
            } else {
                // With no bitmap to write, the empty row inserted above is removed so that no
                // blank entry is left in the collection.
                cr.delete(url!!, null, null)
                url = null
            }
            if (url != null) {
                stringUrl = url.toString()
            }
            return stringUrl
        }

        /**
         * Turns a touch action into a press state for the caller. DOWN means pressed, CLICKED
         * means released inside, and UP means cancelled or left. MOVE returns null so the caller
         * keeps its current state, and any other action falls through to UP.
         */
        fun isHovering(motionEvent: MotionEvent?): TouchResult? {
            when (motionEvent!!.action) {
                MotionEvent.ACTION_DOWN -> return TouchResult.DOWN
                MotionEvent.ACTION_BUTTON_PRESS -> return TouchResult.DOWN
                MotionEvent.ACTION_MOVE -> return null
                MotionEvent.ACTION_HOVER_EXIT -> return TouchResult.UP
                MotionEvent.ACTION_BUTTON_RELEASE -> return TouchResult.CLICKED
                MotionEvent.ACTION_UP -> return TouchResult.CLICKED
                MotionEvent.ACTION_CANCEL -> return TouchResult.UP
            }

            return TouchResult.UP
        }

        /**
         * Accepts an optional prefix of "+251", "251" or "0", then a 9 and exactly eight more
         * digits. For example, "0911000000" and "+251911000000" both match, while "911000000"
         * matches with no prefix at all. Empty input returns false before the regex runs.
         */
        fun isValidPhoneNumber(phoneNumber: String): Boolean {
            return if (TextUtils.isEmpty(phoneNumber)) {
                false
            } else {
                val ethiopianPhoneRegex = Regex("^(^\\+251|^251|^0)?9\\d{8}$")
                return ethiopianPhoneRegex.matches(phoneNumber)
            }
        }

        /**
         * Writes to debug level under one fixed tag, so every message from the app can be filtered
         * together. Any object is accepted through toString.
         */
        fun log(data: Any) {
            Log.d("MEDAAPPDEVLOGTAG", data.toString())
        }

        /**
         * Guesses a MIME type from the URI text and hands the URI to any app that can view it. If
         * no app can handle the type, startActivity throws ActivityNotFoundException to the
         * caller.
         */
        @Throws(IOException::class)
        fun openFile(context: Context, url: Uri) {

            val intent = Intent(Intent.ACTION_VIEW)
            // Check what kind of file you are trying to open, by comparing the url with extensions

            when {
                url.toString().contains(".doc") -> {
                    // Word document
                    intent.setDataAndType(url, "application/msword")
                }
                url.toString().contains(".docx") -> {
                    // Word document
                    intent.setDataAndType(url, "application/msword")
                }
                url.toString().contains(".pdf") -> {
                    // PDF file
                    intent.setDataAndType(url, "application/pdf")
                }
                url.toString().contains(".ppt") -> {
                    // Powerpoint file
                    intent.setDataAndType(url, "application/vnd.ms-powerpoint")
                }
                url.toString().contains(".pptx") -> {
                    // Powerpoint file
                    intent.setDataAndType(url, "application/vnd.ms-powerpoint")
                }
                url.toString().contains(".xls") -> {
                    // Excel file
                    intent.setDataAndType(url, "application/vnd.ms-excel")
                }
                url.toString().contains(".xlsx") -> {
                    // Excel file
                    intent.setDataAndType(url, "application/vnd.ms-excel")
                }
                url.toString().contains(".zip") -> {
                    // ZIP file
                    intent.setDataAndType(url, "application/zip")
                }
                url.toString().contains(".rar") -> {
                    // RAR file
                    intent.setDataAndType(url, "application/x-rar-compressed")
                }
                url.toString().contains(".rtf") -> {
                    // RTF file
                    intent.setDataAndType(url, "application/rtf")
                }
                url.toString().contains(".wav") -> {
                    // WAV audio file
                    intent.setDataAndType(url, "audio/x-wav")
                }
                url.toString().contains(".mp3") -> {
                    // MP3 audio file
                    intent.setDataAndType(url, "audio/x-wav")
                }
                url.toString().contains(".gif") -> {
                    // GIF file
                    intent.setDataAndType(url, "image/gif")
                }
                url.toString().contains(".jpg") -> {
                    // JPG file
                    intent.setDataAndType(url, "image/jpeg")
                }
                url.toString().contains(".jpeg") -> {
                    // JPEG file
                    intent.setDataAndType(url, "image/jpeg")
                }
                url.toString().contains(".png") -> {
                    // PNG file
                    intent.setDataAndType(url, "image/jpeg")
                }
                url.toString().contains(".txt") -> {
                    // Text file
                    intent.setDataAndType(url, "text/plain")
                }
                url.toString().contains(".3gp") -> {
                    // Video files
                    intent.setDataAndType(url, "video/*")
                }
                url.toString().contains(".mpg") -> {
                    // Video files
                    intent.setDataAndType(url, "video/*")
                }
                url.toString().contains(".mpeg") -> {
                    // Video files
                    intent.setDataAndType(url, "video/*")
                }
                url.toString().contains(".mpe") -> {
                    // Video files
                    intent.setDataAndType(url, "video/*")
                }
                url.toString().contains(".mp4") -> {
                    // Video files
                    intent.setDataAndType(url, "video/*")
                }
                url.toString().contains(".avi") -> {
                    // Video files
                    intent.setDataAndType(url, "video/*")
                }
                url.toString().endsWith(".jpg") -> {
                    intent.setDataAndType(url, "image/*")
                }
                url.toString().endsWith(".jpeg") -> {
                    intent.setDataAndType(url, "image/*")
                }
                url.toString().endsWith(".png") -> {
                    intent.setDataAndType(url, "image/*")
                }

                else -> {
                    intent.setDataAndType(url, "*/*")
                }
            }
            // NEW_TASK is needed so this can be started from a non-activity context such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Saves the bitmap through insertImage into the shared MediaStore images collection. The
         * title is the suffix, a hyphen, Date().toString() and ".jpg", so it contains spaces and
         * colons.
         */
        @Throws(IOException::class)
        fun saveImageToInternalStorage(
            context: Context,
            bitmap: Bitmap,
            suffix: String = "MedaTopupVoucher"
        ): SaveImageResult {

            val wrapper = ContextWrapper(context)

            val filename = "$suffix-${Date()}.jpg"

            val resultUri = insertImage(wrapper.contentResolver, bitmap, filename, "Meda Printable")

            // Uri.parse receives the string returned by insertImage, which is non-null here
            // because a non-null bitmap is always passed in.
            return SaveImageResult(filename, Uri.parse(resultUri))
        }

        /**
         * Below Honeycomb only the text-based clipboard service exists. From Honeycomb on, a
         * plain-text ClipData labelled "Copied Text" becomes the primary clip.
         */
        fun setClipboard(context: Context, text: String) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                val clipboard =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager
                clipboard.text = text
            } else {
                val clipboard =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = android.content.ClipData.newPlainText("Copied Text", text)
                clipboard.setPrimaryClip(clip)
            }
        }

        /**
         * Wrapping the intent in a chooser titled "Share" makes the system show the app picker
         * every time instead of a saved default. A null subject or body is placed into the extras
         * as null.
         */
        fun shareText(context: Context, subject: String?, body: String?) {

            val txtIntent = Intent(Intent.ACTION_SEND)
            txtIntent.type = "text/plain"
            txtIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            txtIntent.putExtra(Intent.EXTRA_TEXT, body)
            context.startActivity(Intent.createChooser(txtIntent, "Share"))
        }
    }
}
