/*
 * Drives a screen where the user picks or shoots an image and fills in surface, color, ink, tile
 * type, description, creator name and visibility, then posts the form as JSON. It adds a new tile,
 * or updates an existing one when the fragment's arguments carry an "edit_tile" object.
 * onViewCreated looks up the views, prefills them in edit mode and routes clicks to onClick, which
 * opens the spinner pickers, the image-source dialog or uploadTile. Results come back through
 * onActivityResult: codes 10050/10051/10052 deliver images, and every other code goes through
 * onDialogButtonClick into a text field or into the permission and camera flow. The chosen bitmap
 * is held through AppUtils.setBitmap/getBitmap, and apiType records which request is in flight so
 * onSuccess knows which model to parse the Volley reply into.
 */
package app.dralavia

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import app.adapters.AutoCompleteAdapter
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.UploadTileApi
import app.correction.ImageEditorFragment
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.ZenrovelApp
import com.zenrovel.mosaic.models.TileDetailsModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.UploadTileRequest
import com.zenrovel.mosaic.models.UploadTilesReponse
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.FilePathResolver
import com.zenrovel.mosaic.utilities.HashTagTokenizer
import com.zenrovel.mosaic.utilities.ImageFileUtils
import com.zenrovel.mosaic.utilities.KeyboardWatcher
import com.zenrovel.mosaic.utilities.NoopLogger
import com.zenrovel.mosaic.utilities.PermissionHelper
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import com.zenrovel.mosaic.widget.DelayAutoCompleteTextView
import b6.UpdateTileRequest
import app.listeners.ApiCallback
import w5.UploadTileListener
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Random
import java.util.ArrayList

/**
 * Upload tile screen, also used to edit an existing tile.
 */
class UploadTileFragment : ParentFragment(), View.OnClickListener, ApiCallback, HashTagTokenizer.TokenizerListener {

    private val cameraRequestCode: Int = 10003

    /**
     * Used as the blank header and message for the spinner dialogs and as the tag under which
     * every dialog fragment is added to the transaction.
     */
    private val emptyString: String = ""
    /**
     * Registered as a field initializer, so it exists before the fragment is created, as the
     * Activity Result API requires; requestPermissions() launches it and this callback decides
     * what happens next.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val results = ArrayList(result.keys)
        // Each callback starts from a fresh list and a zero count, so nothing from an earlier
        // round of requests carries over into this decision.
        missingPermissions = ArrayList<String>()
        retryCount = 0
        for (index in results.indices) {
            // A denied permission for which the system would still show a rationale is queued to
            // be asked again. A permission that is neither rationale-eligible nor granted is only
            // counted. A granted one fails the first test and passes hasPermission, so it lands in
            // neither.
            if (shouldShowRequestPermissionRationale(results[index])) {
                missingPermissions!!.add(results[index])
            } else if (!hasPermission(getActivity(), results[index])) {
                retryCount++
            }
        }
        // The outcomes are checked in order: re-request whatever can still be asked; else, if
        // anything was denied without a rationale, show the settings dialog; else everything is
        // granted and the chosen source opens. Example: CAMERA granted and READ_MEDIA_IMAGES
        // denied with a rationale gives missingPermissions=[READ_MEDIA_IMAGES], which is requested
        // again.
        if (missingPermissions != null && missingPermissions!!.size > 0) {
            requestPermissions(missingPermissions!!)
        } else if (retryCount > 0) {
            showPermissionRationale()
        } else if (fromGallery) {
            openDocumentPicker()
        } else {
            checkCameraFeature()
        }
    }

    /**
     * Filled from permissionCheck by uploadTile on every save: "PU" when checked, "MO" otherwise.
     */
    private var uploadPermission: String? = null
    /**
     * Filled from privateCheck by uploadTile on every save: "PV" when checked, "PB" otherwise.
     */
    private var privacyValue: String? = null
    private var creatorNameField: EditText? = null
    private var scrollView: ScrollView? = null
    /**
     * Shows privateDialogContainer while the soft keyboard is up and hides it when the keyboard
     * closes; see its listener in onViewCreated.
     */
    private var keyboardWatcher: KeyboardWatcher? = null
    /**
     * Set to the matching value just before each post and read back in onSuccess. While it is
     * UPLOAD_TILE_API_NONE, a success reply only dismisses the progress dialog.
     */
    private var apiType: UploadTileApi? = null
    /**
     * Holds the character reported by HashTagTokenizer through onTriggerChar and hands it back
     * through getTriggerChar; it starts as the NUL character.
     */
    private var lastChar: Char = '\u0000'
    private var prefs: SharedPrefDataSupplier? = null
    /**
     * Built once on first use by showPermissionRationale and reused after that, so repeated
     * denials show the same dialog instance.
     */
    private var permissionDialog: AlertDialog? = null
    /**
     * Rebuilt in every permission callback and exposed through the public getter and setter below.
     */
    private var missingPermissions: ArrayList<String>? = null
    /**
     * Number of permissions in the last callback that were neither granted nor eligible for a
     * rationale; a value above zero leads to the settings dialog.
     */
    private var retryCount = 0

    /**
     * Chosen once when the fragment is constructed. On API 33 and later the image permission is
     * READ_MEDIA_IMAGES; below that it is READ_EXTERNAL_STORAGE. CAMERA is in both arrays, and the
     * whole array is requested whether the user chose camera or gallery.
     */
    private var permissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
        )
    } else {
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )
    }

    /** Gets the missing permissions array list. */
    fun getMissingPermissions(): ArrayList<String>? {
        return missingPermissions
    }

    /** Gets the permissions array. */
    fun getPermissions(): Array<String> {
        return permissions
    }

    /** Sets the missing permissions array list. */
    fun setMissingPermissions(missingPermissions: ArrayList<String>?) {
        this.missingPermissions = missingPermissions
    }

    /** Sets the retry count. */
    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    /** Gets the retryCount. */
    fun getRetryCount(): Int {
        return retryCount
    }

    /** Checks whether the given permission is granted. */
    private fun hasPermission(context: Context?, permission: String?): Boolean {
        // The check runs against requireContext(), so it throws when the fragment is not attached,
        // and a null permission throws at the !! before the check is made.
        return ContextCompat.checkSelfPermission(
            requireContext(),
            permission!!
        ) == PackageManager.PERMISSION_GRANTED
    }

    /** Shows the rationale dialog explaining why the app needs camera/storage permissions. */
    private fun showPermissionRationale() {
        // The Ok button calls openAppSettings, which opens this app's system details page and then
        // dismisses the dialog.
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("Permission required")
        builder.setMessage("Camera and Gallery permissions are needed to use this functionality.")
        builder.setPositiveButton("Ok") { dialog: DialogInterface, which: Int ->
            openAppSettings(
                this,
                dialog,
                which
            )
        }
        if (permissionDialog == null) {
            permissionDialog = builder.create()
        }
        // The isShowing test keeps a second show() from being called while the dialog is already
        // on screen, for example when another denial arrives during the same visit.
        if (permissionDialog != null && !permissionDialog!!.isShowing) {
            permissionDialog!!.show()
        }
    }

    /** Opens the color picker */
    private fun showColorPicker() {
        val listener = this
        val colors = listener.resources.getStringArray(R.array.color_array)
        // All four pickers send CommonDialogFragment the same bundle shape: DIALOG_SPINNER_LIST,
        // blank header and message, the string array as options and the field's current text as
        // the preselected entry. Only the array, the field and the request code differ.
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        bundle.putString("current_dialog_message", listener.emptyString)
        bundle.putString("current_dialog_header", listener.emptyString)
        bundle.putStringArrayList("array", ArrayList(mutableListOf(*colors)))
        bundle.putString("selection", listener.colorText!!.text.toString())
        // onDialogButtonClick matches 10014 and writes the returned "value" extra into colorText.
        listener.openDialogFragment(bundle, 10014)
    }

    /** Opens the ink picker SPINNER_LIST dialog. */
    private fun showInkPicker() {
        val listener = this
        val inkColors = listener.resources.getStringArray(R.array.inkcolor_array)
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        bundle.putString("current_dialog_message", listener.emptyString)
        bundle.putString("current_dialog_header", listener.emptyString)
        bundle.putStringArrayList("array", ArrayList(mutableListOf(*inkColors)))
        bundle.putString("selection", listener.inkText!!.text.toString())
        // onDialogButtonClick matches 100016 and writes the returned "value" extra into inkText.
        listener.openDialogFragment(bundle, 100016)
    }

    /** Opens the surface picker */
    private fun showSurfacePicker() {
        val listener = this
        val surfaces = listener.resources.getStringArray(R.array.surface_array)
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        bundle.putString("current_dialog_message", listener.emptyString)
        bundle.putString("current_dialog_header", listener.emptyString)
        bundle.putStringArrayList("array", ArrayList(mutableListOf(*surfaces)))
        bundle.putString("selection", listener.surfaceText!!.text.toString())
        // onDialogButtonClick matches 100015 and writes the returned "value" extra into
        // surfaceText.
        listener.openDialogFragment(bundle, 100015)
    }

    /** Shows the Tile Type picker dialog that allows users to select the type of tile. */
    private fun showTileTypePicker() {
        val listener = this
        val tileTypes = listener.resources.getStringArray(R.array.tile_type_array)
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        bundle.putString("current_dialog_message", listener.emptyString)
        bundle.putString("current_dialog_header", listener.emptyString)
        bundle.putStringArrayList("array", ArrayList(mutableListOf(*tileTypes)))
        bundle.putString("selection", listener.tileTypeText!!.text.toString())
        // onDialogButtonClick matches 100017 and writes the returned "value" extra into
        // tileTypeText.
        listener.openDialogFragment(bundle, 100017)
    }

    /** Checks if string is not null and non-empty. */
    private fun isNotEmpty(str: String?): Boolean {
        // null and "" both count as empty, but a string of spaces counts as non-empty, so callers
        // trim first when they need that case treated as empty.
        return str != null && str.isNotEmpty()
    }

    /**
     * Handles intent result when request code is 10050 (gallery) or 10051 (document picker).
     */
    private fun handleImageResult(result: Intent?, requestCode: Int) {
        // A missing Intent or one with no data ends the method silently, and whatever bitmap
        // AppUtils already held stays in place.
        if (result == null || result.data == null) return
        var bitmap: Bitmap? = null
        try {
            val uri: Uri?
            if (requestCode == 10050) {
                // Gallery source: use the URI directly.
                uri = result.data
            } else {
                // Document-picker source: persist access before reading.
                uri = result.data
                // Document-picker URIs stay readable after this result only if persisted; only the
                // flags the picker granted are asked for. If the provider offered no persistable
                // grant this throws, the catch below logs it, and the image is dropped.
                activity!!.contentResolver.takePersistableUriPermission(
                    uri!!,
                    result.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
                )
            }

            // If the resolver cannot map the URI to a file path, the method returns with no
            // message to the user and no UI change.
            var filePath: String? = resolveFilePath(uri)
            if (filePath == null) return
            AppLog.info(TAG, "File Path ::::  $filePath")
            // Decode dimensions only (inJustDecodeBounds) to calculate appropriate sample size.
            val decodeOptions = BitmapFactory.Options()
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            decodeOptions.inJustDecodeBounds = true
            // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
            // and outHeight, which is why its return value is ignored here.
            BitmapFactory.decodeFile(filePath, decodeOptions)
            // The current screen size is the target passed to calculateInSampleSize when it
            // chooses how far to scale the image down.
            val display = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val screenSize = Point()
            (display.defaultDisplay).getSize(screenSize)
            val screenWidth = screenSize.x
            val screenHeight = screenSize.y
            decodeOptions.inSampleSize =
                ImageFileUtils.calculateInSampleSize(decodeOptions, screenWidth, screenHeight)
            // Only the width is compared. Any image narrower than ZenrovelApp.maxDimension is
            // decoded at full resolution whatever the screen size, so a tall, narrow image is
            // never sampled down.
            if (decodeOptions.outWidth < ZenrovelApp.getMaxDimension()) {
                decodeOptions.inSampleSize = 1
            }
            AppLog.debug(
                TAG,
                "Bitmap sample size" + decodeOptions.inSampleSize + ", Screen Width=" + screenWidth +
                        ", Screen height=" + screenHeight +
                        ",  ImageWidth=" + decodeOptions.outWidth + ",ImageHeigh=" + decodeOptions.outHeight
            )
            // The second pass decodes real pixels with the chosen inSampleSize. A null result,
            // such as from an unreadable file, ends the method before any view is changed.
            decodeOptions.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeFile(filePath, decodeOptions)
            if (bitmap == null) return
        } catch (e: Exception) {
            // Any failure, including the persist call above, is only logged, and the screen keeps
            // its previous state.
            AppLog.logException(TAG, e)
            return
        }
        // The view updates below run only after a successful decode. The close icon appears, the
        // bitmap is stored for uploadTile to check, the camera container replaces the form, the
        // host is told an image is selected, and the editor opens with
        // caller_fragment_camera=false.
        closeIcon!!.visibility = View.VISIBLE
        closeIcon!!.isEnabled = true
        AppUtils.setBitmap(bitmap)
        setPreviewVisible(true)
        listener!!.onImageSelected(true)
        postOpenCamera(false)
        // Raised so the close icon is drawn above the image view it overlaps.
        closeIcon!!.bringToFront()
    }

    /** Resolves the file system path from a content URI. */
    private fun resolveFilePath(uri: Uri?): String? {
        var filePath: String? = null
        if (uri != null) {
            // A null URI skips the resolver and yields null, which handleImageResult treats as "no
            // image".
            filePath = FilePathResolver.INSTANCE.getPath(requireActivity().applicationContext, uri)
        }

        return filePath
    }

    /**
     * Uploads a new tile, or sends the changes of the edited tile, to the server.
     */
    private fun uploadTile() {
        // Edit mode builds an UpdateTileRequest and is sent even without a new image. A new upload
        // builds an UploadTileRequest and is sent only when AppUtils.getBitmap() holds a bitmap.
        // The outer catch logs any failure without telling the user.
        try {
            // Built only in the new-tile branch. The edit branch fills the tileRequest field
            // instead, so after an edit save that request stays on the fragment.
            var mUserDate: UploadTileRequest? = null
            if (this.isEditMode) {
                // Every edit save starts from a fresh UpdateTileRequest, so values from an earlier
                // failed attempt are not reused.
                tileRequest = UpdateTileRequest()
                val tileId = editTile!!.tileId
                // A null tileId is not copied, so the request goes out without an id.
                if (tileId != null) tileRequest!!.setTileId(tileId)
                // These are the same codes that onViewCreated reads back from editTile, where "PU"
                // checks permissionCheck and "PV" checks privateCheck.
                uploadPermission = if (permissionCheck!!.isChecked) "PU" else "MO"
                privacyValue = if (privateCheck!!.isChecked) "PV" else "PB"
                // Without locale support the displayed labels are sent as they are. With it, each
                // non-empty label is mapped through getLocalizedItem against its string array, an
                // empty label is sent as "", and a null activity skips the lambda so null is sent.
                if (!AppUtils.isLocaleSupported()) {
                    // trim { it <= ' ' } strips spaces and every control character from both ends,
                    // such as tabs and newlines, before the value is sent.
                    tileRequest!!.setSurface(surfaceText!!.text.toString().trim { it <= ' ' })
                    tileRequest!!.setColor(colorText!!.text.toString().trim { it <= ' ' })
                    tileRequest!!.setInk(inkText!!.text.toString().trim { it <= ' ' })
                    tileRequest!!.setTileType(tileTypeText!!.text.toString().trim { it <= ' ' })
                } else {
                    tileRequest!!.setSurface(
                        if (!this.isNotEmpty(surfaceText!!.text.toString().trim { it <= ' ' })) surfaceText!!.text.toString().trim { it <= ' ' } else
                            this.activity?.let { currentActivity ->
                                AppUtils.getLocalizedItem(
                                    currentActivity,
                                    R.array.surface_array,
                                    surfaceText!!.text.toString().trim { it <= ' ' }
                                )
                            }
                    )
                    tileRequest!!.setColor(
                        if (!this.isNotEmpty(colorText!!.text.toString().trim { it <= ' ' })) colorText!!.text.toString().trim { it <= ' ' } else
                            this.activity?.let { currentActivity ->
                                AppUtils.getLocalizedItem(
                                    currentActivity,
                                    R.array.color_array,
                                    colorText!!.text.toString().trim { it <= ' ' }
                                )
                            }
                    )
                    tileRequest!!.setInk(
                        if (!this.isNotEmpty(inkText!!.text.toString().trim { it <= ' ' })) inkText!!.text.toString().trim { it <= ' ' } else
                            this.activity?.let { currentActivity ->
                                AppUtils.getLocalizedItem(
                                    currentActivity,
                                    R.array.inkcolor_array,
                                    inkText!!.text.toString().trim { it <= ' ' }
                                )
                            }
                    )
                    tileRequest!!.setTileType(
                        if (!this.isNotEmpty(tileTypeText!!.text.toString().trim { it <= ' ' })) tileTypeText!!.text.toString().trim { it <= ' ' } else
                            this.activity?.let { currentActivity ->
                                AppUtils.getLocalizedItem(
                                    currentActivity,
                                    R.array.tile_type_array,
                                    tileTypeText!!.text.toString().trim { it <= ' ' }
                                )
                            }
                    )
                }
                try {
                    // The description is URL-encoded as UTF-8, and onViewCreated decodes it when
                    // prefilling, so the two round-trip. Example: "red #tile" is sent as
                    // "red+%23tile". If encoding throws, the description stays unset and the save
                    // goes on.
                    val desc: String = URLEncoder.encode(
                        descriptionField!!.getText().toString().trim { it <= ' ' },
                        "UTF-8"
                    )
                    tileRequest!!.setDescription(desc)
                } catch (e: Exception) {
                    NoopLogger.log("Exception occured in description encoding " + e.message)
                    AppLog.logException(TAG, e)
                }
                // In the update request privacyValue goes into the permission type and
                // uploadPermission into the upload permission; the new-tile request below uses a
                // different pairing.
                tileRequest!!.setPermissionType(this.privacyValue)
                tileRequest!!.setUploadPermission(this.uploadPermission)
                tileRequest!!.setCreatorsName(creatorNameField!!.getText().toString().trim { it <= ' ' })
                // The session key is read from shared preferences at save time, so a login made
                // while this screen was open is picked up.
                tileRequest!!.setSessionKey(
                    SharedPrefDataSupplier(
                        this.activity!!
                    ).getLoginUserSessionKey()
                )
                // Coordinates are sent only when SharedPrefDataSupplier reports a location. Otherwise
                // both are empty strings.
                tileRequest!!.setLatitude(
                    if (SharedPrefDataSupplier(this.activity!!).getSettingsLocation()
                    ) SharedPrefDataSupplier(
                        this.activity!!
                    ).getLoginUserLat() else ""
                )
                tileRequest!!.setLongitude(
                    if (SharedPrefDataSupplier(this.activity!!).getSettingsLocation()
                    ) SharedPrefDataSupplier(
                        this.activity!!
                    ).getLoginUserLong() else ""
                )
            } else {
                // The tile name is "tilename" plus a value from 0 to 999, for example
                // "tilename417", so two uploads can get the same name.
                mUserDate = UploadTileRequest()
                mUserDate.setTileName("tilename" + this.randomNumber())
                // prefs is assigned in onViewCreated; calling this before then throws at the !!
                // and lands in the outer catch.
                mUserDate.setUserId(prefs!!.loginUserId)
                uploadPermission = if (permissionCheck!!.isChecked) "PU" else "MO"
                privacyValue = if (privateCheck!!.isChecked) "PV" else "PB"
                if (!AppUtils.isLocaleSupported()) {
                    mUserDate.setSurface(surfaceText!!.text.toString().trim { it <= ' ' })
                    mUserDate.setColor(colorText!!.text.toString().trim { it <= ' ' })
                    mUserDate.setInk(inkText!!.text.toString().trim { it <= ' ' })
                    mUserDate.setTileType(tileTypeText!!.text.toString().trim { it <= ' ' })
                } else {
                    mUserDate.setSurface(
                        if (!this.isNotEmpty(surfaceText!!.text.toString().trim { it <= ' ' })) surfaceText!!.text.toString().trim { it <= ' ' } else
                            this.activity?.let { currentActivity ->
                                AppUtils.getLocalizedItem(
                                    currentActivity,
                                    R.array.surface_array,
                                    surfaceText!!.text.toString().trim { it <= ' ' }
                                )
                            }
                    )
                    mUserDate.setColor(
                        if (!this.isNotEmpty(colorText!!.text.toString().trim { it <= ' ' })) colorText!!.text.toString().trim { it <= ' ' } else
                            this.activity?.let { currentActivity ->
                                AppUtils.getLocalizedItem(
                                    currentActivity,
                                    R.array.color_array,
                                    colorText!!.text.toString().trim { it <= ' ' }
                                )
                            }
                    )
                    mUserDate.setInk(
                        if (!this.isNotEmpty(inkText!!.text.toString().trim { it <= ' ' })) inkText!!.text.toString().trim { it <= ' ' } else
                            this.activity?.let { currentActivity ->
                                AppUtils.getLocalizedItem(
                                    currentActivity,
                                    R.array.inkcolor_array,
                                    inkText!!.text.toString().trim { it <= ' ' }
                                )
                            }
                    )
                    mUserDate.setTileType(
                        if (!this.isNotEmpty(tileTypeText!!.text.toString().trim { it <= ' ' })) tileTypeText!!.text.toString().trim { it <= ' ' } else
                            this.activity?.let { currentActivity ->
                                AppUtils.getLocalizedItem(
                                    currentActivity,
                                    R.array.tile_type_array,
                                    tileTypeText!!.text.toString().trim { it <= ' ' }
                                )
                            }
                    )
                }
                try {
                    val desc: String = URLEncoder.encode(
                        descriptionField!!.getText().toString().trim { it <= ' ' },
                        "UTF-8"
                    )
                    NoopLogger.log("Input Description:: " + desc)
                    mUserDate.setDescription(desc)
                } catch (e: Exception) {
                    NoopLogger.log("Exception occurred in description encoding 2" + e.message)
                    AppLog.logException(TAG, e)
                }
                // For a new tile privacyValue ("PV"/"PB") goes into the view mode and
                // uploadPermission ("PU"/"MO") into the permission type, which matches the
                // getViewMode and getPermissionType fields read in edit mode.
                mUserDate.setViewMode(this.privacyValue)
                mUserDate.setPermissionType(this.uploadPermission)
                mUserDate.setCreatorsName(creatorNameField!!.getText().toString().trim { it <= ' ' })
                mUserDate.setSessionKey(
                    SharedPrefDataSupplier(
                        this.activity!!
                    ).getLoginUserSessionKey()
                )
                mUserDate.setLatitude(
                    if (SharedPrefDataSupplier(this.activity!!).getSettingsLocation()
                    ) SharedPrefDataSupplier(
                        this.activity!!
                    ).getLoginUserLat() else ""
                )
                mUserDate.setLongitude(
                    if (SharedPrefDataSupplier(this.activity!!).getSettingsLocation()
                    ) SharedPrefDataSupplier(
                        this.activity!!
                    ).getLoginUserLong() else ""
                )
                NoopLogger.log("Input Creator name:: " + creatorNameField!!.getText().toString().trim { it <= ' ' })
                NoopLogger.log("" + prefs!!.loginUserId)
            }
            if (this.isEditMode) {
                NoopLogger.log("isEditTile 2")
                // apiType is set before the post so that onSuccess parses the reply as an
                // UploadTilesReponse and sends it to handleUpdateResponse.
                apiType = UploadTileApi.UPLOAD_TILE_API_UPDATE_TILE
                try {
                    // A progress dialog that fails to show is only logged, and the update request
                    // is still sent.
                    this.showProgressDialog(
                        this.activity, this.getString(R.string.progress_dialog_loading_message)
                    )
                } catch (e: Exception) {
                    NoopLogger.log("Exception occurred in progress dialog")
                    AppLog.logException(TAG, e)
                }
                try {
                    val request: String =
                        GsonBuilder().create().toJson(this.tileRequest, UpdateTileRequest::class.java)
                    // The update goes to the update endpoint under getApiUrl(). The session key
                    // must be non-null here, otherwise the !! throws and the inner catch logs it
                    // without sending.
                    apiClient!!.post(
                        ZenrovelApp.getApiUrl() + "tiles/updatetile", request,
                        SharedPrefDataSupplier(this.activity!!).getLoginUserSessionKey()!!
                    )
                } catch (e: Exception) {
                    NoopLogger.log("Exception occurred in webservice calling")
                    AppLog.logException(TAG, e)
                }
            } else {
                // A null bitmap gives null from ?. which is not equal to false, so a missing image
                // and a recycled one both reach the validation dialog. The JSON carries only form
                // fields; the bitmap is saved locally after a successful reply in
                // handleTileResponse.
                if (AppUtils.getBitmap()?.isRecycled == false) {
                    NoopLogger.log("Webservice call for Upload ")
                    // With this value onSuccess parses the reply as TileDetailsModel and passes it
                    // to handleTileResponse.
                    apiType = UploadTileApi.UPLOAD_TILE_API_NEW_TILE
                    this.showProgressDialog(
                        this.activity, this.getString(R.string.progress_dialog_loading_message)
                    )
                    val request: String =
                        GsonBuilder().create().toJson(mUserDate, UploadTileRequest::class.java)
                    NoopLogger.log("Webservice request:: " + request)
                    apiClient!!.post(
                        ZenrovelApp.getApiUrl() + "tiles/addtile", request,
                        SharedPrefDataSupplier(this.activity!!).getLoginUserSessionKey()
                    )
                } else {
                    NoopLogger.log("Image not selected")
                    this.showErrorDialog(
                        this.getString(R.string.dialog_validation_error_header),
                        this.getString(R.string.dialog_message_upload_tiles_select_tile),
                        DialogType.DIALOG_VALIDATION_ERROR
                    )
                }
            }
        } catch (e: Exception) {
            NoopLogger.log("Exception occurred " + e.message)
            // Anything that escapes the inner handlers, such as a null view or preference, is
            // logged without a message to the user, and the progress dialog may stay up if it had
            // already been shown.
            AppLog.logException(TAG, e)
        }
    }

    /** Sets up the toolbar icons and title for this screen. */
    private fun setupToolbar() {
        try {
            // Called from onViewCreated only after the setToolbar, setBackIcon and related setters
            // have run, because it reads those views back through the getters. A missing action
            // bar throws at the !!, and the remaining toolbar steps are skipped.
            this.getToolbar()?.visibility = View.VISIBLE
            val appCompatActivity = this.activity as AppCompatActivity?
            appCompatActivity!!.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            this.getBackIcon()?.visibility = View.GONE
            this.getMenuIcon()?.visibility = View.GONE
            this.getSearchIcon()?.visibility = View.GONE
            this.getContainerLayout()?.visibility = View.GONE
            this.getLogoIcon()?.visibility = View.VISIBLE
            this.getTitleText()?.visibility = View.VISIBLE
            this.getTitleText()?.text = this.getString(R.string.tv_tool_bar_zenrovel_upload_tile)
            this.getTitleText()?.setPadding(0, 0, 0, 0)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /** Generates a random number */
    private fun randomNumber(): Int {
        val random = Random()
        // nextInt(1000) returns 0 to 999 inclusive; a new Random is created on every call.
        return random.nextInt(1000)
    }

    /**
     * Handles the tile detail response from the server.
     */
    private fun handleTileResponse(dralaViaResponse: TileDetailsModel) {
        // Only a success value of exactly 1 counts. Any other value is just logged, so the user
        // gets no dialog and the progress dialog has already been dismissed by onSuccess.
        if (dralaViaResponse.getSuccess() == 1) {
            NoopLogger.log("Webservice response :success")
            val dralaVia: TilesRespModel? = dralaViaResponse.dralaVia
            val tileId = dralaVia?.tileId
            // The uploaded bitmap is written to a local file keyed by the new tile id. The path is
            // null when the fragment has no activity or the reply has no tile id, and it is only
            // used for logging.
            val localImagePath = getActivity()?.let { hostActivity ->
                if (tileId != null) {
                    AppUtils.saveBitmapToFile(hostActivity, tileId)
                }
            }
            NoopLogger.log(" tile id $tileId")
            NoopLogger.log(" uploadImageLocalPath $localImagePath")
            // The host receives the reply's tile model even when it is null.
            listener!!.onTileUpdated(dralaViaResponse.dralaVia)
        } else {
            NoopLogger.log("Webservice response :not success:message=" + dralaViaResponse.getMsg())
        }
    }

    /**
     * Handles PermissionSelection based on the selected dialog type.
     */
    private fun handlePermissionSelection(currentDialog: DialogType?) {
        // fromGallery records the chosen source for the permission callback and onAction. When
        // isBackEnabled() returns true the whole permission array is requested first and the
        // callback opens the source; otherwise the source opens at once. Any other dialog type
        // does nothing.
        if (currentDialog == DialogType.DIALOG_USER_SELECTION_FORM_CAMERA) {
            fromGallery = false
            if (this.isBackEnabled()) {
                val permissionsList = ArrayList<String>()
                permissionsList.addAll(permissions.toList())
                requestPermissions(permissionsList)
            } else {
                this.checkCameraFeature()
            }
        } else if (currentDialog == DialogType.DIALOG_USER_SELECTION_FROM_GALLERY) {
            fromGallery = true
            if (this.isBackEnabled()) {
                val permissionsList = ArrayList<String>()
                permissionsList.addAll(permissions.toList())
                requestPermissions(permissionsList)
            } else {
                this.openDocumentPicker()
            }
        }
    }

    /** Loads the image stored at [imageUri]. */
    private fun loadImageFromUri() {
        var bitmap: Bitmap? = null
        try {
            // Only the path part of imageUri is used as a file path, so the URI must name a file
            // on disk. A missing path returns early, and a null imageUri throws at the !! and is
            // logged by the catch.
            val filePath = imageUri!!.path ?: return
            AppLog.info(TAG, "File Path ::::  $filePath")
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            val display = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val size = Point()
            (display.defaultDisplay).getSize(size)
            val width = size.x
            val height = size.y
            // The sizing follows the same rules as handleImageResult: sample down for the screen,
            // but decode at full size when the width is under getMaxDimension().
            options.inSampleSize = ImageFileUtils.calculateInSampleSize(options, width, height)
            if (options.outWidth < ZenrovelApp.getMaxDimension()) {
                options.inSampleSize = 1
            }
            AppLog.debug(
                TAG,
                "Bitmap sample size" + options.inSampleSize + ", Screen Width=" + width +
                        ", Screen height=" + height +
                        ",  ImageWidth=" + options.outWidth + ",ImageHeigh=" + options.outHeight
            )
            options.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeFile(filePath, options)
            if (bitmap == null) return
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
            return
        }
        // The view updates are the same as in handleImageResult and run only after a successful
        // decode.
        closeIcon!!.visibility = View.VISIBLE
        closeIcon!!.isEnabled = true
        AppUtils.setBitmap(bitmap)
        setPreviewVisible(true)
        listener!!.onImageSelected(true)
        postOpenCamera(false)
        closeIcon!!.bringToFront()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // This reads the private activity field set in onAttach, not Fragment.getActivity();
            // when it is null the !! throws and the catch below skips the whole setup.
            val activity = activity!!

            // Views are looked up through the host activity's view hierarchy rather than through
            // the view passed in, so the inflated layout must already be attached to it.
            captureButton = activity.findViewById(R.id.iv_btn_capture)
            // The image is cleared first, so no stale drawable shows while Picasso loads the
            // placeholder.
            captureButton!!.setImageResource(0)
            Picasso.with(activity).load(R.drawable.tap_here).into(captureButton)

            descriptionField =
                activity.findViewById<DelayAutoCompleteTextView>(R.id.et_update_tiles_desc)
            surfaceText = activity.findViewById(R.id.tv_surface)
            colorText = activity.findViewById(R.id.tv_color)
            inkText = activity.findViewById(R.id.tv_ink)
            tileTypeText = activity.findViewById(R.id.tv_tile_type)
            captureHintText = activity.findViewById(R.id.tv_capture_hint)
            val customFont = Typeface.createFromAsset(activity.assets, "fonts/chalkboard.ttf")
            captureHintText!!.typeface = customFont
            prefs = SharedPrefDataSupplier(activity)
            iamCreatedCheck = activity.findViewById(R.id.cb_iam_created)
            permissionCheck = activity.findViewById(R.id.cb_permission_to_upload)
            privateCheck = activity.findViewById(R.id.cb_make_private)
            scrollView = activity.findViewById(R.id.sv_uploadtiles)
            privateDialogContainer = activity.findViewById(R.id.rl_make_private_dialog_container)
            surfaceContainer = activity.findViewById(R.id.rl_sp_surface)
            colorContainer = activity.findViewById(R.id.rl_sp_color)
            inkContainer = activity.findViewById(R.id.rl_sp_ink)
            tileTypeContainer = activity.findViewById(R.id.rl_sp_tile_type)
            creatorNameField = activity.findViewById(R.id.et_user_name_updated)
            // These setters hand ParentFragment the toolbar views, and they must run before
            // setupToolbar, which reads them back.
            this.setToolbar(activity.findViewById(R.id.tb_tool_bar))
            this.setTitleText(activity.findViewById(R.id.tv_tool_bar_header_name))
            this.setLogoIcon(activity.findViewById(R.id.iv_tool_bah_home_icon))
            this.setBackIcon(activity.findViewById(R.id.iv_tool_bar_search_icon))
            this.setMenuIcon(activity.findViewById(R.id.iv_tool_bar_camera_icon))
            this.setSubtitleText(activity.findViewById(R.id.tv_tool_bar_save))
            this.setSearchIcon(activity.findViewById(R.id.iv_tool_bah_back_icon))
            this.setContainerLayout(activity.findViewById(R.id.ll_tool_bar_back_container))
            this.setupToolbar()
            userActionContainer = activity.findViewById(R.id.rl_user_action_container)
            cameraContainer = activity.findViewById(R.id.rl_camera_container)
            layoutContainer = activity.findViewById(R.id.rl_layout_container)
            closeIcon = activity.findViewById(R.id.iv_upload_tile_close_icon)
            // After setupToolbar the subtitle text is turned into the done button; its click
            // reaches onClick as R.id.tv_tool_bar_save.
            this.getSubtitleText()?.text = this.getString(R.string.tv_crop_camera_done_button)
            this.getSubtitleText()?.visibility = View.VISIBLE
            this.getMenuIcon()?.visibility = View.GONE
            this.getBackIcon()?.visibility = View.GONE
            apiType = UploadTileApi.UPLOAD_TILE_API_NONE
            // The adapter supplies the description suggestions. HashTagTokenizer reports trigger
            // characters back to this fragment, and threshold 1 asks for suggestions after a
            // single typed character.
            val adapter = AutoCompleteAdapter((this.requireActivity()))
            descriptionField!!.setAdapter(adapter)
            descriptionField!!.setTokenizer(HashTagTokenizer(this))
            adapter.setSearchState(this)
            descriptionField!!.setLoadingIndicator(activity.findViewById<ProgressBar>(R.id.pb_loading_indicator))
            descriptionField!!.threshold = 1
            descriptionField!!.setRawInputType(
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                        InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            )
            // Any arguments bundle switches the screen into edit mode. The bundle must then hold a
            // WaterFlowRespModel under "edit_tile"; otherwise the cast throws and the catch below
            // skips the rest of setup, including click wiring.
            val args = arguments
            if (args != null) {
                isEditMode = true
                this.getTitleText()?.text = this.getString(R.string.tv_tool_bar_zenrovel_edit_tile)
                captureHintText!!.visibility = View.GONE
                val tileToEdit: WaterFlowRespModel =
                    args.getSerializable("edit_tile") as WaterFlowRespModel

                editTile = tileToEdit
                // The stored image is shown through Picasso with corner radius 30. AppUtils'
                // bitmap is not set here, and edits are sent whether or not a new image was
                // picked.
                if (editTile!!.getMediumPath() != null) {
                    Picasso.with(activity).load(editTile!!.getMediumPath()).placeholder(R.drawable.tap_here)
                        .transform(RoundedCornersTransformation(30, 0)).into(captureButton)
                }
                if (this.isNotEmpty(editTile!!.getDescription())) {
                    // The stored description is URL-decoded before display, for example
                    // "red+%23tile" becomes "red #tile", which undoes the encoding that uploadTile
                    // applies.
                    val decodedDescription: String = URLDecoder.decode(
                        editTile!!.getDescription(),
                        "UTF-8"
                    )
                    descriptionField!!.setText(decodedDescription)
                }
                if (this.isNotEmpty(editTile!!.getSurface())) {
                    // Server values are shown as localized labels, the reverse of the
                    // getLocalizedItem mapping used when saving.
                    val surface =
                        if (!AppUtils.isLocaleSupported()) editTile!!.getSurface() else AppUtils.translateItem(
                            activity, R.array.surface_array, editTile!!.getSurface()
                        )
                    surfaceText!!.text = surface
                }
                if (this.isNotEmpty(editTile!!.getColor())) {
                    val color =
                        if (!AppUtils.isLocaleSupported()) editTile!!.getColor() else AppUtils.translateItem(
                            this.activity!!,
                            R.array.color_array, editTile!!.getColor()
                        )
                    colorText!!.text = color
                }
                if (this.isNotEmpty(editTile!!.getInk())) {
                    val ink =
                        if (!AppUtils.isLocaleSupported()) editTile!!.getInk() else AppUtils.translateItem(
                            this.activity!!,
                            R.array.inkcolor_array, editTile!!.getInk()
                        )
                    inkText!!.text = ink
                }
                if (this.isNotEmpty(editTile!!.getTileType())) {
                    val tileType =
                        if (!AppUtils.isLocaleSupported()) editTile!!.getTileType() else AppUtils.translateItem(
                            this.activity!!,
                            R.array.tile_type_array, editTile!!.getTileType()
                        )
                    tileTypeText!!.text = tileType
                }
                // View mode is compared to "PV" ignoring case; any other non-empty value leaves
                // privateCheck unchecked.
                if (this.isNotEmpty(editTile!!.getViewMode())) {
                    privateCheck!!.isChecked =
                        (editTile!!.getViewMode().equals("PV", ignoreCase = true))
                }
                // Permission type is compared to "PU" with exact case. Any other non-empty value
                // checks the creator box instead, so the two boxes are always set opposite.
                // toggleCreatorMode is not run in this branch, so the saved creator name is kept.
                if (this.isNotEmpty(editTile!!.getPermissionType())) {
                    if (editTile!!.getPermissionType() == "PU") {
                        permissionCheck!!.isChecked = true
                        iamCreatedCheck!!.isChecked = false
                    } else {
                        permissionCheck!!.isChecked = false
                        iamCreatedCheck!!.isChecked = true
                    }
                }
                if (this.isNotEmpty(editTile!!.getCreatorsName())) {
                    creatorNameField!!.setText(editTile!!.getCreatorsName())
                }
            } else {
                this.getTitleText()?.text = this.getString(R.string.tv_tool_bar_zenrovel_upload_tile)
                // For a new tile, toggleCreatorMode applies the creator checkbox's starting state
                // to permissionCheck and the name field.
                this.toggleCreatorMode()
            }
            val inputManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Both callbacks post to the main looper, so the visibility changes happen on the UI
            // thread whatever thread the watcher reports from.
            keyboardWatcher = KeyboardWatcher(userActionContainer!!, inputManager)
            keyboardWatcher!!.setListener(object : KeyboardWatcher.KeyboardListener {
                override fun onKeyboardShown() {
                    Handler(Looper.getMainLooper()).post({
                        privateDialogContainer!!.visibility = View.VISIBLE
                    })
                }

                override fun onKeyboardHidden() {
                    Handler(Looper.getMainLooper()).post({
                        privateDialogContainer!!.visibility = View.GONE
                    })
                }
            })
            // The handler reports back through this fragment's ApiCallback methods, onSuccess and
            // onError.
            apiClient = VolleyHandler(activity, this)
            captureButton!!.setOnClickListener(this)
            surfaceText!!.setOnClickListener(this)
            colorText!!.setOnClickListener(this)
            inkText!!.setOnClickListener(this)
            tileTypeText!!.setOnClickListener(this)
            surfaceContainer!!.setOnClickListener(this)
            colorContainer!!.setOnClickListener(this)
            inkContainer!!.setOnClickListener(this)
            tileTypeContainer!!.setOnClickListener(this)
            iamCreatedCheck!!.setOnClickListener(this)
            permissionCheck!!.setOnClickListener(this)
            privateCheck!!.setOnClickListener(this)
            this.getSubtitleText()?.setOnClickListener(this)
            closeIcon!!.setOnClickListener(this)
            // The screen starts on the form with the camera container hidden, and the host is told
            // that no image is selected.
            this.setPreviewVisible(false)
            listener!!.onImageSelected(false)
            // The tips dialog appears only on the first visit and never in edit mode, but the flag
            // is cleared either way, so a first visit in edit mode uses up the tips.
            showTips = SharedPrefDataSupplier(activity).getUploadTileFirstTime()
            if (showTips && !isEditMode) {
                this.showErrorDialog(
                    getString(R.string.dialog_validation_error_header),
                    "",
                    DialogType.DIALOG_USER_TIPS
                )
            }
            SharedPrefDataSupplier(activity).setUploadTileFirstTime(false)
            this.applyFieldPadding()
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }

        // Runs in its own try, so a failure during setup above still lets the parent finish its
        // own work.
        try {
            super.onViewCreated(view, savedInstanceState)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /** Applies uniform padding to the description and creator name fields. */
    private fun applyFieldPadding() {
        // The dimension is converted to pixels and truncated to an Int, then used for all four
        // sides of both fields.
        val paddingPx = resources.getDimension(R.dimen.et_common_left_padding).toInt()
        descriptionField!!.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
        creatorNameField!!.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
    }

    /** Updates the preview image view with the current captured or selected image. */
    private fun updatePreviewImage() {
        // Called after the editor returns through request code 100018. It shows the stored bitmap
        // if there is one; otherwise it restores the placeholder with corner radius 30 and shows
        // the capture hint.
        val bitmap = AppUtils.getBitmap()
        if (bitmap != null) {
            closeIcon!!.visibility = View.VISIBLE
            closeIcon!!.isEnabled = true
            captureButton!!.setImageBitmap(bitmap)
            closeIcon!!.bringToFront()
            captureHintText!!.visibility = View.GONE
        } else {
            closeIcon!!.visibility = View.GONE
            closeIcon!!.isEnabled = false
            Picasso.with(activity).load(R.drawable.tap_here)
                .transform(RoundedCornersTransformation(30, 0)).into(captureButton)
            captureHintText!!.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without attaching it to the container; the fragment manager adds
        // it.
        return inflater.inflate(R.layout.fragment_upload_tile, container, false)
    }

    /**
     * Handles click events for upload tile UI components.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // Choosing an image is possible only for a new tile. The selection dialog returns
            // under code 10001, and that result reaches handlePermissionSelection.
            R.id.iv_btn_capture -> if (!this.isEditMode) this.showDialog(
                emptyString,
                emptyString,
                DialogType.DIALOG_UPLOAD_PICTURE_SELECTION
            )
            // Clearing works only for a new tile. A bitmap that has not been recycled is recycled
            // and removed from AppUtils, and the placeholder comes back with corner radius 10.
            R.id.iv_upload_tile_close_icon -> if (!this.isEditMode) {
                captureButton!!.setImageDrawable(null)
                val bitmap = AppUtils.getBitmap()
                if (bitmap != null) {
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                        AppUtils.setBitmap(null)
                    }
                }
                Picasso.with(activity).load(R.drawable.tap_here)
                    .transform(RoundedCornersTransformation(10, 0)).into(captureButton)
                closeIcon!!.visibility = View.GONE
                captureHintText!!.visibility = View.VISIBLE
            }
            R.id.cb_iam_created -> this.toggleCreatorMode()
            // The permission box drives the creator box to the opposite state, and
            // toggleCreatorMode then sets the permission box back from it. After either checkbox
            // click the two boxes end up opposite. Example: checking the permission box unchecks
            // the creator box, then the name field is cleared and enabled.
            R.id.cb_permission_to_upload -> {
                if (permissionCheck!!.isChecked) {
                    iamCreatedCheck!!.isChecked = false
                } else {
                    iamCreatedCheck!!.isChecked = true
                }
                this.toggleCreatorMode()
            }
            R.id.tv_tool_bar_save -> {
                // The fade plays on every press, even when there is no network.
                this.animateSaveButton()
                if (this.isNetworkAvailable(activity)) {
                    this.uploadTile()
                } else {
                    this.showErrorDialog(emptyString, emptyString, DialogType.DIALOG_NETWORK_ERROR)
                }
            }
            // The label and its surrounding row both open the same picker, so a tap anywhere on
            // the row works.
            R.id.tv_surface, R.id.rl_sp_surface -> this.showSurfacePicker()
            R.id.tv_color, R.id.rl_sp_color -> this.showColorPicker()
            R.id.tv_ink, R.id.rl_sp_ink -> this.showInkPicker()
            R.id.tv_tile_type, R.id.rl_sp_tile_type -> this.showTileTypePicker()
        }
    }

    /** Updates the upload permission checkbox and the creator name field from the "I am the creator" checkbox. */
    private fun toggleCreatorMode() {
        // As creator, the name comes from getLoginUserMosaicName() and the field is locked.
        // Otherwise the field is cleared and editable.
        if (iamCreatedCheck!!.isChecked) {
            // Being the creator forces the permission box off; the else branch forces it on. The
            // two boxes are never left in the same state.
            permissionCheck!!.isChecked = false
            val creatorName =
                SharedPrefDataSupplier(this.requireActivity()).getLoginUserMosaicName()
            creatorNameField!!.setText(creatorName)
            creatorNameField!!.isEnabled = false
        } else {
            permissionCheck!!.isChecked = true
            creatorNameField!!.isEnabled = true
            creatorNameField!!.setText("")
        }
    }

    /** Shows a [CommonDialogFragment] with this fragment as its target. */
    private fun openDialogFragment(bundle: Bundle?, requestCode: Int) {
        val dialogFrag = CommonDialogFragment()
        // The target fragment and request code are how CommonDialogFragment's result returns to
        // onActivityResult here, and then to onDialogButtonClick. commit() is asynchronous, so the
        // dialog appears after the current callback returns.
        dialogFrag.setTargetFragment(this, requestCode)
        dialogFrag.setArguments(bundle)
        val transaction = this.parentFragmentManager.beginTransaction()
        transaction.add(dialogFrag, emptyString)
        transaction.commit()
    }

    protected fun showDialog(
        headerText: String?,
        messageText: String?,
        dialogType: DialogType?
    ) {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", dialogType)
        bundle.putString("current_dialog_message", messageText)
        bundle.putString("current_dialog_header", headerText)
        val dialogFrag = CommonDialogFragment()
        // Every dialog opened this way answers under 10001, so onDialogButtonClick passes its
        // reply to handlePermissionSelection whatever the dialog type.
        dialogFrag.setTargetFragment(this, 10001)
        dialogFrag.setArguments(bundle)
        val transaction = this.parentFragmentManager.beginTransaction()
        transaction.add(dialogFrag, emptyString)
        transaction.commit()
    }

    /** Passes the edit mode on to the host listener. */
    override fun onConfirm() {
        // The host gets the edit-mode flag so it can tell a closed edit from a closed upload.
        listener!!.onBackPressed(isEditMode)
    }

    protected fun postOpenCamera(isRetryCheck: Boolean) {
        val `this` = this
        // Handler() binds to the calling thread's looper, so the editor transaction runs after the
        // current callback has finished rather than inside it.
        val handler = Handler()
        // isRetryCheck becomes the editor's caller_fragment_camera argument: checkCameraFeature
        // passes true, and the image-pick paths pass false.
        handler.post({ openCameraFragment(isRetryCheck, `this`) })
    }

    /** Animates the save button with a fade-in effect when pressed. */
    private fun animateSaveButton() {
        try {
            // Fades the button from transparent to opaque over 50 ms after a 20 ms delay.
            val anim: Animation = AlphaAnimation(0.0f, 1.0f)
            anim.duration = 50
            anim.startOffset = 20
            this.getSubtitleText()?.startAnimation(anim)
            NoopLogger.log("saveBtnHoverAnimation()")
        } catch (e: Exception) {
        }
    }

    /**
     * Handles dialog button callbacks based on the request code.
     */
    private fun onDialogButtonClick(data: Intent?, requestCode: Int) {
        // The only caller already checks data for null, so this guard covers direct calls.
        if (data == null) return
        val extras = data.extras
        when (requestCode) {
            // Extras must be present for every code handled here, or the !! throws.
            10001 -> this.handlePermissionSelection(extras!!.getSerializable("current_dialog_enum") as DialogType?)
            10014 -> colorText!!.text = extras!!.getString("value")
            100016 -> inkText!!.text = extras!!.getString("value")
            100015 -> surfaceText!!.text = extras!!.getString("value")
            // The image editor replies under 100018. The screen returns to the form, the host is
            // told no image is being edited, and the preview is redrawn from whatever AppUtils now
            // holds.
            100018 -> {
                setPreviewVisible(false)
                listener!!.onImageSelected(false)
                this.updatePreviewImage()
            }

            100017 -> tileTypeText!!.text = extras!!.getString("value")
            else -> {}
        }
    }

    /**
     * Controls visibility between camera/crop view and normal layout view.
     */
    private fun setPreviewVisible(show: Boolean) {
        // Exactly one of the two containers is visible after each call.
        if (show) {
            cameraContainer!!.visibility = View.VISIBLE
            layoutContainer!!.visibility = View.GONE
        } else {
            cameraContainer!!.visibility = View.GONE
            layoutContainer!!.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the camera screen if the device has a camera, else shows an error dialog.
     */
    private fun checkCameraFeature() {
        try {
            // FEATURE_CAMERA is the back-facing camera; a device without it gets the
            // missing-camera dialog instead of the editor.
            if ((activity)!!.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                this.setPreviewVisible(true)
                listener!!.onImageSelected(true)
                // Passing true opens the editor with caller_fragment_camera set, which is the
                // camera capture case.
                this.postOpenCamera(true)
            } else {
                this.showErrorDialog(
                    this.getString(R.string.dialog_message_herader_camera_missing),
                    this.getString(R.string.dialog_message_camrea_missing),
                    DialogType.DIALOG_VALIDATION_ERROR
                )
            }
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    /**
     * Handles responses for edit tile operations.
     */
    private fun handleUpdateResponse(response: UploadTilesReponse) {
        // The success text depends on edit mode. On failure in edit mode the upload error string
        // is shown whatever the reply's message is, including "tileid_req".
        if ((response.getSuccess() == 1)) {
            if (this.isEditMode) {
                this.showErrorDialog(
                    this.getString(R.string.dialog_validation_error_header),
                    this.getString(R.string.dialog_message_edit_tiles_success),
                    DialogType.DIALOG_USER_ACTION_RESPONSE
                )
            } else {
                this.showErrorDialog(
                    this.getString(R.string.dialog_validation_error_header),
                    this.getString(R.string.dialog_message_upload_tiles_success),
                    DialogType.DIALOG_USER_ACTION_RESPONSE
                )
            }
        } else if (response.getSuccess() != 1) {
            val errorMessage = if (isEditMode) {
                if ((response.getMessage().equals("tileid_req"))) this.getString(R.string.dialog_message_upload_tiles_error) else this.getString(
                    R.string.dialog_message_upload_tiles_error
                )
            } else {
                this.getString(R.string.dialog_message_upload_tiles_select_tile)
            }
            this.showErrorDialog(
                this.getString(R.string.dialog_validation_error_header),
                errorMessage,
                DialogType.DIALOG_VALIDATION_ERROR
            )
        }
    }

    /**
     * Requests the missing permissions again, or opens the app settings screen.
     */
    override fun onAction(type: Int) {
        // Type 1 asks again through PermissionHelper. For the gallery, holding write-storage
        // access requests storage permissions, otherwise read access is requested. For the camera
        // with camera access granted, a missing write permission requests read access, and write
        // without read requests storage. Without camera access, camera and storage are requested
        // together.
        if (type == 1) {
            try {
                val permissionHelper: PermissionHelper? =
                    if (activity != null) PermissionHelper(activity!!) else null

                if (fromGallery) {
                    if (permissionHelper != null && permissionHelper.hasWriteStoragePermission()) {
                        permissionHelper.requestStoragePermissions(this)
                    } else if (permissionHelper != null) {
                        permissionHelper.requestReadStoragePermission(this)
                    }
                } else if (permissionHelper != null && permissionHelper.hasCameraPermission()) {
                    if (permissionHelper.hasWriteStoragePermission()) {
                        if (!permissionHelper.hasReadStoragePermission()) {
                            permissionHelper.requestStoragePermissions(this)
                        }
                    } else {
                        permissionHelper.requestReadStoragePermission(this)
                    }
                } else if (permissionHelper != null) {
                    permissionHelper.requestCameraAndStoragePermissions(this)
                }
            } catch (e: Exception) {
                AppLog.logException(TAG, e)
            }
        } else if (type == 2) {
            try {
                // Type 2 opens the system app-details page for a fixed package URI, while
                // openAppSettings builds the URI from the running package name.
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.setData(Uri.parse("package:com.zenrovel.mosaic"))
                startActivity(intent)
            } catch (e: Exception) {
                AppLog.logException(TAG, e)
            }
        }
    }

    fun requestPermissions(permissionsList: ArrayList<String>) {
        // Every slot is filled with "" before the list is copied in, so requireNoNulls() cannot
        // throw. Example: a list of two permissions gives an array of two, and both slots are
        // overwritten.
        val permissionArray: Array<String?> = arrayOfNulls(permissionsList.size)
        for (index in permissionArray.indices) {
            permissionArray[index] = ""
        }
        for (i in permissionsList.indices) {
            permissionArray[i] = permissionsList[i]
        }
        // An empty list shows the settings rationale dialog instead of launching a request with
        // nothing in it.
        if (permissionArray.size > 0) {
            AppLog.debug("MainActivity", "Requesting permission")
            permissionLauncher.launch(permissionArray.requireNoNulls())
        } else {
            this.showPermissionRationale()
        }
    }

    override fun getTriggerChar(): Char = this.lastChar

    override fun onTriggerChar(triggerChar: Char) {
        this.lastChar = triggerChar
    }

    override fun onSuccess(response: Any?) {
        AppLog.info(TAG, "onSuccessData$response")
        NoopLogger.log("Webservice success ::$apiType")
        // The progress dialog is dismissed before parsing, so a failed parse still clears the
        // spinner.
        this.dismissProgressDialog()
        val gson: Gson = GsonBuilder().create()
        if (this.apiType == UploadTileApi.UPLOAD_TILE_API_UPDATE_TILE) {
            val updateTileResponse: UploadTilesReponse?
            updateTileResponse = gson.fromJson(response.toString(), UploadTilesReponse::class.java)
            if (response != null) {
                this.handleUpdateResponse(updateTileResponse!!)
            }
        } else if (this.apiType == UploadTileApi.UPLOAD_TILE_API_NEW_TILE) {
            val uploadTileResponse: TileDetailsModel?
            NoopLogger.log("Webservice response :Upload tile ::$response")
            // A reply that parses to null is skipped, leaving the screen with no message.
            uploadTileResponse = gson.fromJson(response.toString(), TileDetailsModel::class.java)
            if (uploadTileResponse != null) {
                this.handleTileResponse(uploadTileResponse)
            }
        }
    }

    /** Opens the document picker to choose an image. */
    fun openDocumentPicker() {
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.setType("image/*")
            startActivityForResult(intent, 10051)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

    override fun onError(error: VolleyError?) {
        // Every network error gets the same upload-error dialog, whether it came from an update or
        // a new tile.
        AppLog.info(TAG, "onErrorData$error")
        this.dismissProgressDialog()
        this.showErrorDialog(
            this.getString(R.string.dialog_app_name_header),
            getResources().getString(R.string.dialog_message_upload_tiles_error),
            DialogType.DIALOG_VALIDATION_ERROR
        )
    }

    override fun onDismiss() {
        // Hides the description field's loading indicator when the autocomplete dropdown closes.
        descriptionField!!.hideLoadingIndicator()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are dropped here, including dialogs closed without a choice and editor
        // sessions that were not confirmed.
        if (resultCode != Activity.RESULT_OK) return
        // Image request codes are checked before dialog routing, so they never reach
        // onDialogButtonClick.
        if (requestCode == 10050 || requestCode == 10051) {
            // Image picked from the gallery or the document picker.
            this.handleImageResult(data, requestCode)
            return
        }
        if (requestCode == 10052) {
            this.loadImageFromUri()
            return
        }
        // A dialog reply without an Intent carries no value, so it is ignored.
        if (data == null) return
        this.onDialogButtonClick(data, requestCode)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement UploadTileListener, or this cast throws. Bare
        // `activity` references in this class read the private field assigned on the next line,
        // not Fragment.getActivity().
        this.listener = context as UploadTileListener?
        this.activity = context as Activity?
    }

    override fun onDetach() {
        super.onDetach()
        // Both references are cleared, so any later callback that uses them with !! throws, and
        // most callers catch and log that.
        this.activity = null
        listener = null
        // The editor's target is cleared so that it does not return results to this fragment after
        // it is detached.
        if (this.imageEditorFragment != null) {
            this.imageEditorFragment!!.setTargetFragment(null, -1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var captureButton: ImageView? = null
    private var descriptionField: DelayAutoCompleteTextView? = null
    private var surfaceText: TextView? = null
    private var colorText: TextView? = null
    private var inkText: TextView? = null
    private var tileTypeText: TextView? = null
    private var captureHintText: TextView? = null
    private var iamCreatedCheck: CheckBox? = null
    private var permissionCheck: CheckBox? = null
    private var privateCheck: CheckBox? = null
    private var surfaceContainer: RelativeLayout? = null
    private var colorContainer: RelativeLayout? = null
    private var inkContainer: RelativeLayout? = null
    private var tileTypeContainer: RelativeLayout? = null
    private var cameraContainer: RelativeLayout? = null
    private var apiClient: VolleyHandler? = null
    /**
     * Rebuilt on every edit save in uploadTile and serialized from there as the update request.
     */
    private var tileRequest: UpdateTileRequest? = null
    /**
     * True only on the first visit to this screen, as read from shared preferences in
     * onViewCreated.
     */
    private var showTips = false
    private var listener: UploadTileListener? = null
    private var privateDialogContainer: RelativeLayout? = null
    private var layoutContainer: RelativeLayout? = null
    private var userActionContainer: RelativeLayout? = null
    /**
     * The tile passed in under "edit_tile". It is read only in edit mode, for the prefill and for
     * the tile id sent with the update.
     */
    private var editTile: WaterFlowRespModel? = null
    /**
     * Set to true when arguments are present and never reset. It blocks image changes in onClick
     * and selects the update request in uploadTile.
     */
    private var isEditMode = false
    private var closeIcon: ImageView? = null
    /**
     * Set by handlePermissionSelection and read by the permission callback and onAction to decide
     * between the document picker and the camera.
     */
    private var fromGallery = false
    /**
     * Read by loadImageFromUri when a result arrives under request code 10052.
     */
    private var imageUri: Uri? = null
    /**
     * Created anew by every openCameraFragment call; onDetach uses it to clear the editor's
     * target.
     */
    private var imageEditorFragment: ImageEditorFragment? = null
    private var activity: Activity? = null

    companion object {
        /**
         * Used as the log tag and as the caller_fragment_name value passed to the image editor.
         */
        private const val TAG = "UploadTileFragment"

        /** Opens app settings for the user to manually grant permissions. */
        private fun openAppSettings(fragment: UploadTileFragment, dialog: DialogInterface, which: Int) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package scheme with the running package name opens this app's system details
            // page, where the user can grant permissions by hand.
            intent.setData(Uri.fromParts("package", (fragment.requireActivity()).packageName, null as String?))
            fragment.requireContext().startActivity(intent)
            dialog.dismiss()
        }

        /** Opens the image editor fragment in the camera container. */
        private fun openCameraFragment(cameraCaller: Boolean, fragment: UploadTileFragment) {
            // Each call builds a new editor and replaces whatever the camera container held. It
            // shows the camera container, and the editor reports back under 100018, which returns
            // the screen to the form.
            val bundle = Bundle()
            bundle.putBoolean("caller_fragment_camera", cameraCaller)
            bundle.putString("caller_fragment_name", TAG)
            val fragmentTransaction: FragmentTransaction
            fragment.imageEditorFragment = ImageEditorFragment()
            fragment.imageEditorFragment!!.setArguments(bundle)
            fragment.cameraContainer!!.visibility = View.VISIBLE
            fragment.layoutContainer!!.visibility = View.GONE
            fragment.imageEditorFragment!!.setTargetFragment(fragment, 100018)
            fragmentTransaction =
                fragment.parentFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.rl_camera_container, fragment.imageEditorFragment!!)
            fragmentTransaction.commit()
        }
    }
}
