/*
 * Shows the user's own QR code, built by QrUtil from the view model's user info, and offers menu
 * actions that save it as a JPEG or hand it to the system print service. The Kodein graph extends
 * the parent graph with the auth and QR modules, and QrViewModel is resolved from it. Each menu
 * action builds the bitmap again from the current user info rather than reusing the one on screen.
 * Export goes through a storage permission request, and only a full grant lets exportQr write the
 * file and start a media scan. A failed step shows a long toast instead.
 */
package com.obmera.medachat.ui.qr

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.print.PrintHelper
import com.obmera.medabase.base.view.activity.BaseActivity
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.permission.EzPermission
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.auth.authKodeinModule
import com.afollestad.materialdialogs.MaterialDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class MyQrFragment : BaseFragment() {
    /**
     * Kodein.lazy builds the graph on first access rather than at construction.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(qrKodeinModule)
    }
    /**
     * Resolved from the graph above by the instance() delegate, so it depends on qrKodeinModule
     * binding QrViewModel.
     */
    private val mQrViewModel: QrViewModel by instance()

    override val layoutId: Int
        get() = R.layout.fragment_my_qr

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing first drops items already added by the host or other fragments, so only the
        // qr_option items remain.
        menu.clear()
        inflater.inflate(R.menu.qr_option, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.qrExport -> {
                // The bitmap is nullable because generation can fail, which is why the else branch
                // shows a toast.
                val generatedQr: Bitmap? = QrUtil.generateQRBitmap(QrUtil.myQrContent(mQrViewModel.userInfo))
                if (generatedQr != null) {
                    exportAsPicture(generatedQr)
                } else {
                    Toast.makeText(MedaApplication.INSTANCE, getString(R.string.myQrPrintFailedMessage), Toast.LENGTH_LONG).show()
                }
            }

            R.id.qrPrint -> {
                val myQrCodeAsBitmap: Bitmap? = QrUtil.generateQRBitmap(QrUtil.myQrContent(mQrViewModel.userInfo))
                // The cast throws if the host is not a BaseActivity; the print path also needs a
                // non-null primaryBaseActivity.
                val primaryBaseActivity: Context? = (activity as BaseActivity).primaryBaseActivity
                if (myQrCodeAsBitmap != null && primaryBaseActivity != null) {
                    val printHelper = PrintHelper(primaryBaseActivity)
                    // SCALE_MODE_FIT scales the whole image onto the page without cropping.
                    printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT
                    printHelper.printBitmap("My Qr.jpg - print", myQrCodeAsBitmap)
                } else {
                    Toast.makeText(MedaApplication.INSTANCE,
                            getString(R.string.myQrPrintFailedMessage), Toast.LENGTH_LONG).show()
                }
            }
        }
        // Returns true for every item, including ids not matched above, so the click is always
        // treated as handled here.
        return true
    }

    override fun onResume() {
        super.onResume()

        setHomeAsUp()
        // This runs on every resume, so the title and back handling are set again each time the
        // fragment returns to the foreground.
        requireView().findViewById<Toolbar>(R.id.toolbar5).setTitle(R.string.myQrFragmentTitle)
        requireView().findViewById<Toolbar>(R.id.toolbar5).setNavigationOnClickListener { activity!!.onBackPressed() }

        setCurrentScreen(this::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // navigateUp pops back to the previous destination in the navigation graph.
        requireView().findViewById<AppCompatButton>(R.id.backToScanner).setOnClickListener {
            findNavController().navigateUp()
        }

        val userInfo = mQrViewModel.userInfo
        val myQrCode = QrUtil.generateQRBitmap(QrUtil.myQrContent(userInfo))

        // When generation returns null, the ImageView keeps whatever the layout gives it.
        if (myQrCode != null)
            requireView().findViewById<ImageView>(R.id.qrCode).setImageBitmap(myQrCode)

    }

    internal fun exportAsPicture(qrBitmap: Bitmap) {
        EzPermission.with(context!!)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request { grantedPermissions, deniedPermissions, permanentlyDeniedPermissions ->

                    when {
                        // A size of 2 means both READ and WRITE were granted; a partial grant
                        // falls through to the denial branches.
                        grantedPermissions.size == 2 -> exportQr(qrBitmap)

                        // Plain denial is checked before permanent denial, so if both lists are
                        // non-empty the retry dialog wins. Allow calls exportAsPicture again,
                        // which repeats the request.
                        deniedPermissions.isNotEmpty() -> {
                            val dialog = MaterialDialog(context!!)
                                    .title(R.string.myQrStoragePermissionDeniedTitle)
                                    .message(R.string.myQrStoragePermissionDeniedMessage)
                                    .positiveButton(R.string.dialogAllow) {
                                        exportAsPicture(qrBitmap)
                                    }
                                    .negativeButton(R.string.dialogCancel) { }

                            dialog.show()
                        }

                        permanentlyDeniedPermissions.isNotEmpty() -> {
                            val dialog = MaterialDialog(context!!)
                                    .title(R.string.myQrStoragePermissionDeniedTitle)
                                    .message(R.string.myQrStoragePermissionDeniedMessage)
                                    .positiveButton(R.string.dialogAllow) {
                                        // Opens the app's detail settings screen, where the user
                                        // can grant permissions the system will no longer prompt
                                        // for.
                                        startActivity(EzPermission.appDetailSettingsIntent(it.context))
                                    }
                                    .negativeButton(R.string.dialogCancel) { }
                            dialog.show()
                        }
                    }
                }
    }

    private fun exportQr(qrBitmap: Bitmap) {
        val directory: File? = Environment.getExternalStorageDirectory()
        if (directory == null) {
            Toast.makeText(MedaApplication.INSTANCE, getString(R.string.myQrExportNoSDCardMessage), Toast.LENGTH_LONG).show()

        } else {
            // Create the app's directory on external storage
            val metaDir = directory.absolutePath + "/" + getString(R.string.appName) + "/"
            // The mkdirs result is ignored; an existing directory is left as it is.
            File(metaDir).mkdirs()

            try {
                // Save file to the directory
                val filePath = metaDir + "QR Code.jpg"
                // For example, the file lands at <external root>/<appName>/QR Code.jpg, so every
                // export writes to the same name.
                val file = File(filePath)
                // Create a new file
                file.createNewFile()
                // FileOutputStream truncates an existing file, so a new export replaces the
                // previous image.
                val outStream = FileOutputStream(file)
                // Quality 100 is the highest JPEG setting.
                qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                outStream.close()

                // Trigger system scanning for new files
                MediaScannerConnection.scanFile(context!!, arrayOf(filePath), arrayOf("image/jpeg"), null)
                // The success toast is shown only when writing and closing finish without an
                // IOException.
                Toast.makeText(MedaApplication.INSTANCE, getString(R.string.myQrExportSuccessMessage), Toast.LENGTH_LONG).show()

            } catch (e: IOException) {
                // An IOException is only logged; the user sees no toast in this case.
                e.printStackTrace()
            }
        }
    }

}
