/*
 * Drives a form for naming, describing and setting the privacy of a mosaic, pre-filled from a
 * MosaicModel passed in the fragment arguments. onAttach records the host activity as a
 * CreateMosaicListener, and onStart looks up the views, fills the fields and picks create or edit
 * mode from isFeatured. Both the toolbar save text and the content button validate the input, copy
 * it into the model and hand it to the listener. The done button instead posts the edit through
 * VolleyHandler. The reply comes back in onSuccess or onError, which use apiType to decide how to
 * read it.
 */
package app.mosaic.edit

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.base.ParentFragment
import app.callbacks.CreateMosaicListener
import app.codes.DialogType
import app.codes.MosaicAction
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.network.models.MosaicRequestBody
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MosaicCreateEditResponseModel
import com.zenrovel.mosaic.models.MosaicModel
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

class CreateMosaicFragment: ParentFragment(), View.OnClickListener {

    /**
     * Read from the "selected_mosaic_model_object" argument in onStart; saveMosaic, submitMosaic
     * and onSuccess dereference it with !!, so these paths need that argument to have been
     * supplied.
     */
    private var mosaicModel: MosaicModel? = null
    private var listener: CreateMosaicListener? = null
    /**
     * Set in onAttach and cleared in onDetach; every view lookup in onStart goes through it.
     */
    private var activity: Activity? = null
    private lateinit var apiHelper: VolleyHandler
    /**
     * Records which request is in flight, so onSuccess only parses a reply as an edit result when
     * it is API_ENUM_EDIT_MOSAIC.
     */
    private var apiType: MosaicAction? = null
    private var requestBody: MosaicRequestBody? = null
    private lateinit var session: SharedPrefDataSupplier

    private lateinit var name: EditText
    private lateinit var description:EditText
    private lateinit var buttonContainer: LinearLayout
    private lateinit var privateCheckBox: CheckBox
    private lateinit var doneButton: Button
    private lateinit var contentButton: Button
    /**
     * Reset to false in onCreateView and set to true after the first populateFields pass. Later
     * onStart calls on the same view therefore keep the user's edits instead of reloading the
     * model's values.
     */
    private var fieldsFilled = false

    override fun onStart() {
        super.onStart()
        // These views are looked up on the activity rather than the fragment view, so they must
        // exist in the host layout by the time onStart runs.
        this.toolbar = activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar
        this.titleText = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
        this.logoIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView
        this.backIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView
        this.menuIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
        this.subtitleText = activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView
        this.searchIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView
        this.containerLayout = activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout
        configureToolbar()

        description = activity?.findViewById(R.id.et_create_mosaic_description)!!
        name = activity?.findViewById(R.id.et_create_mosaic_name)!!
        buttonContainer = activity?.findViewById(R.id.rl_create_mosaic_button_container)!!
        privateCheckBox = activity?.findViewById(R.id.cb_make_private)!!
        doneButton = activity?.findViewById(R.id.btn_create_edit_mosaic_done)!!
        contentButton = activity?.findViewById(R.id.btn_create_edit_mosaic_content)!!

        applyPadding()

        this.subtitleText?.setOnClickListener(this)
        this.doneButton.setOnClickListener(this)
        this.contentButton.setOnClickListener(this)

        // The fragment passes itself as the callback, which is how responses reach onSuccess and
        // onError.
        apiHelper = VolleyHandler(activity, this)
        session = SharedPrefDataSupplier(activity!!)
        val bundle = arguments
        if (bundle != null) {
            this.mosaicModel = bundle.getSerializable("selected_mosaic_model_object") as MosaicModel?
            populateFields()
        }
    }

    /**
     * The cast throws if the host activity does not implement CreateMosaicListener.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        this.listener = this.activity as CreateMosaicListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A fresh view starts empty, so populateFields must fill it again.
        fieldsFilled = false
        return inflater.inflate(R.layout.fragment_create_mosaic, container, false)
    }

    /**
     * Both the toolbar save text and the content button lead to saveMosaic; only the done button
     * sends a network request.
     */
    override fun onClick(view: View) {
        when(view.id) {

            R.id.tv_tool_bar_save -> {
                saveMosaic()
            }

            R.id.btn_create_edit_mosaic_done -> {
                submitMosaic()
            }

            R.id.btn_create_edit_mosaic_content -> {
                saveMosaic()
            }
        }
    }

    /**
     * validateInput returns the literal "true" on success and otherwise returns the message to
     * show. Names are trimmed of any leading or trailing char up to ' ', so "  Garden \n" is
     * stored as "Garden".
     */
    private fun saveMosaic() {
        val err = validateInput()
        if (err.equals("true", true)) {
            mosaicModel!!.mosaicName = name.text.toString().trim({it <= ' '})
            mosaicModel!!.mosaicDescription = description.text.toString().trim({it <= ' '})
            // "PV" marks the mosaic private and "PB" public; populateFields reads the same codes
            // back, ignoring case.
            mosaicModel!!.mosaicViewMode = if(privateCheckBox.isChecked) { "PV" } else { "PB" }
            listener!!.onMosaicReady(mosaicModel)
        } else {
            showErrorDialog(getString(R.string.dialog_validation_error_header), err, DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    private fun populateFields() {
        if (mosaicModel != null) {
            // URLDecoder turns "+" and "%xx" escapes into characters, so "My+Mosaic%21" shows as
            // "My Mosaic!". If decoding throws, the name field is left unchanged.
            if(!fieldsFilled && isNonEmpty(mosaicModel!!.mosaicName)) {
                val mosaicName = mosaicModel!!.mosaicName
                try {
                    var decodedName = URLDecoder.decode(mosaicName, "UTF-8")
                    decodedName = decodedName.replace("(\\r|\\n|\\r\\n)+", " ")
                    // Turns the two-character sequence backslash-n into the platform line
                    // separator, and the next line does the same for real newline characters.
                    decodedName = decodedName.replace("\\n", System.getProperty("line.separator"))
                    decodedName = decodedName.replace("\n", System.getProperty("line.separator"))
                    name.setText(decodedName)
                } catch (e: Exception) {
                    AppLog.logException("CreateMosaicFragment", e)
                }
            }

            if(!fieldsFilled && isNonEmpty(mosaicModel!!.mosaicDescription)) {
                val desc: String = mosaicModel!!.mosaicDescription!!
                // Falls back to the raw text when decoding fails
                var decodedDesc = desc
                try {
                    decodedDesc = URLDecoder.decode(desc, "UTF-8")
                } catch (exception: Exception) {
                    AppLog.logException("CreateMosaicFragment", exception)
                } finally {
                    // Runs whether or not decoding succeeded, so the description is always set,
                    // from either decoded or raw text.
                    decodedDesc = decodedDesc.replace("(\\r|\\n|\\r\\n)+", " ")
                    decodedDesc = decodedDesc.replace("\\n", System.getProperty("line.separator"))
                    decodedDesc = decodedDesc.replace("\n", System.getProperty("line.separator"))
                    description.setText(decodedDesc)
                }
            }
            // Any mode other than "PV" (case-insensitive) unchecks the box; a null or empty mode
            // leaves it as it is.
            if(!fieldsFilled && isNonEmpty(mosaicModel!!.mosaicViewMode)) {
                if(mosaicModel!!.mosaicViewMode.equals("PV", true)) {
                    privateCheckBox.isChecked = true
                } else {
                    privateCheckBox.isChecked = false
                }
            }
            fieldsFilled = true
            // A featured mosaic gets the edit layout with the done and content buttons. Otherwise
            // it gets the create layout, where the toolbar text acts as a "next" button.
            if (mosaicModel!!.isFeatured) {
                titleText?.text = getString(R.string.tv_toolbar_header_edit_mosaic)
                subtitleText?.visibility = View.GONE
                buttonContainer.visibility = View.VISIBLE
                contentButton.setOnClickListener(this)
                doneButton.setOnClickListener(this)
            } else {
                buttonContainer.visibility = View.GONE
                titleText?.text = getString(R.string.tv_toolbar_header_create_mosaic)
                subtitleText?.visibility = View.VISIBLE
                subtitleText?.text = getString(R.string.tv_mosaic_toolbar_next_button)
                subtitleText?.setOnClickListener(this)
            }
        }
    }

    /**
     * Unlike saveMosaic, the text is stored untrimmed. The request sends URL-encoded name and
     * description, the "PV"/"PB" code, the id and the tile ids. It goes to "mosaic/createmosaic"
     * with the session key, and the outcome arrives later in onSuccess or onError.
     */
    private fun submitMosaic() {
        try {
            val err = validateInput()
            if (err.equals("true", true)) {
                if (isNetworkAvailable(activity)) {
                    showProgressDialog(activity, "Loading...")
                    // Must be set before the post so that onSuccess recognises the reply.
                    apiType = MosaicAction.API_ENUM_EDIT_MOSAIC
                    mosaicModel!!.mosaicName = name.text.toString()
                    mosaicModel!!.mosaicDescription = description.text.toString()
                    mosaicModel!!.mosaicViewMode = if(privateCheckBox.isChecked) { "PV" } else { "PB" }
                    requestBody = MosaicRequestBody()
                    try {
                        // If encoding the description throws, the body is sent without it. An
                        // encoding failure on the name line instead falls through to the outer
                        // catch, and nothing is posted.
                        requestBody!!.description = URLEncoder.encode(description.text.toString(), "UTF-8")
                    } catch (exception: UnsupportedEncodingException) {
                        AppLog.logException("CreateMosaicFragment", exception)
                    }
                    requestBody!!.name = URLEncoder.encode(name.text.toString(), "UTF-8")
                    requestBody!!.viewMode = if (privateCheckBox.isChecked) "PV" else "PB"
                    requestBody!!.mosaicId = mosaicModel!!.mosaicId.toString()
                    // Tile ids are copied in list order, so tiles with ids 7 and 3 become [7, 3].
                    // An empty list gives an empty array, and a null list throws and is caught by
                    // the outer handler.
                    val list = mosaicModel!!.tiles!!
                    val tiles = IntArray(list.size)
                    if (list.size > 0) {
                        var count = 0
                        for (tile in list) {
                            AppLog.debug("CreateMosaicFragment", " item" + tile.tileId)
                            tiles[count] = tile.tileId
                            count++
                        }
                        AppLog.debug("CreateMosaicFragment", " list" + tiles)
                    }
                    requestBody!!.tiles = tiles
                    // The body is serialised to JSON with default Gson settings before posting.
                    val json = GsonBuilder().create().toJson(requestBody, MosaicRequestBody::class.java)
                    apiHelper.post(ZenrovelApp.getApiUrl() + "mosaic/createmosaic", json, session.getLoginUserSessionKey())
                } else {
                    showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
                }
            } else {
                showErrorDialog(getString(R.string.dialog_validation_error_header), err, DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (exception: Exception) {
            AppLog.logException("CreateMosaicFragment", exception)
        }
    }

    /**
     * Exceptions are only logged, for example when the host has no support action bar. In that
     * case the steps after the failing one are skipped.
     */
    private fun configureToolbar() {
        try {
            toolbar?.visibility = View.VISIBLE
            val appCompatActivity = activity as AppCompatActivity?
            val supportActionBar = appCompatActivity!!.supportActionBar
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            backIcon?.visibility = View.GONE
            menuIcon?.visibility = View.GONE
            searchIcon?.visibility = View.VISIBLE
            containerLayout?.visibility = View.VISIBLE
            logoIcon?.visibility = View.VISIBLE
            titleText?.setPadding(0, 0, 0, 0)
        } catch (exception: Exception) {
            AppLog.logException("CreateMosaicFragment", exception)
        }

    }

    override fun onDetach() {
        super.onDetach()
        this.activity = null
        this.listener = null
    }

    /**
     * Any Volley failure closes the progress dialog and shows one fixed error message, whatever
     * the cause.
     */
    override fun onError(error: VolleyError?) {
        dismissProgressDialog()
        showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_error_volley_error_message), DialogType.DIALOG_VALIDATION_ERROR)
    }

    override fun onSuccess(response: Any?) {
        dismissProgressDialog()
        AppLog.info("CreateMosaicFragment", "Success Response " + response)
        val gson: Gson = GsonBuilder().create()
        // The mosaic counts as edited only when the parsed reply has success == 1. Marking it
        // featured means that a later populateFields call shows the edit layout.
        if (this.apiType == MosaicAction.API_ENUM_EDIT_MOSAIC) {
            val mosaicCreateEditResponseModel = gson.fromJson(response.toString(), MosaicCreateEditResponseModel::class.java)
            if (mosaicCreateEditResponseModel != null && mosaicCreateEditResponseModel.success == 1) {
                mosaicModel!!.isFeatured = true
                this.listener!!.onMosaicEdited()
            } else {
                val message = resources.getString(R.string.dialog_server_error)
                showErrorDialog(message, message, DialogType.DIALOG_VALIDATION_ERROR)
            }
        }
    }

    /**
     * Checks the name before the description, so when both are blank only the name message is
     * returned. Text counts as blank if it has nothing after trimming chars up to ' '.
     */
    private fun validateInput(): String {
        if(name.text.toString().trim({it <= ' '}).length == 0) {
            return activity!!.getString(R.string.validate_txt_mosaic_name)
        } else if(description.text.toString().trim({it <= ' '}).length == 0) {
            return activity!!.getString(R.string.validate_txt_mosaic_desc)
        }
        return "true"
    }

    companion object {

    }

    /**
     * Returns false for both null and "".
     */
    private fun isNonEmpty(value: String?): Boolean {
        return value != null && value.length > 0
    }

    /**
     * Both text fields take the common left padding; the name field also gets right padding. The
     * checkbox gets end padding only when AppUtils.isDisabled() returns true.
     */
    private fun applyPadding() {
        description.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                0,
                0)
        name.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                0,
                resources.getDimension(R.dimen.et_common_right_padding).toInt(),
                0)
        if (AppUtils.isDisabled()) {
            privateCheckBox.setPadding(0, 0, resources.getDimension(R.dimen.cb_samsung_device_padding)
                    .toInt(),
                    0)
        }
    }
}
