/*
 * Runs the profile step of sign-up. It gathers a description, a year of birth, a language and an
 * optional photo, posts them as JSON, and passes the request to the host activity once the server
 * reports success. Getting a photo is a chain of results: the picker dialog returns under 10001,
 * which leads either to the permission launcher or straight to the camera fragment or document
 * picker. Their file is then sent to the crop activity, and the cropped bitmap is parked in
 * AppUtils for encodeCapturedImage to read at save time. Year and language return from list
 * dialogs under their own request codes. The activity and host fields live only between onAttach
 * and onDetach, so the many !! uses of them assume the fragment is attached.
 */
package app.dralavia

import com.zenrovel.mosaic.ZenrovelApp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.base.ParentFragment
import app.listeners.ApiCallback
import app.callbacks.SignUpHost
import app.codes.DialogType
import app.correction.ImageEditorFragment
import app.network.RequestSender
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.requests.SignUpDetails
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.NewCropActivity
import com.zenrovel.mosaic.models.UpdateProfileDetailsResponse
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.FilePathResolver
import com.zenrovel.mosaic.utilities.PermissionHelper
import tasks.TaskLauncher
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.net.URLEncoder
import java.util.Arrays
import java.util.Calendar

/**
 * Acts as the click listener for its own widgets and as the ApiCallback of the VolleyHandler built
 * in onViewCreated, so that handler's replies arrive in onSuccess and onError.
 */
class SignUpProfileFragment : ParentFragment(), View.OnClickListener, ApiCallback {

    /**
     * Set in onAttach and cleared in onDetach; every view is looked up through this activity
     * rather than through the fragment's own root view.
     */
    private var activity: Activity? = null

    /**
     * The same activity cast to SignUpHost; it receives setSyncPending while the camera is shown
     * and onDetailsEntered after a successful save.
     */
    private var host: SignUpHost? = null

    private var cameraButton : ImageView? = null

    private var thumbnailView : ImageView? = null

    private var saveButton : Button? = null

    private var descriptionField : EditText? = null

    private var yearView : TextView? = null

    private var languageView : TextView? = null

    private var hintIcon: ImageView? = null

    /**
     * Holds the last path returned by the crop activity; it is only overwritten when the crop
     * result actually carries a path.
     */
    private var croppedImagePath: String? = null

    private var yearOfBirthContainer: RelativeLayout? = null

    private var languageContainer:RelativeLayout? = null

    /**
     * Created with this fragment as its callback, which routes its responses to onSuccess and
     * onError.
     */
    private var imageChooser : VolleyHandler? = null

    /**
     * Rebuilt on every save click; the background task serialises it again and the host receives
     * it on success, so it must not change while a submit is running.
     */
    private var profileRequest : SignUpDetails? = null

    /**
     * Written by the background task in submitProfile and by onSuccess; handleSubmitResult reads
     * this field as well as the value the task returned.
     */
    private var profileResponse : UpdateProfileDetailsResponse? = null

    /**
     * Shown only while the camera fragment is in use; toggleCameraView always shows exactly one of
     * this and signUpContainer.
     */
    private var cameraContainer : RelativeLayout? = null

    private var signUpContainer : LinearLayout? = null

    /**
     * Records which source the user picked, so that permission callbacks and rationale buttons
     * know whether to continue to the gallery or to the camera.
     */
    private var fromGallery = false

    /**
     * Counts the permissions in the latest launcher result that were neither granted nor flagged
     * for a rationale; it is reset to 0 at each result.
     */
    private var deniedCount = 0

    /**
     * The permissions from the latest launcher result that still call for a rationale; when this
     * list is non-empty they are requested again.
     */
    private var pendingPermissions: ArrayList<String>? = null

    private val requestCodeCamera = 10002

    private val requestCodeStorage= 10003

    /**
     * Each image source sends its file to the crop activity under this code, and the cropped
     * result comes back through the same code.
     */
    private val cropRequestCode = 50

    /**
     * Only read, in the 10052 branch of onActivityResult, where its path is handed to the crop
     * activity.
     */
    private var pendingImageUri: Uri? = null

    /**
     * Order sets the order in which the permissions are requested.
     */
    private var permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    fun getDeniedCount(): Int {
        return deniedCount
    }

    /**
     * The cast to SignUpHost throws ClassCastException if the activity does not implement it, so
     * this fragment can only be attached to a SignUpHost.
     */
    override fun onAttach(context: Activity) {
        super.onAttach(context)
        activity = context
        host = context as SignUpHost
    }

    /**
     * Posting to a Handler on the current thread's looper defers the fragment transaction until
     * the running callback, such as a dialog result or a permission result, has returned.
     */
    protected fun scheduleCameraFragment(fromCamera: Boolean) {
        Handler().post {
            showCameraFragment(fromCamera)
        }
    }

    /**
     * Adds ImageEditorFragment into rl_camera_container with this fragment as its target under
     * 100018, so its result arrives in that branch of onActivityResult; it passes the camera flag
     * and a caller name in the arguments.
     */
    private fun showCameraFragment(fromCamera: Boolean) {

        val args = Bundle()

        args.putBoolean("caller_fragment_camera", fromCamera)

        args.putString("caller_fragment_name", "SignUpProTwoFragment")

        val imageEditorFrag = ImageEditorFragment()

        imageEditorFrag.arguments = args

        imageEditorFrag.setTargetFragment(this, 100018)

        parentFragmentManager.beginTransaction().apply{
            add(R.id.rl_camera_container, imageEditorFrag)
            commit()
        }

    }

    /**
     * Checks camera, then write storage, then read storage in that order. The first missing one
     * either shows the OK/Cancel rationale dialog, whose buttons land in onAction, or is requested
     * through PermissionHelper; the camera opens only when all three are held.
     */
    private fun checkCameraPermission() {
        try {
            val permissionHelper = activity?.let { PermissionHelper(it) }
            if (permissionHelper != null && permissionHelper.hasCameraPermission()) {
                if (permissionHelper.hasWriteStoragePermission()) {
                    if (permissionHelper.hasReadStoragePermission()) {
                        openCamera()
                    } else {
                        if (permissionHelper.shouldShowReadStorageRationale()) {
                            showErrorDialog(
                                getString(R.string.dialog_validation_error_header),
                                getString(R.string.dialog_marshmallow_permission_required),
                                DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL
                            )
                        } else {
                            permissionHelper.requestReadStoragePermission(this)
                        }
                    }
                } else {
                    if (permissionHelper.shouldShowWriteStorageRationale()) {
                        showErrorDialog(
                            getString(R.string.dialog_validation_error_header),
                            getString(R.string.dialog_marshmallow_permission_required),
                            DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL
                        )
                    } else {
                        permissionHelper.requestStoragePermissions(this)
                    }
                }
            } else {
                if (permissionHelper != null && permissionHelper.shouldShowCameraRationale()) {
                    showErrorDialog(
                        getString(R.string.dialog_validation_error_header),
                        getString(R.string.dialog_marshmallow_permission_required),
                        DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL
                    )
                } else {
                    // If activity is null, permissionHelper is null and this call does nothing, so
                    // the flow simply stops.
                    permissionHelper?.requestCameraAndStoragePermissions(this)
                }
            }
        } catch (e: Exception) {
            AppLog.logException("SignUpProTwoFragment", e)
        }
    }

    /**
     * Works the same way as checkCameraPermission but checks only write storage and then read
     * storage before opening the document picker.
     */
    private fun checkGalleryPermission() {
        try {
            val permissionHelper = activity?.let { PermissionHelper(it) }
            if (permissionHelper != null && permissionHelper.hasWriteStoragePermission()) {

                if (permissionHelper.hasReadStoragePermission()) {
                    openGallery()
                } else {
                    if (permissionHelper.shouldShowReadStorageRationale()) {
                        showErrorDialog(
                            getString(R.string.dialog_validation_error_header),
                            getString(R.string.dialog_marshmallow_permission_required),
                            DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL
                        )
                    } else {
                        permissionHelper.requestReadStoragePermission(this)
                    }
                }
            } else {
                if (permissionHelper != null && permissionHelper.shouldShowWriteStorageRationale()) {
                    showErrorDialog(
                        getString(R.string.dialog_validation_error_header),
                        getString(R.string.dialog_marshmallow_permission_required),
                        DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL
                    )
                } else {
                    permissionHelper?.requestStoragePermissions(this)
                }
            }

        } catch (e: Exception) {
            AppLog.logException("SignUpProTwoFragment", e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the inflated view to the container, as fragments require.
        return inflater.inflate(R.layout.fragment_sign_up_pro_two, container, false)
    }

    /**
     * Any missing id or wrong cast throws partway through; the catch only logs it, which leaves
     * later fields null and their listeners unset. super.onViewCreated still runs afterwards.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            cameraContainer = activity!!.findViewById<View>(R.id.rl_camera_container) as RelativeLayout
            signUpContainer = activity!!.findViewById<View>(R.id.ll_sign_up_conatiner_two) as LinearLayout

            descriptionField = activity!!.findViewById<View>(R.id.et_user_desc) as EditText
            cameraButton = activity!!.findViewById<View>(R.id.btn_CameraImg) as ImageView

            hintIcon = activity!!.findViewById<View>(R.id.img_hint_icon) as ImageView
            saveButton = activity!!.findViewById<View>(R.id.btn_saveNcontinue) as Button

            yearView = activity!!.findViewById<View>(R.id.tv_user_year_of_birth) as TextView

            languageView = activity!!.findViewById<View>(R.id.tv_user_language) as TextView

            yearOfBirthContainer = activity!!.findViewById<View>(R.id.rl_year_of_birth_container) as RelativeLayout

            languageContainer = activity!!.findViewById<View>(R.id.rl_sp_container1) as RelativeLayout

            thumbnailView = activity!!.findViewById<View>(R.id.btn_CameraImg_thumpnail) as ImageView
            // The thumbnail placeholder stays visible until a crop result hides it.
            thumbnailView!!.visibility = View.VISIBLE

            // Starts with the form shown and the camera container hidden, and tells the host that
            // no camera capture is pending.
            toggleCameraView(false)

            host!!.setSyncPending(false)
            // Applies the same left-padding dimension to all four sides of the description field.
            descriptionField!!.setPadding(
                resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                resources.getDimension(R.dimen.et_common_left_padding).toInt())

            imageChooser = VolleyHandler(activity, this)
            cameraButton!!.setOnClickListener(this)

            saveButton!!.setOnClickListener(this)

            yearOfBirthContainer!!.setOnClickListener(this)

            languageContainer!!.setOnClickListener(this)

            hintIcon!!.setOnClickListener(this)

            languageView!!.setOnClickListener(this)
        }
        catch (e: Exception){
            AppLog.logException("SignUpProTwoFragment",e)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(view: View) {
        try {
            when (view.id) {

                R.id.btn_CameraImg -> {
                    openImagePicker()
                }

                R.id.btn_saveNcontinue -> {
                    profileRequest = SignUpDetails()
                    // The description is trimmed of characters up to a space, then URL-encoded as
                    // UTF-8 into firstName; for example " a b " becomes "a+b".
                    profileRequest!!.firstName = URLEncoder.encode(descriptionField!!.text.toString().trim { it <= ' ' }, "UTF-8")
                    // The year is trimmed; the language text below is taken untrimmed.
                    profileRequest!!.year = yearView!!.text.toString().trim { it <= ' ' }
                    profileRequest!!.language = languageView!!.text.toString()
                    // Must come after profileRequest is created, because it writes the image field
                    // through profileRequest!!.
                    encodeCapturedImage()
                    profileRequest!!.type = "Prof_service"
                    profileRequest!!.profileId = SharedPrefDataSupplier(activity!!).loginUserId
                    // This JSON is only logged; submitProfile serialises profileRequest again in
                    // its background step.
                    val jsonString = Gson().toJson(profileRequest, SignUpDetails::class.java)
                    try {
                        AppLog.debug("SignUpProTwoFragment", jsonString)
                        // Posts to the base API URL plus the update path, using the stored session
                        // key as the token.
                        submitProfile(ZenrovelApp.getApiUrl() + "user/updateProfileDetails", SharedPrefDataSupplier(activity!!).loginUserSessionKey)
                        // Disabled after the request is queued to stop double submits.
                        // handleSubmitResult turns it back on.
                        saveButton!!.isEnabled = false

                    } catch (e: Exception) {
                        AppLog.logException("SignUpProTwoFragment", e)
                    }
                }

                // Both the row container and its text view open the same language list.
                R.id.rl_sp_container1,R.id.tv_user_language ->{
                    showLanguageDialog()
                }

                R.id.rl_year_of_birth_container->{
                    showYearDialog()
                }

                R.id.img_hint_icon ->{
                    showHintDialog()
                }
            }
        }
        catch (e: Exception){
            AppLog.logException("SignUpProTwoFragment",e)
        }
    }

    /**
     * No target fragment is set, so this hint dialog sends no result back to this fragment.
     */
    private fun showHintDialog(){
        val dialogBundle = Bundle()
        dialogBundle.putSerializable("current_dialog_enum", DialogType.DIALOG_HINT_YEAR)
        dialogBundle.putString("current_dialog_message", ""
        )
        dialogBundle.putString("current_dialog_header",
            ""
        )
        val uploadImageDialog = CommonDialogFragment()
        uploadImageDialog.arguments = dialogBundle
        val fm: FragmentManager = parentFragmentManager
        fm.beginTransaction().apply {
            add(uploadImageDialog, "")
            commit()
        }
    }

    /**
     * The user's choice comes back under 10001, where handleDialogSelection acts on it.
     */
    fun openImagePicker() {
        showDialog(
            "",
            "",
            DialogType.DIALOG_UPLOAD_PICTURE_SELECTION
        )
    }

    /**
     * Every dialog shown through here targets request code 10001, so its result is handled as a
     * picture-source selection.
     */
    protected fun showDialog(header: String?, message: String?, dialogType: DialogType){
        val dialogBundle = Bundle()
        dialogBundle.putSerializable("current_dialog_enum", dialogType)
        dialogBundle.putString("current_dialog_message",
            message
        )
        dialogBundle.putString("current_dialog_header",
            header
        )
        showDialogFragment(dialogBundle, 10001)
    }

    /**
     * Adds the dialog with an empty tag and no container; the code given here is the request code
     * its result returns under.
     */
    private fun showDialogFragment(dialogBundle: Bundle, code: Int){
        val uploadImageDialog = CommonDialogFragment()
        uploadImageDialog.setTargetFragment(this, code)
        uploadImageDialog.arguments = dialogBundle
        val fm: FragmentManager = parentFragmentManager
        fm.beginTransaction().apply {
            add(uploadImageDialog, "")
            commit()
        }
    }

    /**
     * Only RESULT_OK results are handled; any other result code, or an unknown request code, is
     * ignored. The chain runs from 10001 (source choice) to 100018, 10050, 10051 or 10052 (image
     * file), then to cropRequestCode (bitmap); 10004 and 10006 fill the language and year.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {

                // A missing intent or missing extras throws here; the outer catch logs it and
                // nothing else happens.
                handleDialogSelection(data!!.extras!!.getSerializable(
                    "current_dialog_enum") as DialogType?
                )
            }
            else if (requestCode == 100018 && resultCode == Activity.RESULT_OK
            ) {

                try {

                    // When the camera fragment returns, the form is shown again and the host is
                    // told that the capture has finished, before any crop starts.
                    toggleCameraView(false)

                    host!!.setSyncPending(false)

                    val returnedFilePath = data!!.getStringExtra("capture_file_path")

                    // If the camera returned no path, no crop is started and the form simply stays
                    // visible.
                    returnedFilePath?.let {
                        val cropIntent = Intent(context, NewCropActivity::class.java)
                        cropIntent.putExtra("fileName", returnedFilePath)
                        startActivityForResult(cropIntent, cropRequestCode)
                    }
                } catch (e: Exception) {
                    AppLog.logException("SignUpProTwoFragment", e)
                }
            }

            else if(requestCode == 10052 && Activity.RESULT_OK == resultCode){
                try{
                    val uri = pendingImageUri

                    // Uri.path gives only the path component of the stored URI, and that path is
                    // what the crop activity receives.
                    val path = uri!!.path
                    path?.let {

                        val cropIntent = Intent(context, NewCropActivity::class.java)

                        cropIntent.putExtra("fileName", path)
                        startActivityForResult(cropIntent, cropRequestCode)

                    }
                }
                catch (e: Exception){
                    AppLog.logException("SignUpProTwoFragment",e)
                }
            }

            else if ((requestCode == 10050 || requestCode == 10051) && Activity.RESULT_OK == resultCode) {

                try {

                    // For 10050 the returned URI is used as is; for 10051, the
                    // ACTION_OPEN_DOCUMENT result from openGallery, a persistable grant is taken
                    // first.
                    val uri = if (requestCode == 10050) {

                        data!!.data

                    } else {

                        val selectedUri = data!!.data

                        // Keeps only the read and write grant bits present on the result; for
                        // example, a result that granted only read yields only the read flag.
                        val takeFlags =
                            data.flags and
                                    (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                        // takePersistableUriPermission throws SecurityException when the URI
                        // offered no persistable grant; the catch below logs it and no crop
                        // starts.
                        activity!!.contentResolver.takePersistableUriPermission(
                            selectedUri!!,
                            takeFlags
                        )

                        selectedUri
                    }

                    // May be null when the URI is null, in which case the crop activity receives a
                    // null file name.
                    val path = resolveImagePath(uri)

                    val cropIntent = Intent(context, NewCropActivity::class.java)

                    cropIntent.putExtra("fileName", path)

                    startActivityForResult(cropIntent, cropRequestCode)
                } catch (e: Exception) {
                    AppLog.logException("SignUpProTwoFragment", e)
                }
            } else if (requestCode == cropRequestCode && resultCode == Activity.RESULT_OK) {

                // The placeholder is hidden before decoding, so it stays hidden even if decoding
                // fails.
                thumbnailView!!.visibility = View.GONE

                var mBitmap: Bitmap?

                val options = BitmapFactory.Options()

                // ARGB_8888 decodes at full colour depth, four bytes per pixel.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888

                try {
                    val path = data!!.getStringExtra("crop_file_path")
                    mBitmap = if(path != null){
                        croppedImagePath = path
                        BitmapFactory.decodeFile(
                            croppedImagePath,
                            options
                        )
                    }else{
                        null
                    }

                    // A missing path or a failed decode leaves mBitmap null, and the branch
                    // returns without changing the preview.
                    if (mBitmap != null) {
                        val appUtils = AppUtils
                        // The bitmap is parked in AppUtils, where encodeCapturedImage reads it
                        // when Save is pressed; the camera button shows it as a preview.
                        appUtils.setBitmap(mBitmap)
                        cameraButton!!.setImageBitmap(mBitmap)

                    } else {
                        // Returning from inside try still runs the finally block before leaving.
                        return
                    }
                } catch (e: Exception) {
                    AppLog.logException("SignUpProTwoFragment", e)
                } finally {
                    mBitmap = null
                }
            } else if (requestCode == 10004 && resultCode == Activity.RESULT_OK) {
                // The list dialog returns the chosen item under "value", and that string replaces
                // the language text.
                val bundle = data!!.extras
                languageView!!.text = bundle!!.getString("value")
            }
            else if (requestCode == 10006 && resultCode == Activity.RESULT_OK) {
                // Same as the language case; the chosen year string is shown and later read at
                // save time.
                val bundle = data!!.extras
                yearView!!.text = bundle!!.getString("value")
            }
        }
        catch (e: Exception){
            AppLog.logException("SignUpProTwoFragment",e)
        }
    }

    /**
     * Asks for any openable image document; the result comes back under 10051, where a persistable
     * read grant is taken.
     */
    fun openGallery(){
        try{
            val getIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            getIntent.addCategory(Intent.CATEGORY_OPENABLE)
            getIntent.type = "image/*"
            startActivityForResult(getIntent, 10051)
        }
        catch (e: Exception){
            AppLog.logException("SignUpProTwoFragment", e)
        }
    }

    /**
     * Hides the form, shows the camera container and marks the host as having a capture pending;
     * the 100018 result reverses all three.
     */
    private fun openCamera() {
        try {
            toggleCameraView(true)
            host!!.setSyncPending(true)
            scheduleCameraFragment(true)
        } catch (e: Exception) {
            AppLog.logException("SignUpProTwoFragment", e)
        }
    }

    /**
     * Reads AppUtils.getBitmap(). When that is null, the request carries an empty image string rather
     * than null.
     */
    private fun encodeCapturedImage() {
        val appUtils = AppUtils
        if (appUtils.getBitmap() != null) {
            val bitmap = appUtils.getBitmap()
            bitmap?.let {
                val byteArrayOutputStream = ByteArrayOutputStream()
                // The bitmap is compressed to JPEG at quality 90; Base64.DEFAULT then wraps the
                // encoded text with line breaks every 76 characters.
                it.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()
                val encodedCapturedImage =
                    Base64.encodeToString(byteArray, Base64.DEFAULT)
                profileRequest!!.image = encodedCapturedImage
                AppLog.debug("SignUpProTwoFragment", "Encoded Image :: $encodedCapturedImage")
            }
        } else {
            profileRequest!!.image = ""
        }
    }

    /**
     * Switches between the camera container and the sign-up form so that exactly one of the two is
     * visible.
     */
    private fun toggleCameraView(cameraViewVisible: Boolean){
        if(cameraViewVisible){
            cameraContainer!!.visibility = View.VISIBLE
            signUpContainer!!.visibility = View.GONE
        }
        else{
            cameraContainer!!.visibility = View.GONE
            signUpContainer!!.visibility = View.VISIBLE
        }
    }

    /**
     * Records the chosen source. If isBackEnabled() is true, all three permissions go through the
     * launcher; otherwise the source opens directly. A null type or any other type does nothing.
     */
    private fun handleDialogSelection(dialogType: DialogType?) {

        if (dialogType == DialogType.DIALOG_USER_SELECTION_FORM_CAMERA) {

            fromGallery = false

            if (isBackEnabled()) {
                requestPermissions(ArrayList(Arrays.asList<String>(*permissions)))
            }
            else {
                openCamera()
            }

        }
        else if (dialogType == DialogType.DIALOG_USER_SELECTION_FROM_GALLERY) {

            fromGallery = true

            if (isBackEnabled()) {
                requestPermissions(ArrayList(Arrays.asList<String>(*permissions)))
            }
            else {
                openGallery()
            }
        }
    }

    /**
     * Copies the list into an array for the launcher. From the callers in this class the list is
     * never empty: handleDialogSelection passes three entries and the launcher re-requests only
     * when pending is non-empty.
     */
    fun requestPermissions(permissionsList: ArrayList<String>) {

        val permissionArray: Array<String>

        val permissionNumber = permissionsList.size

        // Each slot is filled with an empty string only so the array can be created; the loop
        // below overwrites every slot.
        permissionArray = Array(permissionNumber) { "" }

        for(i in 0 until permissionNumber){
            permissionArray[i] = permissionsList[i]
        }

        // An empty list shows the generic rationale dialog instead of launching a request.
        if(permissionArray.isNotEmpty()){
            AppLog.info("MainActivity", "Requesting permission")
            permissionLauncher.launch(permissionArray)
        }
        else{
            showPermissionRationale()
        }
    }

    /**
     * Created on the first call to showPermissionRationale; after that the null check skips
     * building or showing it again.
     */
    private var permissionDialog : AlertDialog? = null

    private fun showPermissionRationale(){

        val builder = AlertDialog.Builder(requireActivity())

        builder.setTitle("Permission required")

            .setMessage("Some permissions are needed to be allowed to use this app without any " +
                    "problems.")

            .setPositiveButton("Ok"){ dialog, which ->
                dialog.dismiss()
            }

        if(permissionDialog == null){
            permissionDialog = builder.create()
            if(permissionDialog?.isShowing != true) permissionDialog?.show()
        }

    }

    // Re-requests permissions that still need a rationale, otherwise continues with the chosen source
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permission ->

        var shouldShowRationale: Boolean

        // The result map's keys are the permissions that were requested in this launch.
        val permissionResult = permission.keys.toList()

        pendingPermissions = ArrayList()

        deniedCount = 0

        for (i in permissionResult.indices) {

            // Each result position i is checked against the permission name returned at that
            // position, so only the permissions of the latest request are tested.
            shouldShowRationale = shouldShowRequestPermissionRationale(permissionResult[i])

            // A permission that the user has denied but may still be asked about is queued for
            // another request.
            if (shouldShowRationale) {
                pendingPermissions!!.add(permissionResult[i])
            } else {
                // Permissions without a rationale flag that are still not granted are only
                // counted; they are not requested again.
                if (!checkPermissionGranted(
                        this@SignUpProfileFragment,
                        context, permissionResult[i]
                    )
                ) {
                    deniedCount++
                }
            }
        }

        // Once nothing is pending, the flow continues to the chosen source whatever deniedCount
        // is; the camera path goes straight to openCamera without rechecking.
        if (pendingPermissions!!.size > 0) {
            requestPermissions(pendingPermissions!!)
        } else {
            if (isFromGallery(this@SignUpProfileFragment)) {
                openGallery()
            } else {
                retryOpenCamera(this@SignUpProfileFragment)
            }
        }
    }


    /**
     * Codes 2, 3 and 4 are handled alike. A granted first result re-runs the matching check so the
     * next missing permission is handled; otherwise the denied dialog appears.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        AppLog.debug("SignUpProTwoFragment", "Permission " + permissions + " Granted Result" + grantResults
        )
        when (requestCode) {
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fromGallery) {
                    checkGalleryPermission()
                } else {
                    checkCameraPermission()
                }
            } else {
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_marshmallow_permission_denied),
                    DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL
                )
            }
            3 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fromGallery) {
                    checkGalleryPermission()
                } else {
                    checkCameraPermission()
                }
            } else {
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_marshmallow_permission_denied),
                    DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL
                )
            }
            4 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fromGallery) {
                    checkGalleryPermission()
                } else {
                    checkCameraPermission()
                }
            } else {
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_marshmallow_permission_denied),
                    DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Left empty: confirming a dialog needs no action from this fragment.
     */
    override fun onConfirm() {}

    /**
     * Clears the activity and host references set in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        activity = null
        host = null
    }

    /**
     * Button 1 requests whatever is still missing, following the same order as the check methods.
     * Button 2 opens this app's system settings page so the user can grant permissions there.
     */
    override fun onAction(buttonId: Int) {

        when (buttonId) {
            1 -> try {
                val permissionHelper = activity?.let { PermissionHelper(it) }
                if (fromGallery) {
                    // For the gallery, if write storage is already held only read storage is
                    // requested; otherwise both storage permissions are requested.
                    if (permissionHelper != null && permissionHelper.hasWriteStoragePermission()) {
                        permissionHelper.requestReadStoragePermission(this@SignUpProfileFragment)
                    } else {
                        permissionHelper?.requestStoragePermissions(this@SignUpProfileFragment)
                    }
                } else {
                    if (permissionHelper != null && permissionHelper.hasCameraPermission()) {
                        if (permissionHelper.hasWriteStoragePermission()) {
                            // When camera and both storage permissions are already held, button 1
                            // does nothing.
                            if (!permissionHelper.hasReadStoragePermission()) {
                                permissionHelper.requestReadStoragePermission(this)
                            }
                        } else {
                            permissionHelper.requestStoragePermissions(this)
                        }
                    } else {
                        permissionHelper?.requestCameraAndStoragePermissions(this)
                    }
                }
            } catch (e: Exception) {
                AppLog.logException("SignUpProTwoFragment", e)
            }
            2 -> {
                try{
                    val permissionSettingIntent = Intent()

                    permissionSettingIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS

                    val appId = "com.zenrovel.mosaic"

                    val data = "package:$appId"

                    // The settings page is addressed by a "package:" URI built from the fixed id
                    // above, not from the context's package name.
                    permissionSettingIntent.data = Uri.parse(data)

                    startActivity(permissionSettingIntent)
                }
                catch (e: Exception){
                    AppLog.logException("SignUpProTwoFragment",e)
                }
            }

        }
    }

    /**
     * Hands TaskLauncher three steps: showing a progress dialog, posting the serialised request
     * and parsing the reply into profileResponse, and passing the result to handleSubmitResult.
     */
    private fun submitProfile(url: String, token: String?) {

        TaskLauncher.launchTask(
            lifecycleScope,
            onPreExecute = {
                val currentActivity = activity!!
                showProgressDialog(
                    currentActivity,
                    currentActivity.getString(R.string.progress_dialog_loading_message))
            },
            doInBackground = {

                val signUpObject = Gson().toJson(profileRequest, SignUpDetails::class.java)
                try {
                    // postJson returns a stream; wrapping it in use closes the reader once Gson
                    // has parsed the response.
                    val readerJSON = RequestSender.postJson(
                        url,
                       signUpObject,
                       token
                    )

                    profileResponse = InputStreamReader(readerJSON).use { Gson().fromJson(
                    it,
                    UpdateProfileDetailsResponse::class.java
                    ) }

                } catch (e: Exception) {
                    Log.e(
                        "SignUpProTwoFragment",
                        "Failed to parse JSON due to: $e"
                    )
                }
                profileResponse
            },
            onPostExecute = { result ->
                handleSubmitResult(this@SignUpProfileFragment, result)
            }
        )
    }

    /**
     * Reached through the VolleyHandler path: it re-enables Save, parses the response text as JSON
     * and applies the same success rules as the task path.
     */
    override fun onSuccess(response: Any?) {
        dismissProgressDialog()

        saveButton!!.isEnabled = true

        AppLog.debug("SignUpProTwoFragment", "Success Response $response")

        profileResponse = Gson().fromJson(response.toString(), UpdateProfileDetailsResponse::class.java)

        onProfileUpdated(profileResponse)
    }

    /**
     * Treats only success == 1 as a success. A null response gets the update-failed message, and
     * any other value, such as 0, gets the common error message.
     */
    private fun onProfileUpdated(response : UpdateProfileDetailsResponse?){

        val success = response?.success

        if(response == null || success==null || success != 1){
            if(response != null) {
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_error_common_error_message),
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
            else {
                showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    getString(R.string.reg_updation_response_error_message),
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
        }
        else{
            // On success, response.profileImage is stored as the login user's profile image, and the host
            // gets the submitted request only when profileRequest is set.
            SharedPrefDataSupplier(activity!!).setLoginUserProfileImg(response.profileImage)
            if (profileRequest != null) {
                host!!.onDetailsEntered(profileRequest!!)
            }
        }
    }

    /**
     * Builds the years from 1925 up to and including the current year, oldest first, which gives
     * currentYear − 1924 entries; the current text is passed so the list can mark it as selected.
     */
    private fun showYearDialog(){
        val yearList = ArrayList<String>()

        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)

        for (i in 1925..currentYear) {
            yearList.add(i.toString())
        }
        val dialogBundle = Bundle()
        dialogBundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        dialogBundle.putString("current_dialog_message","")
        dialogBundle.putString("current_dialog_header","")
        dialogBundle.putStringArrayList("array", yearList)
        dialogBundle.putString("selection", yearView!!.text.toString())
        showDialogFragment(dialogBundle, 10006)
    }

    /**
     * The fixed language names are shown, and the chosen string is sent in the request exactly as
     * written here.
     */
    private fun showLanguageDialog(){
        val list = ArrayList<String>()
        list.add("Chinese")
        list.add("Dutch")
        list.add("English (US)")
        list.add("French")
        list.add("German")
        list.add("Japanese")
        list.add("Spanish")
        val dialogBundle = Bundle()
        dialogBundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        dialogBundle.putString("current_dialog_message","")
        dialogBundle.putString("current_dialog_header","")
        dialogBundle.putStringArrayList("array", list)
        dialogBundle.putString("selection", languageView!!.text.toString())
        showDialogFragment(dialogBundle, 10004)
    }

    /**
     * The error dialog is shown only while the fragment is added, since getString needs an
     * attached context.
     */
    override fun onError(error: VolleyError?) {
        dismissProgressDialog()
        saveButton!!.isEnabled = true
        AppLog.error("SignUpProTwoFragment", error.toString())
        if (isAdded) {
            showErrorDialog(
                getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_common_error_message),
                DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    fun setDeniedCount(deniedCount: Int) {
        this.deniedCount = deniedCount
    }

    fun setPendingPermissions(pendingPermissions: ArrayList<String>?) {
        this.pendingPermissions = pendingPermissions
    }

    fun getPendingPermissions(): ArrayList<String>? {
        return pendingPermissions
    }

    fun getPermissions(): Array<String> {
        return permissions
    }

    /**
     * These helpers take the fragment explicitly; being inside the class, they can reach its
     * private members, such as saveButton and openCamera.
     */
    companion object {

        private fun retryOpenCamera(fragment: SignUpProfileFragment){
            fragment.openCamera()
        }

        /**
         * Re-enables Save first. A null response or a success value other than 1 shows an error,
         * whose text depends on whether the profileResponse field is set; otherwise the field is
         * passed to onProfileUpdated.
         */
        private fun handleSubmitResult(fragment: SignUpProfileFragment, response: UpdateProfileDetailsResponse?) {
            fragment.dismissProgressDialog()
            fragment.saveButton!!.isEnabled = true

            val success = response?.success
            val message: String?

            if(response == null || success==null || success != 1){
                // The message is chosen from the profileResponse field, not from the response
                // parameter; the two are the same object whenever doInBackground returned the
                // field.
                if(fragment.profileResponse != null) {
                    fragment.showErrorDialog(
                        fragment.getString(R.string.dialog_validation_error_header),
                        fragment.getString(R.string.dialog_error_common_error_message),
                        DialogType.DIALOG_VALIDATION_ERROR
                    )
                }
                else {
                    if(fragment.profileResponse!=null){
                        message = response?.message
                    }
                    else{
                        message= fragment.getString(R.string.reg_updation_response_error_message)
                    }
                    fragment.showErrorDialog(
                        fragment.getString(R.string.dialog_validation_error_header),
                        message,
                        DialogType.DIALOG_VALIDATION_ERROR
                    )
                }
            }
            else{
                // Passes the stored profileResponse, which is the same object doInBackground
                // returned.
                fragment.onProfileUpdated(fragment.profileResponse)
            }
        }

        private fun checkPermissionGranted(
            fragment: SignUpProfileFragment,
            context: Context?,
            permission: String): Boolean{
            // The context argument is passed along, but hasPermission checks against
            // requireContext().
            return fragment.hasPermission(context, permission)
        }

        private fun isFromGallery(fragment: SignUpProfileFragment): Boolean{
            return fragment.fromGallery
        }
    }

    private fun hasPermission(context: Context?, permission: String): Boolean {
        // requireContext throws IllegalStateException if the fragment is not attached when the
        // launcher result arrives.
        val status = ContextCompat.checkSelfPermission(requireContext(), permission)
        return (status == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Returns null for a null URI; otherwise it delegates to FilePathResolver with the application
     * context, and its result may also be null.
     */
    private fun resolveImagePath(uri: Uri?): String? {
        return if (uri == null) {
            null
        } else {
            FilePathResolver.INSTANCE.getPath(
                requireActivity().applicationContext,
                uri
            )
        }
    }
}
