/*
 * Collects a new user's profile (first name, father name, city, birthday, gender and an optional
 * photo) and sends it to AuthViewModel.registerUser. onViewCreated runs binds, which wires the
 * listeners on the form's views and subscribes to the view model's registration state;
 * onStateChanged then shows progress, error dialogs or the user's picture. The photo comes from a
 * gallery-or-camera chooser whose result lands in onActivityResult and is stored in profileImage.
 * register reads that field later, along with the date and gender values the picker callbacks have
 * stored.
 */
package com.obmera.medachat.ui.auth

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.ext.toEditable
import com.obmera.medabase.util.RxSchedulers
import com.obmera.medachat.R
import com.obmera.medachat.http.Errors
import com.obmera.medachat.utils.city.Cities
import com.obmera.medachat.utils.view.ProgressDialog
import com.obmera.medachat.utils.view.picker.gregorian.GregorianDatePicker
import com.obmera.medachat.utils.view.picker.gregorian.GregorianDatePickerDialog
import com.obmera.medachat.utils.view.picker.gregorian.GregorianDatePickerDialogBuilder
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.textfield.TextInputLayout
import com.uber.autodispose.autoDispose
import okhttp3.MediaType
import okhttp3.RequestBody
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import retrofit2.HttpException
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import zlc.season.rxdownload4.utils.closeQuietly

/**
 * Form screen that validates fields client-side and delegates the network call and its outcome to
 * AuthViewModel.
 */
class RegistrationFragment : BaseFragment() {

    private val mViewModel by instance<AuthViewModel>()

    /**
     * Lazily extends the parent container with the auth module, so mViewModel and cities resolve
     * from this graph on first access.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
    }

    override val layoutId: Int = R.layout.fragment_registration

    /**
     * Holds the picked birthday; the time-of-day fields keep whatever getInstance gave at
     * construction, because only year, month and day are set later.
     */
    private var birthDayCalendar: Calendar = Calendar.getInstance()
    /**
     * Request-format birthday written by the date picker callback; it stays empty until a date is
     * chosen, but register only sends it after the birthday field passes its non-empty check.
     */
    private var birthDayFormatted: String = ""
    /**
     * Index into genderValues set by the gender dialog; -1 until a choice is made.
     */
    private var genderSelectedValue: Int = -1;
    /**
     * Values sent to the server by index, independent of the localized labels shown in the gender
     * dialog.
     */
    private var genderValues: List<String> = listOf("Male", "Female")
    private val cities by instance<Cities>()

    /**
     * Camera target Uri created before the chooser opens; onActivityResult reads it back when the
     * result has no gallery data.
     */
    private var outputFileUri: Uri? = null
    /**
     * Chosen picture file; register uploads it when it is non-null.
     */
    private var profileImage: File? = null

    /**
     * Request code used to start the picture chooser and matched again in onActivityResult.
     */
    val YOUR_SELECT_PICTURE_REQUEST_CODE = 4342

    /**
     * Needs the fragment view, so it must run after the view exists, which is why onViewCreated
     * calls it.
     */
    private fun binds() {
        // Subscribes on the UI scheduler because onStateChanged touches views and dialogs, and
        // ends the subscription when the fragment is destroyed.
        mViewModel.observeRegistrationViewState().observeOn(RxSchedulers.ui).autoDispose(scopeProviderOnDestroy)
            .subscribe(this::onStateChanged)

        (view!!.findViewById(R.id.firstName) as AppCompatEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if ((view!!.findViewById(R.id.firstNameInput) as TextInputLayout).isErrorEnabled) {
                    val firstNameValue = s.toString()
                    if (firstNameValue.trim().isNotEmpty())
                        (view!!.findViewById(R.id.firstNameInput) as TextInputLayout).isErrorEnabled = false
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        // Each pair clears the layout's error once its field holds non-blank text, undoing the
        // error that isNotEmpty sets during register.
        configureNonEmptyListener(
            (view!!.findViewById(R.id.firstName) as EditText) to (view!!.findViewById(R.id.firstNameInput) as TextInputLayout),
            (view!!.findViewById(R.id.fatherName) as EditText) to (view!!.findViewById(R.id.fatherNameInput) as TextInputLayout),
            (view!!.findViewById(R.id.city) as EditText) to (view!!.findViewById(R.id.cityInput) as TextInputLayout),
            (view!!.findViewById(R.id.birthday) as EditText) to (view!!.findViewById(R.id.birthdayInput) as TextInputLayout),
            (view!!.findViewById(R.id.gender) as EditText) to (view!!.findViewById(R.id.genderInput) as TextInputLayout)
        )

        // Chains keyboard GO actions: first name moves to father name, and father name moves to
        // city.
        configureGoAction(
            (view!!.findViewById(R.id.firstName) as EditText) to (view!!.findViewById(R.id.fatherName) as EditText),
            (view!!.findViewById(R.id.fatherName) as EditText) to (view!!.findViewById(R.id.city) as EditText)
        )

        configureCities()

        (view!!.findViewById(R.id.register) as FrameLayout).setOnClickListener {
            register()
        }

        (view!!.findViewById(R.id.gender) as AppCompatEditText).setOnClickListener { v ->
            val singleItems = listOf(getString(R.string.registrationGenderMale), getString(R.string.registrationGenderFemale))
            // The selection callback writes the localized label into the field and keeps the
            // index, so register can map it to the English value.
            val dialog = MaterialDialog(context!!)

            dialog.title(res = R.string.registrationGenderSelectorTitle)
            dialog.listItems(
                items = singleItems,
                selection = { _, index, _ ->
                    (v as AppCompatEditText).text = singleItems[index].toEditable()
                    genderSelectedValue = index
                }
            )

            dialog.show()
        }

        (view!!.findViewById(R.id.city) as AppCompatAutoCompleteTextView).setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_GO) {
                // City is the end of the GO chain, so GO there hides the keyboard instead of
                // moving focus.
                hideKeyboard()
                true
            } else {
                false
            }
        }

        val datePickerCallback = object : GregorianDatePickerDialog.OnDateSetListener {
            override fun onDateSet(datePicker: GregorianDatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                birthDayCalendar.set(Calendar.YEAR, year)
                birthDayCalendar.set(Calendar.MONTH, monthOfYear)
                birthDayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // Display format only; the field holds, for example, 03/07/1990, while the server
                // receives the other format.
                val format = SimpleDateFormat("MM/dd/yyyy", Locale.US)
                (view!!.findViewById(R.id.birthday) as AppCompatEditText).text = format.format(birthDayCalendar.getTime()).toEditable()

                // The 'Z' is a quoted literal, so the hour, minute and second come from
                // birthDayCalendar in the default time zone and are not converted to UTC.
                val formatForRequest = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                birthDayFormatted = formatForRequest.format(birthDayCalendar.getTime())
            }
        }

        (view!!.findViewById(R.id.birthday) as AppCompatEditText).setOnClickListener {
            // The earliest selectable year is the current year minus 70, but never earlier than
            // 1938.
            val yearFrom = Calendar.getInstance().get(Calendar.YEAR) - 70
            val yearFromAdjust = if (yearFrom <= 1938) 1938 else yearFrom

            // The latest selectable year is the current year minus 15, but never earlier than
            // 2003. If the current year minus 15 is below 2003, the upper limit stays at 2003.
            val maxYear = Calendar.getInstance().get(Calendar.YEAR) - 15
            val maxYearAdjust = if (maxYear <= 2003) 2003 else maxYear

            // The picker opens three years before the upper limit, with month index 0 and day 1.
            // Its range runs from the lower limit to the upper limit, each at month index 0 and
            // day 1.
            GregorianDatePickerDialogBuilder()
                .context(context!!)
                .callback(datePickerCallback)
                .defaultDate(maxYearAdjust - 3, 0, 1)
                .spinnerTheme(R.style.NumberPickerStyle) // if you want to style the NumberPicker
                .maxDate(maxYearAdjust, 0, 1)
                .minDate(yearFromAdjust, 0, 1)
                .build().show()
        }

        (view!!.findViewById(R.id.cardView) as FrameLayout).setOnClickListener {
            openProfilePictureIntent()
        }
    }

    /**
     * Feeds the city autocomplete from the Cities store and allows only names that store
     * recognizes.
     */
    private fun configureCities() {
        val cities = ArrayList<String>()
        this.cities.getAllCities()!!.forEach {
            cities.add(it.name)
        }

        val adapter = ArrayAdapter(
            context!!,
            R.layout.adapter_city_filter,
            cities
        )

        (view!!.findViewById(R.id.city) as AppCompatAutoCompleteTextView).setAdapter(adapter)
        (view!!.findViewById(R.id.city) as AppCompatAutoCompleteTextView).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                val cityName = (view!!.findViewById(R.id.city) as AppCompatAutoCompleteTextView).text.toString()
                if(this.cities.getCityByName(cityName) == null){
                    (view!!.findViewById(R.id.city) as AppCompatAutoCompleteTextView).text = "".toEditable()
                }
            }
        }
        (view!!.findViewById(R.id.firstName) as AppCompatEditText).requestFocus()
    }

    /**
     * For each pair, GO on the first field moves focus to the second. Returning true consumes the
     * action, and any other action is left to the default handling.
     */
    private fun configureGoAction(vararg nextFocus: Pair<EditText, EditText>) {
        nextFocus.forEach { pair ->
            pair.first.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    focus(pair.second)
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Every pair gets its own watcher, so a field's error is cleared only by typing into that same
     * field.
     */
    private fun configureNonEmptyListener(vararg fields: Pair<EditText, TextInputLayout>) {
        fields.forEach { pair ->
            pair.first.addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        if (pair.second.isErrorEnabled && s.trim().isNotEmpty())
                            pair.second.isErrorEnabled = false
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    }
                }
            )
        }
    }

    /**
     * Creates an empty, uniquely named .jpg for the camera to write into. createTempFile appends
     * random digits after a prefix such as IMG_20240101_120000_. This requires getAlbumDir to
     * return a directory.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir = getAlbumDir()
        val imageF = File.createTempFile(imageFileName, ".jpg", storageDir!!)

        return imageF
    }

    /**
     * Posting defers the focus change until the current editor-action event has finished. The
     * cursor is then placed at the end of any existing text.
     */
    private fun focus(editText: EditText) {
        editText.post {
            editText.requestFocus()
            editText.setSelection(editText.text.length)
        }
    }

    /**
     * Returns the app's external picture directory. When external storage is not mounted it logs
     * and returns null.
     */
    private fun getAlbumDir(): File? {
        var storageDir: File? = null

        if (android.os.Environment.MEDIA_MOUNTED == android.os.Environment.getExternalStorageState()) {

            storageDir = getAlbumStorageDir("pics")

            if (storageDir != null) {
                // mkdirs also returns false when the directory already exists, so null is returned
                // only if it is still missing afterward.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        return null
                    }
                }
            }

        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.")
        }

        return storageDir
    }


    // Chooser with the gallery picker first and the camera capture as an extra option
    private fun getPickIntent(outputFileUri: Uri): Intent? {
        // The gallery picker is added first and the camera capture second. The first entry becomes
        // the chooser's main intent, and the rest go into EXTRA_INITIAL_INTENTS, so both options
        // appear in one chooser.
        val allIntents = ArrayList<Intent>()

        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        allIntents.add(galleryIntent)

        setCameraIntents(allIntents, outputFileUri)

        var target: Intent

        if (allIntents.isEmpty()) {
            return null
        } else {
            target = Intent.createChooser(allIntents.removeAt(0), null)
            if (allIntents.isNotEmpty()) {
                target.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toTypedArray<Parcelable>())
            }
        }

        return target
    }

    /**
     * Works on whichever view currently has focus in the activity; it does nothing if no view has
     * focus.
     */
    private fun hideKeyboard(){
        val view = activity?.currentFocus

        if (view != null) {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Returns false for blank or whitespace-only text. Before returning, it focuses the field,
     * hides the keyboard and shows helperText as the layout error.
     */
    private fun isNotEmpty(editText: EditText, layout: TextInputLayout, helperText: String): Boolean {

        if (editText.text.trim().isEmpty()) {
            editText.requestFocus()

            hideKeyboard()

            layout.isErrorEnabled = true
            layout.error = helperText

            return false
        }

        return true
    }

    /**
     * Branches are checked in order, so an error wins over a response, and a response wins over
     * loading or userInfo. The error is first reduced to a category. For example, HTTP 401 becomes
     * the code-expired dialog, 503 falls in 500..599 and becomes the server-error dialog, and 404
     * becomes the disconnect dialog.
     */
    private fun onStateChanged(state: RegistrationViewState){
        if (state.throwable != null) {
            var errorType: String
            when {
                state.throwable is Errors.ValidationError -> {
                    // A validation error from the server only informs the user, and the form stays
                    // as it is.
                    errorType = "0"
                }
                state.throwable is HttpException -> {
                    val errorCode = (state.throwable as HttpException).code()
                    errorType = when(errorCode){
                        HttpURLConnection.HTTP_UNAUTHORIZED -> {
                            "401"
                        }
                        in 500..599 -> {
                            "500"
                        }
                        else -> {
                            "any"
                        }
                    }
                }
                else -> {
                    errorType = "any"
                }
            }

            ProgressDialog.hideProgressBar()

            when (errorType) {
                "0" -> {
                    val dialog = MaterialDialog(context!!)
                    dialog.message(res = R.string.registrationValidationErrorMessage)
                    dialog.positiveButton(res = R.string.dialogOk) {
                    }

                    dialog.show()
                }
                "401" -> {
                    val dialog = MaterialDialog(context!!)
                    dialog.message(res = R.string.codeVerificationCodeExpiredMessage)
                    dialog.positiveButton(res = R.string.dialogOk) {
                        // An expired code cannot be recovered here, so OK sends the user back to
                        // phone authentication.
                        returnToAuth()
                    }
                    dialog.show()
                }
                "500" ->{
                    val dialog = MaterialDialog(context!!)
                    dialog.message(res = R.string.registrationServerErrorMessage)
                    dialog.positiveButton(res = R.string.dialogOk) {
                    }

                    dialog.show()
                }
                else -> {
                    val dialog = MaterialDialog(context!!)
                    dialog.message(res = R.string.registrationDisconnectMessage)
                    dialog.positiveButton(res = R.string.dialogRetry) {
                        // The retry runs the whole register flow again, including field validation
                        // and photo encoding.
                        register()
                    }
                    dialog.negativeButton(res = R.string.dialogCancel)
                    dialog.show()
                }
            }

        } else if (state.response != null) {
            ProgressDialog.hideProgressBar()
        } else if (state.isLoading) {
            // Only the loading flag shows the progress bar; the error and response branches hide
            // it again.
            ProgressDialog.showProgressBar(context)
        } else if (state.userInfo != null){
            // Loads the registered user's picture into the avatar view, addressed by medaId.
            Glide.with(requireActivity())
                .load("https://api.chatservice.example/users/upic/" + state.userInfo!!.medaId + "?size=l")
                .into(view!!.findViewById(R.id.profileImageContainer) as ImageView)
        }

        Timber.d(AuthFragment::class.java.simpleName, state.toString())
    }

    /**
     * Opens the chooser only if the camera permission is already granted; otherwise it requests
     * the permission, and the user must tap the card again.
     */
    private fun openProfilePictureIntent() {
        if(ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            val temp = createImageFile()
            outputFileUri = Uri.fromFile(temp)

            startActivityForResult(getPickIntent(outputFileUri!!), YOUR_SELECT_PICTURE_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(requireActivity(),
                arrayOf(Manifest.permission.CAMERA), 4478)
        }
    }

    /**
     * Validates the form fields and registers the user, with the profile picture if one was chosen
     */
    private fun register() {

        // Fields are checked top to bottom, and the first empty one stops registration and
        // receives the error.
        if (!isNotEmpty(
                (view!!.findViewById(R.id.firstName) as EditText),
                (view!!.findViewById(R.id.firstNameInput) as TextInputLayout),
                getString(R.string.registrationEmptyFirstNameMessage)
            )
        ) return

        if (!isNotEmpty(
                (view!!.findViewById(R.id.fatherName) as EditText),
                (view!!.findViewById(R.id.fatherNameInput) as TextInputLayout),
                getString(R.string.registrationEmptyFatherNameMessage)
            )
        ) return

        if (!isNotEmpty(
                (view!!.findViewById(R.id.city) as EditText),
                (view!!.findViewById(R.id.cityInput) as TextInputLayout),
                getString(R.string.registrationEmptyCityMessage)
            )
        ) return

        if (!isNotEmpty(
                (view!!.findViewById(R.id.birthday) as EditText),
                (view!!.findViewById(R.id.birthdayInput) as TextInputLayout),
                getString(R.string.registrationEmptyBirthdayMessage)
            )
        ) return

        if (!isNotEmpty(
                (view!!.findViewById(R.id.gender) as EditText),
                (view!!.findViewById(R.id.genderInput) as TextInputLayout),
                getString(R.string.registrationEmptyGenderMessage)
            )
        ) return

        if (profileImage != null) {

            // The photo is decoded at 150x150 with a center crop and then re-encoded as JPEG at
            // quality 70. registerUser runs only in the asynchronous onResourceReady callback, so
            // nothing is sent until Glide delivers the bitmap.
            Glide.with(requireActivity())
                .asBitmap()
                .load(profileImage!!)
                .override(150, 150)
                .centerCrop()
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {
                        TODO("Not yet implemented")
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val stream = ByteArrayOutputStream()
                        resource.compress(Bitmap.CompressFormat.JPEG, 70, stream)

                        val byteArray = stream.toByteArray()

                        // Texts are trimmed, and the country name comes from the transient user
                        // store, where it must already be non-null.
                        mViewModel.registerUser(
                            (view!!.findViewById(R.id.firstName) as AppCompatEditText).text.toString().trim(),
                            (view!!.findViewById(R.id.fatherName) as AppCompatEditText).text.toString().trim(),
                            genderValues[genderSelectedValue],
                            (view!!.findViewById(R.id.city) as AppCompatAutoCompleteTextView).text.toString().trim(),
                            birthDayFormatted,
                            mViewModel.getTransientUserStore().countryName!!,
                            null,
                            RequestBody.create(MediaType.parse("image/jpeg"), byteArray)
                        )
                    }
                })
        } else {

            // Same call without a picture part, used when no photo was chosen.
            mViewModel.registerUser(
                (view!!.findViewById(R.id.firstName) as AppCompatEditText).text.toString().trim(),
                (view!!.findViewById(R.id.fatherName) as AppCompatEditText).text.toString().trim(),
                genderValues[genderSelectedValue],
                (view!!.findViewById(R.id.city) as AppCompatAutoCompleteTextView).text.toString().trim(),
                birthDayFormatted,
                mViewModel.getTransientUserStore().countryName!!,
                null,
                null
            )
        }

    }

    /**
     * Resets the view model to its initial state before leaving, then navigates back to phone
     * authentication.
     */
    private fun returnToAuth() {
        mViewModel.initialState()
        findNavController().navigate(R.id.action_registration_to_phoneAuth)
    }

    // Adds a camera capture intent that writes the photo to outputFileUri
    private fun setCameraIntents(cameraIntents: MutableList<Intent>, outputFileUri: Uri) {
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)

        cameraIntents.add(captureIntent)
    }

    /**
     * Always returns the app-specific external files directory named Meda.
     */
    fun getAlbumStorageDir(albumName: String): File? {
        return requireContext().getExternalFilesDir("Meda")
    }

    /**
     * Builds a string from the 62 ASCII letters and digits, for example five characters such as
     * aZ3k9. It is used to vary the temp-file prefix.
     */
    fun getRandomString(length: Int) : String {
        val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == YOUR_SELECT_PICTURE_REQUEST_CODE) {
                var selectedImageUri: Uri? = null

                // A camera capture usually returns no data Intent, so a null result, or one whose
                // action is IMAGE_CAPTURE, is treated as a camera photo stored at outputFileUri.
                val isCamera = data == null || data.action == MediaStore.ACTION_IMAGE_CAPTURE

                if (!isCamera) {
                    // Copy the picked image into a temporary file
                    val imageStream = requireActivity().contentResolver.openInputStream(data!!.data!!)!!

                    // With a null suffix, createTempFile uses .tmp and the default temporary
                    // directory.
                    val tmpFile = File.createTempFile("image" + getRandomString(5), null)

                    val fos = FileOutputStream(tmpFile)

                    // Copies with an 8 KiB buffer, then closes both streams while ignoring close
                    // errors.
                    imageStream.copyTo(fos, 1024 * 8)

                    closeQuietly(imageStream)
                    closeQuietly(fos)

                    selectedImageUri = Uri.fromFile(tmpFile)
                } else {
                    selectedImageUri = outputFileUri
                }

                profileImage = File(selectedImageUri!!.path!!)

                // Shows a circular preview of the chosen picture right away, before any upload.
                Glide.with(requireContext())
                    .load(selectedImageUri)
                    .transform(CircleCrop())
                    .into(view!!.findViewById(R.id.profileImageContainer) as ImageView)
            }
        }
    }

    /**
     * Sets the toolbar title and reports this class's simple name as the current screen on every
     * resume.
     */
    override fun onResume() {
        super.onResume()

        setTitle(R.string.registrationFragmentTitle)

        val TAG = RegistrationFragment::class.java.simpleName
        setCurrentScreen(TAG)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clears the menu before inflating, so this fragment's menu replaces any items added
        // earlier.
        menu.clear()
        inflater.inflate(R.menu.registration_menu, menu)
    }

    /**
     * The change-phone-number item goes back to authentication, and every selected item counts as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.changePhoneNumber){
            returnToAuth()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binds()
    }

    companion object {

        /**
         * Plain factory; the fragment takes no arguments.
         */
        fun instance(): RegistrationFragment {
            return RegistrationFragment()
        }
    }
}
