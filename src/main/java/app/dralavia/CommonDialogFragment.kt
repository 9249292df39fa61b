/*
 * Builds and shows one of many app dialogs, chosen by a DialogType read from the fragment's
 * arguments, and reports the user's choice back to the target fragment through its
 * onActivityResult, or to the host activity or target through ApiCallback. onAttach stores the
 * activity and its ApiCallback. onCreateDialog copies the arguments into fields, creates the
 * window in setupDialogWindow, then one large when block inflates a layout, wires its buttons and
 * returns the Dialog. Most buttons package a result into Intent extras through small helpers, and
 * some also pop the parent fragment back stack. The pinch zoom type also starts
 * DownloadImageService and keeps a broadcast receiver registered from onStart to onStop, so it can
 * swap in a larger image.
 */
package app.dralavia

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CustomListAdapter
import app.adapters.IabSkuAdapter
import app.codes.DialogType
import app.listeners.ApiCallback
import app.listeners.ItemClickListener
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.models.IabSkuDetailModel
import com.zenrovel.mosaic.service.DownloadImageService
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.ToastUtils
import com.zenrovel.mosaic.utilities.TouchImageView
import java.io.File

/**
 * Implements CustomListAdapter.OnItemSelectedListener for the spinner list type and
 * ItemClickListener for the in-app product list, so both adapters report taps back into this
 * fragment, which forwards them to the target fragment.
 */
class CommonDialogFragment : DialogFragment(), CustomListAdapter.OnItemSelectedListener, ItemClickListener {

    /**
     * Body text from the "current_dialog_message" argument. Some OK handlers also compare it with
     * string resources to decide which action to report.
     */
    private var message: String? = null
    /**
     * Title text from the "current_dialog_header" argument; null leaves the title TextView empty.
     */
    private var header: String? = null
    /**
     * Selects the branch in onCreateDialog and the receiver handling in onStart and onStop.
     * Readable from outside so that isNetworkErrorDialogShowing can inspect other instances.
     */
    var dialogType: DialogType? = null
        private set
    /**
     * Lateinit, so reading it before onCreateDialog assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var alertBuilder: AlertDialog.Builder
    /**
     * Host activity cast to ApiCallback in onAttach and cleared in onDestroyView. It receives
     * onConfirm and onAction(3) or onAction(4), while target-directed calls go through
     * confirmCallback.
     */
    private var callback: ApiCallback? = null
    /**
     * Rebuilt by setupDialogWindow on every onCreateDialog call. Every typed branch configures it
     * and returns it with dialog!!, and the button handlers dismiss it.
     */
    private var dialog: Dialog? = null
    /**
     * Set only by the DIALOG_HOME_FLAG branch, which puts the first flag value in it.
     * onActivityResult rewrites it when request code 10009 returns a value.
     */
    internal var flagView: TextView? = null
    /**
     * Target fragment cast to ApiCallback by the two user-action branches, so their OK buttons
     * notify the target rather than the host activity.
     */
    private var confirmCallback: ApiCallback? = null
    /**
     * Inflated zoom layout, kept in a field so that the branch and the content view share one
     * instance.
     */
    private var zoomView: View? = null
    /**
     * Built in the DIALOG_PINCH_ZOOM branch. onStart registers it and onStop unregisters it, both
     * under the same type check, so the two calls stay paired.
     */
    private var zoomReceiver: BroadcastReceiver? = null
    /**
     * Service intent built only when a large image URL is supplied.
     */
    private var intent: Intent? = null
    /**
     * Product models from the "array" argument. onItemClick indexes this list with the adapter
     * position, so it must be the same list the adapter was given.
     */
    private var iabSkuDetailModelList: ArrayList<IabSkuDetailModel>? = null
    /**
     * Stays false unless the "dialog_more_account_deleted" argument is present. When true, the
     * "more" dialog greys out and disables its message row.
     */
    private var isAccountDeleted = false
    /**
     * The fragment's arguments as captured in onCreateDialog. onStart and onStop skip receiver
     * work while it is null.
     */
    internal var args: Bundle? = null
    /**
     * Set in onAttach and cleared in onDestroyView. The many mActivity!! uses assume they run
     * between those two calls.
     */
    private var mActivity: Activity? = null

    /**
     * Wraps obj under "current_dialog_enum" and delivers it to the target fragment with RESULT_OK,
     * then pops the parent back stack. targetFragment!! throws if no target fragment was set. The
     * share rows use it.
     */
    private fun returnDialogTypeAndClose(obj: DialogType?) {
        val intent = Intent()
        val mBundle = Bundle()
        mBundle.putSerializable("current_dialog_enum", obj)
        intent.putExtras(mBundle)
        // The target's onActivityResult is called directly, so it runs to completion before the
        // back stack pop is requested.
        targetFragment!!.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            intent
        )
        // FragmentManager.popBackStack only enqueues the pop, so the caller's following
        // dialog?.dismiss() still runs right away.
        parentFragmentManager.popBackStack()
    }

    /**
     * Returns the dialog type result to the target fragment.
     * @param obj - dialog type put under the current dialog enum key.
     */
    private fun returnDialogTypeResult(obj: DialogType?) {
        // Same payload as returnDialogTypeAndClose but with no back stack pop. The
        // upload-incomplete and product-info buttons dismiss the dialog before calling it.
        val intent = Intent()
        val mBundle = Bundle()
        mBundle.putSerializable("current_dialog_enum", obj)
        intent.putExtras(mBundle)
        targetFragment!!.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            intent
        )
    }

    /**
     * Picks the window theme and strips the title. The tile details show-feed, share and more
     * types and the pinch zoom type get DialogTransparentTheme; every other type gets the default
     * theme. Callers must run this before setContentView.
     */
    private fun setupDialogWindow(obj: DialogType?) {
        dialog = if (obj == DialogType.DIALOG_TILE_DETAILS_SHOW_FEED || obj == DialogType.DIALOG_TILE_DETAILS_SHARE
            || obj == DialogType.DIALOG_TILE_DETAILS_MORE || obj == DialogType.DIALOG_PINCH_ZOOM
        ) Dialog(
            mActivity!!,
            R.style.DialogTransparentTheme
        ) else Dialog(mActivity!!)

        // A transparent window background means only the inflated layout's own background is
        // drawn, not a framed window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The platform requires window features to be requested before any content is added.
        // Calling this after setContentView would throw an AndroidRuntimeException, which is why
        // setupDialogWindow runs before every branch.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Sends obj under "current_dialog_enum" with RESULT_OK and no back stack pop. The camera and
     * gallery choices of the picture selection dialog call it and then dismiss.
     */
    private fun returnFacebookOrDialogType(obj: DialogType?) {
        val intent = Intent()
        val mBundle = Bundle()
        mBundle.putSerializable("current_dialog_enum", obj)
        intent.putExtras(mBundle)
        targetFragment!!.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            intent
        )
    }

    /**
     * Adds right padding to the check box on devices that need it.
     * @param checkboxView
     */
    private fun applyCheckboxPadding(checkboxView: View) {
        // setPadding replaces all four sides, so when AppUtils.isDisabled() is true, any left, top
        // or bottom padding from the layout becomes 0. The right side gets the dimension's pixel
        // value, truncated by toInt().
        if (AppUtils.isDisabled()) {
            checkboxView.setPadding(
                0,
                0,
                resources.getDimension(R.dimen.cb_samsung_device_padding).toInt(),
                0
            )
        }
    }

    /**
     * Identical payload and pop to returnDialogTypeAndClose. The flag and message rows of the tile
     * details "more" dialog call it.
     */
    private fun returnDialogTypeAndDismiss(obj: DialogType?) {
        val intent = Intent()
        val mBundle = Bundle()
        mBundle.putSerializable("current_dialog_enum", obj)
        intent.putExtras(mBundle)
        targetFragment!!.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            intent
        )
        parentFragmentManager.popBackStack()
    }

    /**
     * Sends "Y" for true and "N" for false under "show_feed", stored with putSerializable since a
     * String is Serializable, then pops the back stack and dismisses. onActivityResult calls it
     * when request code 10019 comes back.
     */
    internal fun returnShowFeedResult(value: Boolean) {
        val intent = Intent()
        val mBundle = Bundle()
        mBundle.putSerializable("show_feed", if (value) "Y" else "N")
        intent.putExtras(mBundle)
        targetFragment!!.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            intent
        )
        parentFragmentManager.popBackStack()
        dialog?.dismiss()
    }

    /**
     * Reports the boolean under "tile_delete_confirmation" and pops the back stack. The
     * logout-style dialog calls it only with true, for the tile delete message.
     */
    private fun returnTileDeleteConfirmation(answer: Boolean) {
        val intent = Intent()
        val mBundle = Bundle()
        mBundle.putBoolean("tile_delete_confirmation", answer)
        intent.putExtras(mBundle)
        targetFragment!!.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            intent
        )
        parentFragmentManager.popBackStack()
    }

    /**
     * Reports the boolean under "show_feed_confirmation" and pops the back stack. The logout-style
     * dialog calls it with true when the message matches dialog_message_unappr_confirmation.
     */
    private fun returnShowFeedConfirmation(confirmation: Boolean) {
        val intent = Intent()
        val mBundle = Bundle()
        mBundle.putBoolean("show_feed_confirmation", confirmation)
        intent.putExtras(mBundle)
        targetFragment!!.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            intent
        )
        parentFragmentManager.popBackStack()
    }

    /**
     * Maps the adapter's index back to the string in the "array" argument and sends it under
     * "value". For example, an array of ["A", "B", "C"] and index 1 sends "B". An index outside
     * the list throws IndexOutOfBoundsException.
     */
    override fun onItemSelected(selectedIndex: Int) {
        dialog?.dismiss()
        // args!! relies on onCreateDialog having already captured the arguments.
        val arrayList = args!!.getStringArrayList("array")
        val intent = Intent()
        val mBundle = Bundle()
        mBundle.putString("value", arrayList!![selectedIndex])
        intent.putExtras(mBundle)
        targetFragment!!.onActivityResult(
            targetRequestCode,
            Activity.RESULT_OK,
            intent
        )
    }

    /**
     * Acts only when the SKU list holds at least one entry, so with no adapter data nothing is
     * sent. The position from IabSkuAdapter indexes the same list that adapter was built from.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (iabSkuDetailModelList != null && iabSkuDetailModelList!!.isNotEmpty()) {
            // Pass the selected SKU model to the target fragment to handle the in app payment flow.
            dialog?.dismiss()
            val model: IabSkuDetailModel = iabSkuDetailModelList!![position]
            val intent = Intent()
            val mBundle = Bundle()
            mBundle.putSerializable("current_dialog_enum", dialogType)
            // Sent together with dialogType so the target can tell which dialog the selection came
            // from. putSerializable requires IabSkuDetailModel to be Serializable.
            mBundle.putSerializable("iab_selection_object", model)
            intent.putExtras(mBundle)
            targetFragment!!.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                intent
            )
        }
    }

    /**
     * After this, showToast does nothing because of its ?. on mActivity, and callback?. calls are
     * skipped. Code that uses mActivity!! would throw from here on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.mActivity = null
        callback = null
    }

    /**
     * Handles results from dialogs that name this fragment as their target. Request code 10009
     * with RESULT_OK writes the returned "value" into flagView. Request code 10019 forwards the
     * "show_feed_confirmation" boolean through returnShowFeedResult. Any other code or result is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 10009) {
            if (resultCode == Activity.RESULT_OK) {
                // data!! and extras!! assume a RESULT_OK reply always carries an Intent with
                // extras.
                val bundle = data!!.extras
                flagView!!.text = bundle!!.getString("value")
            }
        } else if (requestCode == 10019) {
            if (resultCode == Activity.RESULT_OK) {
                val bundle = data!!.extras
                // getBoolean gives false when the key is absent, so a reply without it is reported
                // as "N".
                val confirmation = bundle!!.getBoolean("show_feed_confirmation")
                returnShowFeedResult(confirmation)
            }
        }

    }

    /**
     * Lets the companion check whether this instance's dialog is visible.
     */
    val currentDialog: Dialog?
        get() = dialog

    val messageText: String?
        get() = message

    /**
     * The Toast is shown only while attached. The trailing true is passed through to
     * ToastUtils.showToast unchanged.
     */
    internal fun showToast(message: String) {
        mActivity?.let {
            ToastUtils.showToast(
                    it,
                    message, true)
        }
    }

    /**
     * onStart runs after onCreateDialog, so for the pinch zoom type zoomReceiver is built by the
     * time it is registered. Its action is DownloadImageService.packageName. RECEIVER_NOT_EXPORTED
     * keeps broadcasts from other apps from reaching it.
     */
    override fun onStart() {
        super.onStart()
        if (args != null) {
            if (dialogType == DialogType.DIALOG_PINCH_ZOOM) {
                mActivity!!.registerReceiver(
                    zoomReceiver, IntentFilter(
                        DownloadImageService.packageName
                    ),
                        Context.RECEIVER_NOT_EXPORTED
                )
            }
        }
    }

    /**
     * The host activity must implement ApiCallback. A host that does not fails the cast, and the
     * ClassCastException is rethrown with a message naming the activity.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            this.mActivity = activity
            callback = activity as ApiCallback?
        } catch (e: ClassCastException) {
            throw ClassCastException(
                activity.toString() + " must implement OnFragmentInteractionListener"
            )
        }
    }

    /**
     * Mirrors the registration in onStart under the same two conditions. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so the checks must stay
     * identical.
     */
    override fun onStop() {
        super.onStop()
        if (args != null) {
            if (dialogType == DialogType.DIALOG_PINCH_ZOOM) {
                mActivity!!.unregisterReceiver(zoomReceiver)
            }
        }
    }

    /**
     * The super call's result is discarded here and used only by the else branch. Arguments are
     * copied into fields first, then the window is prepared, then the type-specific branch builds
     * and returns the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        args = arguments
        if (args != null) {
            // A missing "current_dialog_enum" yields null, which matches no branch and falls to
            // the else case.
            dialogType = args!!.getSerializable("current_dialog_enum") as DialogType?
            message = args!!.getString("current_dialog_message")
            header = args!!.getString("current_dialog_header")
            if (args!!.containsKey("dialog_more_account_deleted")) {
                isAccountDeleted = args!!.getBoolean("dialog_more_account_deleted")
            }
        }
        // mActivity!! throws if the fragment is not attached, so onAttach must have run first.
        mActivity!!.let { activity ->
            alertBuilder = AlertDialog.Builder(activity)
            // Must come before any branch calls setContentView; see setupDialogWindow.
            setupDialogWindow(dialogType)
            // Most branches call dialog.show() themselves as well as returning the dialog.
            // DialogFragment also shows the returned dialog when the fragment starts.
            return when (dialogType) {
                // Fixed title and network error text with one OK button that only dismisses. Back
                // presses and outside touches are both disabled.
                DialogType.DIALOG_NETWORK_ERROR -> {
                    val view = activity.layoutInflater
                        .inflate(R.layout.common_alert_dialog_layout, null)
                    val tvHeader = view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val tvMessage = view.findViewById<View>(R.id.common_alert_dialog_message) as TextView
                    val btnOk = view.findViewById<View>(R.id.btn_alert_dialog_ok_button) as Button
                    tvHeader.text = getString(R.string.dialog_app_name_header)
                    tvMessage.text = getString(R.string.dialog_network_error)
                    btnOk.setOnClickListener {
                        dialog?.dismiss()
                    }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    // The window size comes from dimension resources, converted from float pixels
                    // by truncating toInt(), and is applied after show().
                    dialog?.window?.setLayout(
                        resources.getDimension(R.dimen.common_dialog_width).toInt(),
                        resources.getDimension(R.dimen.common_diaog_height).toInt()
                    )
                    dialog!!
                }
                // Same layout and behaviour as the network error dialog, but shows the prominent
                // disclosure text and uses its own height dimension.
                DialogType.DIALOG_PROMINENT_DISCLOSURE -> {
                    val view = activity.layoutInflater.inflate(R.layout.common_alert_dialog_layout, null)
                    val tvHeader = view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val tvMessage = view.findViewById<View>(R.id.common_alert_dialog_message) as TextView
                    val btnOk = view.findViewById<View>(R.id.btn_alert_dialog_ok_button) as Button
                    tvHeader.text = getString(R.string.dialog_app_name_header)
                    tvMessage.text = getString(R.string.prominent_disclosure_dialog)
                    btnOk.setOnClickListener { dialog?.dismiss() }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog?.window?.setLayout(
                        resources.getDimension(R.dimen.common_dialog_width).toInt(),
                        resources.getDimension(R.dimen.diaog_prominent_disclosure_height).toInt()
                    )
                    dialog!!
                }
                // OK dismisses the dialog and, only when the host is MainActivity, calls
                // resetToHome. isNetworkErrorDialogShowing looks for this type specifically.
                DialogType.DIALOG_NETWORK_ERROR_WALKTHROUGH -> {
                    val view = activity.layoutInflater
                        .inflate(R.layout.common_alert_dialog_layout, null)
                    val tvHeader = view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val tvMessage = view.findViewById<View>(R.id.common_alert_dialog_message) as TextView
                    val btnOk = view.findViewById<View>(R.id.btn_alert_dialog_ok_button) as Button
                    tvHeader.text = getString(R.string.dialog_app_name_header)
                    tvMessage.text = getString(R.string.walk_no_network)
                    btnOk.setOnClickListener {
                        dialog?.dismiss()
                        val fragmentActivity = getActivity()
                        if (fragmentActivity is MainActivity) {
                            (getActivity() as MainActivity?)?.resetToHome()
                        }
                    }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog?.window?.setLayout(
                        resources.getDimension(R.dimen.common_dialog_width).toInt(),
                        resources.getDimension(R.dimen.common_diaog_height).toInt()
                    )
                    dialog!!
                }
                // Header and message come from the arguments; a null value leaves that TextView
                // empty.
                DialogType.DIALOG_VALIDATION_ERROR -> {
                    val view = activity.layoutInflater
                        .inflate(R.layout.common_alert_dialog_layout, null)
                    val tvHeader = view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val tvMessage = view.findViewById<View>(R.id.common_alert_dialog_message) as TextView
                    val btnOk = view.findViewById<View>(R.id.btn_alert_dialog_ok_button) as Button
                    tvHeader.text = header
                    tvMessage.text = message
                    btnOk.setOnClickListener { dialog?.dismiss() }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog?.window?.setLayout(
                        resources.getDimension(R.dimen.common_dialog_width).toInt(),
                        resources.getDimension(R.dimen.common_diaog_height).toInt()
                    )
                    dialog!!
                }
                // The target fragment receives onConfirm when OK is tapped. A null target gives a
                // null confirmCallback, so OK then only dismisses. A target that does not
                // implement ApiCallback throws ClassCastException here.
                DialogType.DIALOG_USER_ACTION_RESPONSE -> {
                    confirmCallback = targetFragment as ApiCallback?
                    val view = activity.layoutInflater
                            .inflate(R.layout.common_alert_dialog_layout, null)
                    val tvHeader =
                            view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val tvMessage =
                            view.findViewById<View>(R.id.common_alert_dialog_message) as TextView
                    val btnOk =
                            view.findViewById<View>(R.id.btn_alert_dialog_ok_button) as Button
                    tvHeader.text = header
                    tvMessage.text = message
                    btnOk.setOnClickListener {
                        confirmCallback?.onConfirm()
                        dialog?.dismiss()
                    }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    // The transparent background is applied again after show(). dialog!!.window!!
                    // throws if the dialog has no window.
                    dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog?.window?.setLayout(
                        resources.getDimension(R.dimen.common_dialog_width).toInt(),
                        resources.getDimension(R.dimen.common_diaog_height).toInt()
                    )
                    dialog!!
                }
                // OK maps the message text to an action, comparing case-insensitively. The
                // permission denied text sends onAction(2) and the permission required text sends
                // onAction(1), both to the target. The walkthrough exit text sends onAction(4) to
                // the host activity. Anything else sends onConfirm to the target. Cancel only
                // dismisses.
                DialogType.DIALOG_USER_ACTION_RESPONSE_WITH_OK_CANCEL -> {
                    confirmCallback = targetFragment as ApiCallback?
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_logout_frm_app, null)
                    val tvHeader =
                            view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val tvMessage =
                            view.findViewById<View>(R.id.common_alert_dialog_message) as TextView
                    val btnOk =
                            view.findViewById<View>(R.id.btn_alert_dialog_ok_button) as Button
                    val btnCancel =
                            view.findViewById<View>(R.id.btn_alert_dialog_cancel_button) as Button
                    tvHeader.text = header
                    tvMessage.text = message
                    btnOk.setOnClickListener {
                        // The nullable String equals with ignoreCase treats a null message as
                        // unequal to these resources, so a null message falls through to
                        // onConfirm.
                        if (message.equals(
                                        getString(R.string.dialog_marshmallow_permission_denied),
                                        true
                                )
                        ) {
                            confirmCallback?.onAction(2)
                        } else if (message.equals(
                                        getString(R.string.dialog_marshmallow_permission_required),
                                        true
                                )
                        ) {
                            confirmCallback?.onAction(1)
                        } else if (message.equals(
                                        getString(R.string.dialog_message_exit_walkthrough),
                                        true
                                )
                        ) {
                            callback?.onAction(4)
                        } else {
                            confirmCallback?.onConfirm()
                        }
                        dialog?.dismiss()
                    }
                    btnCancel.setOnClickListener { dialog?.dismiss() }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog?.window?.setLayout(
                            resources.getDimension(R.dimen.common_dialog_width).toInt(),
                            resources.getDimension(R.dimen.common_diaog_height_1).toInt()
                    )
                    dialog!!
                }
                // OK compares the message exactly, case included. The unapproved-content
                // confirmation text reports show_feed_confirmation=true and the tile delete text
                // reports tile_delete_confirmation=true, both to the target with a back stack pop.
                // Any other text calls onConfirm on the host activity. Cancel sends nothing.
                DialogType.DIALOG_LOGOUT_FROM_APP -> {
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_logout_frm_app, null)
                    val tvHeader =
                            view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val tvMessage =
                            view.findViewById<View>(R.id.common_alert_dialog_message) as TextView
                    val btnOk =
                            view.findViewById<View>(R.id.btn_alert_dialog_ok_button) as Button
                    val btnCancel =
                            view.findViewById<View>(R.id.btn_alert_dialog_cancel_button) as Button
                    tvHeader.text = header
                    tvMessage.text = message
                    btnOk.setOnClickListener {
                        if (message == getString(R.string.dialog_message_unappr_confirmation)) {
                            returnShowFeedConfirmation(true)
                        } else if (message == getString(R.string.dialog_message_tile_delete_tile_confirmation)) {
                            returnTileDeleteConfirmation(true)
                        } else {
                            callback?.onConfirm()
                        }
                        dialog?.dismiss()
                    }
                    btnCancel.setOnClickListener { dialog?.dismiss() }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog?.window?.setLayout(
                            resources.getDimension(R.dimen.common_dialog_width).toInt(),
                            resources.getDimension(R.dimen.common_diaog_height).toInt()
                    )
                    dialog!!
                }
                // OK sends onAction(3) to the host activity and dismisses; Cancel only dismisses.
                DialogType.DIALOG_IN_APP_PURCHASE_ALERT -> {
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_in_app_purchase, null)
                    val tvHeader = view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val tvMessage = view.findViewById<View>(R.id.common_alert_dialog_message) as TextView
                    val btnOk = view.findViewById<View>(R.id.btn_alert_dialog_ok_button) as Button
                    val btnCancel = view.findViewById<View>(R.id.btn_alert_dialog_cancel_button) as Button
                    tvHeader.text = header
                    tvMessage.text = message
                    btnOk.setOnClickListener {
                        callback?.onAction(3)
                        dialog?.dismiss()
                    }
                    btnCancel.setOnClickListener { dialog?.dismiss() }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog?.window?.setLayout(
                            resources.getDimension(R.dimen.common_dialog_width).toInt(),
                            resources.getDimension(R.dimen.common_diaog_height_1).toInt()
                    )
                    dialog!!
                }
                // Three buttons each dismiss first and then send a distinct response enum to the
                // target: delete, view or cancel. No back stack pop follows, and back or outside
                // touches are disabled.
                DialogType.DIALOG_IMAGE_UPLOAD_INCOMPLTE -> {
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_image_upload_incomplte, null)
                    val tvHeader = view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val tvMessage = view.findViewById<View>(R.id.common_alert_dialog_message) as TextView
                    val btnDelete =
                            view.findViewById<View>(R.id.btn_alert_dialog_delete_button) as Button
                    val btnView =
                            view.findViewById<View>(R.id.btn_alert_dialog_view_button) as Button
                    val btnCancel =
                            view.findViewById<View>(R.id.btn_alert_dialog_cancel_button) as Button
                    tvHeader.text = header
                    tvMessage.text = message
                    btnDelete.setOnClickListener {
                        dialog?.dismiss()
                        returnDialogTypeResult(DialogType.DIALOG_IMAGE_UPLOAD_RESP_DELETE)
                    }
                    btnView.setOnClickListener {
                        dialog?.dismiss()
                        returnDialogTypeResult(DialogType.DIALOG_IMAGE_UPLOAD_RESP_VIEW)
                    }
                    btnCancel.setOnClickListener {
                        dialog?.dismiss()
                        returnDialogTypeResult(DialogType.DIALOG_IMAGE_UPLOAD_RESP_CANCEL)
                    }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog?.window?.setLayout(
                            resources.getDimension(R.dimen.common_dialog_width_delete).toInt(),
                            resources.getDimension(R.dimen.common_diaog_height_for_image_upload).toInt()
                    )
                    dialog!!
                }
                // The product list arrives as a Serializable ArrayList under "array". The cast is
                // unchecked, so element types are only checked later, when onItemClick reads a
                // model.
                DialogType.DIALOG_IN_APP_PRODUCT_INFO_ALERT -> {
                    if (args!!.containsKey("array")) {
                        iabSkuDetailModelList =
                                args!!.getSerializable("array") as ArrayList<IabSkuDetailModel>?
                    }
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_in_app_product_info, null)
                    val tvHeader = view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val tvMessage = view.findViewById<View>(R.id.common_alert_dialog_message) as TextView
                    val recyclerView = view.findViewById<View>(R.id.rv_alert_in_app_products) as RecyclerView
                    val btnCancel = view.findViewById<View>(R.id.btn_alert_dialog_cancel_button) as Button
                    tvHeader.text = header
                    tvMessage.text = message
                    // A missing or empty list leaves the RecyclerView without an adapter, so no
                    // products are shown and taps cannot reach onItemClick.
                    if (iabSkuDetailModelList != null && iabSkuDetailModelList!!.isNotEmpty()) {
                        val iabSkuAdapter = IabSkuAdapter(activity, iabSkuDetailModelList!!)
                        // With this fragment as the listener, taps arrive in onItemClick with a
                        // position into iabSkuDetailModelList.
                        iabSkuAdapter.setListener(this)
                        recyclerView.adapter = iabSkuAdapter
                        recyclerView.layoutManager = LinearLayoutManager(mActivity)
                    }
                    // Cancel reports DIALOG_IMAGE_UPLOAD_RESP_CANCEL, the same value used by the
                    // upload-incomplete dialog's cancel button.
                    btnCancel.setOnClickListener {
                        dialog?.dismiss()
                        returnDialogTypeResult(DialogType.DIALOG_IMAGE_UPLOAD_RESP_CANCEL)
                    }
                    dialog?.setContentView(view)
                    // This dialog can be closed by back or by an outside touch; those paths send
                    // no result to the target.
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.setCancelable(true)
                    dialog?.show()
                    dialog?.window?.setLayout(
                            resources.getDimension(R.dimen.common_dialog_width_delete).toInt(),
                            resources.getDimension(R.dimen.common_diaog_height_for_tips).toInt()
                    )
                    dialog!!
                }
                // The camera and gallery images each report their selection enum to the target and
                // dismiss; Cancel sends nothing. No setLayout call follows, so the window keeps
                // the size its theme gives it.
                DialogType.DIALOG_UPLOAD_PICTURE_SELECTION -> {
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_layout_upload_pic, null)
                    val tvCamera = view.findViewById<View>(R.id.btn_alert_dialog_collect_form_camera) as ImageView
                    val tvGallery = view.findViewById<View>(R.id.btn_alert_dilaog_collect_form_gallery) as ImageView
                    val btnCancel = view.findViewById<View>(R.id.btn_alert_dilaog_cancel) as Button
                    tvCamera.setOnClickListener {
                        returnFacebookOrDialogType(DialogType.DIALOG_USER_SELECTION_FORM_CAMERA)
                        dialog?.dismiss()
                    }
                    tvGallery.setOnClickListener {
                        returnFacebookOrDialogType(DialogType.DIALOG_USER_SELECTION_FROM_GALLERY)
                        dialog?.dismiss()
                    }
                    btnCancel.setOnClickListener { dialog?.dismiss() }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog!!
                }
                // values[0] is shown as the initial flag text, so home_flagArray must hold at
                // least one entry. The spinner and report listeners receive the same array plus
                // this fragment.
                DialogType.DIALOG_HOME_FLAG -> {
                    val view = activity.layoutInflater.inflate(R.layout.home_pop_up_flag, null)
                    val values = resources.getStringArray(R.array.home_flagArray)
                    val llHeaderContainer = view.findViewById<View>(R.id.ll_header_container) as LinearLayout
                    val rl = view.findViewById<View>(R.id.rl_sp_container) as RelativeLayout
                    val etComment = view.findViewById<View>(R.id.et_comment) as EditText
                    flagView = view.findViewById<View>(R.id.tv_flag) as TextView
                    flagView!!.text = values[0]
                    // All four sides of the comment field use the left-padding dimension.
                    etComment.setPadding(
                            resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                            resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                            resources.getDimension(R.dimen.et_common_left_padding).toInt(),
                            resources.getDimension(R.dimen.et_common_left_padding).toInt()
                    )
                    val btnReport = view.findViewById<View>(R.id.btn_report) as Button
                    val btnCancel = view.findViewById<View>(R.id.btn_cancel) as Button
                    rl.setOnClickListener(OpenSpinnerDialogListener(values, this))
                    btnReport.setOnClickListener(FlagSubmitListener(etComment, this, values))
                    // Cancel dismisses the dialog and also asks the host activity window to keep
                    // the soft keyboard hidden.
                    btnCancel.setOnClickListener {
                        dialog?.dismiss()
                        mActivity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.show()
                    dialog?.setCancelable(true)
                    dialog!!
                }
                // Only the hint layout with no listeners. Unlike most branches it does not call
                // show() itself and relies on DialogFragment to show it.
                DialogType.DIALOG_HINT_YEAR -> {
                    val view = activity.layoutInflater.inflate(R.layout.alert_dialog_layout_year_hint, null)
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.setCancelable(true)
                    dialog!!
                }
                // Only the header comes from the arguments; the tips text comes from the layout.
                // Close only dismisses.
                DialogType.DIALOG_USER_TIPS -> {
                    val view = activity.layoutInflater.inflate(R.layout.alert_dialog_layout_tips, null)
                    val tvHeader = view.findViewById<View>(R.id.common_alert_dialog_title) as TextView
                    val btnClose = view.findViewById<View>(R.id.btn_alert_dialog_ok_button) as Button
                   tvHeader.text = header
                    btnClose.setOnClickListener { dialog?.dismiss() }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog?.window?.setLayout(
                            resources.getDimension(R.dimen.common_dialog_width).toInt(),
                            resources.getDimension(R.dimen.common_diaog_height).toInt()
                    )
                    dialog!!
                }

                // Shows the "array" strings in a ListView. A non-empty "selection" is looked up in
                // the array to pre-mark its row. For example, ["Red", "Green", "Blue"] with
                // "Green" gives index 1 and containSelectedPreference true. A selection not in the
                // array gives index -1.
                DialogType.DIALOG_SPINNER_LIST -> {
                    val dialogView = activity.layoutInflater.inflate(R.layout.alert_dialog_spinner_popup, null)
                    dialog?.setContentView(dialogView)
                    val listView = dialogView.findViewById<View>(R.id.listView) as ListView
                    var index = 0
                    var containSelectedPreference = false
                    // check if got some selected value
                    if (args!!.getString("selection") != "") {
                        val values = args!!.getStringArrayList("array")
                        index = values!!.indexOf(args!!.getString("selection"))
                        containSelectedPreference = true
                    }
                    val values = args!!.getStringArrayList("array")
                    // Without an "array" argument the adapter stays null and the ListView is
                    // empty, so onItemSelected can never fire.
                    var listAdapter: CustomListAdapter? = null
                    if (values != null) {
                        listAdapter = CustomListAdapter(
                                this, activity,
                                values, index, containSelectedPreference
                        )
                    }
                    listView.adapter = listAdapter
                    dialog?.show()
                    dialog!!
                }
                // Each of the eight share rows sends its own DIALOG_RESP_ value under
                // "current_dialog_enum", pops the back stack and dismisses.
                DialogType.DIALOG_TILE_DETAILS_SHARE -> {
                    val view = activity.layoutInflater.inflate(R.layout.alert_dialog_tile_details_share, null)
                    val llFacebookContainer = view.findViewById<View>(R.id.ll_facebok_container) as LinearLayout
                    val llTwitterContainer = view.findViewById<View>(R.id.ll_twitter_container) as LinearLayout
                    val llPinterestContainer = view.findViewById<View>(R.id.ll_printerest_container) as LinearLayout
                    val llFlickerContainer = view.findViewById<View>(R.id.ll_fliker_container) as LinearLayout
                    val llEmailContainer = view.findViewById<View>(R.id.ll_email_container) as LinearLayout
                    val llSaveToFileContainer = view.findViewById<View>(R.id.ll_save_to_file_container) as LinearLayout
                    val llMessageContainer = view.findViewById<View>(R.id.ll_message_container) as LinearLayout
                    val llInstagramContainer = view.findViewById<View>(R.id.ll_instagram_container) as LinearLayout
                    llFacebookContainer.setOnClickListener {
                        returnDialogTypeAndClose(DialogType.DIALOG_RESP_FACEBOOK)
                       dialog?.dismiss()
                    }
                    llTwitterContainer.setOnClickListener {
                        returnDialogTypeAndClose(DialogType.DIALOG_RESP_TWITTER)
                        dialog?.dismiss()
                    }
                    llFlickerContainer.setOnClickListener {
                        returnDialogTypeAndClose(DialogType.DIALOG_RESP_FLICKER)
                        dialog?.dismiss()
                    }
                    llPinterestContainer.setOnClickListener {
                        returnDialogTypeAndClose(DialogType.DIALOG_RESP_PRINTEREST)
                        dialog?.dismiss()
                    }
                    llEmailContainer.setOnClickListener {
                        returnDialogTypeAndClose(DialogType.DIALOG_RESP_EMAIL)
                        dialog?.dismiss()
                    }
                    llSaveToFileContainer.setOnClickListener {
                        returnDialogTypeAndClose(DialogType.DIALOG_RESP_SAVE_TO_FILE)
                        dialog?.dismiss()
                    }
                    llMessageContainer.setOnClickListener {
                        returnDialogTypeAndClose(DialogType.DIALOG_RESP_MESSAGE)
                        dialog?.dismiss()
                    }
                    llInstagramContainer.setOnClickListener {
                        returnDialogTypeAndClose(DialogType.DIALOG_RESP_INSTAGRAM)
                        dialog?.dismiss()
                    }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(true)
                    // The window's own attributes object is edited in place before show(): full
                    // width, content height, anchored bottom-left and lifted 140 pixels from the
                    // bottom edge. The show-feed and more branches instead edit a copy and assign
                    // it after show().
                    val windowParams = dialog?.window?.attributes
                    windowParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
                    windowParams?.width = WindowManager.LayoutParams.MATCH_PARENT
                    windowParams?.gravity = Gravity.BOTTOM or Gravity.LEFT
                    windowParams?.y = 140
                    dialog?.show()
                    dialog!!
                }
                // The Done image hands the checkbox and this fragment to
                // AppreciationToggleListener; Close only dismisses. The window spans the full
                // width at the bottom, lifted 140 pixels.
                DialogType.DIALOG_TILE_DETAILS_SHOW_FEED -> {
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_tile_details_show_feed, null)
                    val cbShowFeed = view.findViewById<View>(R.id.cb_show_feed) as CheckBox
                    val imvClose = view.findViewById<View>(R.id.iv_show_feed_close) as ImageView
                    val imvDone = view.findViewById<View>(R.id.iv_show_feed_done) as ImageView
                    applyCheckboxPadding(cbShowFeed)
                    imvClose.setOnClickListener { dialog?.dismiss() }
                    imvDone.setOnClickListener(AppreciationToggleListener(cbShowFeed, this))
                    dialog?.setContentView(view)
                    val lp = WindowManager.LayoutParams()
                    // copyFrom starts from the window's current attributes so that only the fields
                    // set below differ. Assigning the copy after show() applies them to the
                    // visible window.
                    lp.copyFrom(dialog?.window?.attributes)
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    lp.gravity = Gravity.BOTTOM or Gravity.LEFT
                    lp.y = 140
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.show()
                    dialog?.window?.attributes = lp
                    dialog!!
                }
                // Same layout as the show-feed dialog, but the checkbox starts checked only when
                // the "show_feed" argument is exactly "Y"; a missing or any other value leaves it
                // unchecked. ConfirmToggleListener receives that starting value together with the
                // checkbox.
                DialogType.DIALOG_ARTIST_SHOW_HIDE_FEED -> {
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_tile_details_show_feed, null)
                    val cbShowFeed = view.findViewById<View>(R.id.cb_show_feed) as CheckBox
                    val imvClose = view.findViewById<View>(R.id.iv_show_feed_close) as ImageView
                    val imvDone = view.findViewById<View>(R.id.iv_show_feed_done) as ImageView
                    applyCheckboxPadding(cbShowFeed)
                    val initialFeedStatus = args!!.getString("show_feed") == "Y"
                    cbShowFeed.isChecked = initialFeedStatus
                    imvClose.setOnClickListener { dialog?.dismiss() }
                    imvDone.setOnClickListener(ConfirmToggleListener(cbShowFeed, initialFeedStatus, this))
                    dialog?.setContentView(view)
                    val lp = WindowManager.LayoutParams()
                    lp.copyFrom(dialog?.window?.attributes)
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    lp.gravity = Gravity.BOTTOM or Gravity.LEFT
                    lp.y = 140
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.show()
                    dialog?.window?.attributes = lp
                    dialog!!
                }
                // Reuses the show-feed layout with its label changed to the make-private text. No
                // custom window parameters are applied here.
                DialogType.DIALOG_TILE_DETAILS_VIEW_MODE -> {
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_tile_details_show_feed, null)
                    val tvNo = view.findViewById<View>(R.id.textView) as TextView
                    tvNo.text = resources.getString(R.string.tv_make_private)
                    val cbShowFeed = view.findViewById<View>(R.id.cb_show_feed) as CheckBox
                    // The checkbox is read right after inflation, so this reflects the layout's
                    // default state: checked gives "PV" and unchecked gives "PB".
                    // ModeResultListener receives the value.
                    val initialStatus = if (cbShowFeed.isChecked) "PV" else "PB"
                    applyCheckboxPadding(cbShowFeed)
                    val imvClose = view.findViewById<View>(R.id.iv_show_feed_close) as ImageView
                    val imvDone = view.findViewById<View>(R.id.iv_show_feed_done) as ImageView
                    imvClose.setOnClickListener { dialog?.dismiss() }
                    imvDone.setOnClickListener(ModeResultListener(cbShowFeed, initialStatus, this))
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.show()
                    dialog!!
                }
                // The flag row always reports DIALOG_TILE_DETAILS_RESP_FLAG with a back stack pop.
                // The message row reports its enum only while isAccountDeleted is false, and
                // otherwise just dismisses.
                DialogType.DIALOG_TILE_DETAILS_MORE -> {
                    val view = activity.layoutInflater.inflate(R.layout.alert_dialog_tile_details_more, null)
                    val llReportFlag = view.findViewById<View>(R.id.ll_flag_container) as LinearLayout
                    val llMessage = view.findViewById<View>(R.id.ll_message_container) as LinearLayout
                    // The icon background and label are tinted with the disabled grey so the row
                    // looks inactive, matching the check in the message row's handler.
                    if (isAccountDeleted) {
                        // make in app message option disable
                        view.findViewById<View>(R.id.iv_more_message_icn).background.setTint(
                            resources.getColor(R.color.dark_disabled_gray))
                        (view.findViewById<View>(R.id.tv_more_message_lLabel) as TextView).setTextColor(
                            resources.getColor(R.color.dark_disabled_gray))
                    }
                    llReportFlag.setOnClickListener {
                        returnDialogTypeAndDismiss(DialogType.DIALOG_TILE_DETAILS_RESP_FLAG)
                        dialog?.dismiss()
                    }
                    llMessage.setOnClickListener {
                        if (!isAccountDeleted)
                            returnDialogTypeAndDismiss(DialogType.DIALOg_TILE_DETAILS_RESP_IN_APP)
                        dialog?.dismiss()
                    }
                    dialog?.setContentView(view)
                    val lp = WindowManager.LayoutParams()
                    lp.copyFrom(dialog?.window?.attributes)
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    lp.gravity = Gravity.BOTTOM or Gravity.LEFT
                    lp.y = 140
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.show()
                    dialog?.window?.attributes = lp
                    dialog!!
                }
                // Shows the tile image full screen. The small image comes from "img_url" and, when
                // "large_img_url" is given, a foreground download service is started. The receiver
                // swaps in a decoded large image when a broadcast for the same tile arrives.
                DialogType.DIALOG_PINCH_ZOOM -> {
                    zoomView = activity.layoutInflater.inflate(R.layout.alert_dialog_layout_zoom, null)
                    val touchImageView = zoomView!!.findViewById<View>(R.id.iv_zoomedimg) as TouchImageView
                    val tivLarge = zoomView!!.findViewById<View>(R.id.iv_zoomedimg_large) as TouchImageView
                    val imvClose = zoomView!!.findViewById<View>(R.id.iv_zoom_close) as ImageView
                    // Acts only on broadcasts whose "file_path" names an existing file and whose
                    // "tile_id" equals this dialog's "tile_id" argument. For example, with
                    // argument 42, a broadcast for tile 42 replaces the small view, while one for
                    // tile 7 is ignored.
                    zoomReceiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            AppLog.info(TAG, "onReceive ")
                            val bundle = intent.extras
                            if (bundle != null) {
                                val file = File(bundle.getString("file_path"))
                                if (file.exists()) {
                                    val tileId = bundle.getInt("tile_id")
                                    if (tileId == args!!.getInt("tile_id")) {
                                        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                                        tivLarge.setImageBitmap(bitmap)
                                        tivLarge.visibility = View.VISIBLE
                                        // The large view is shown and the small one removed from
                                        // layout, so only one image is ever visible.
                                        touchImageView.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }
                    if (args!!.getString("img_url") != null) {
                        // Picasso shows the loading placeholder until the small image arrives.
                        Picasso.with(mActivity).load(args!!.getString("img_url"))
                                .placeholder(R.drawable.tiles_image_imageloading)
                                .into(touchImageView)
                    }
                    // The service is started only when a large URL was supplied, with that URL and
                    // the tile id as extras. Without it the receiver is still registered but the
                    // small image stays.
                    if (args!!.getString("large_img_url") != null) {
                        intent = Intent(mActivity, DownloadImageService::class.java)
                        intent!!.putExtra("large_img_url", args!!.getString("large_img_url"))
                        intent!!.putExtra("tile_id", args!!.getInt("tile_id"))
                        mActivity!!.startForegroundService(intent)
                    }
                    imvClose.setOnClickListener {
                        dialog?.dismiss()
                    }
                    // Full-width, full-height parameters are copied from the current window and
                    // applied after show().
                    val lp = WindowManager.LayoutParams()
                    lp.copyFrom(dialog?.window?.attributes)
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT
                    dialog?.setContentView(zoomView!!)
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.show()
                    dialog?.window?.attributes = lp
                    dialog!!
                }
                // All three password fields get the same horizontal padding and the default
                // typeface. Save hands the fields and this fragment to PasswordChangeListener;
                // Cancel dismisses. Back presses and outside touches are disabled.
                DialogType.DIALOG_CHANGE_PROFILE_PSWD -> {
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_change_profile_pswd, null)
                    val currentPassword = view.findViewById<View>(R.id.et_current_pswd) as EditText
                    val newPassword = view.findViewById<View>(R.id.et_new_pswd) as EditText
                    val confirmPassword = view.findViewById<View>(R.id.et_confirm_pswd) as EditText
                    val leftRightPadding = resources.getDimension(R.dimen.et_common_left_padding).toInt()
                    val rightPadding = resources.getDimension(R.dimen.et_common_right_padding).toInt()
                    currentPassword.setPadding(leftRightPadding, 0, rightPadding, 0)
                    newPassword.setPadding(leftRightPadding, 0, rightPadding, 0)
                    confirmPassword.setPadding(leftRightPadding, 0, rightPadding, 0)
                    val typeface = Typeface.DEFAULT
                    currentPassword.typeface = typeface
                    newPassword.typeface = typeface
                    confirmPassword.typeface = typeface
                    val btnSave = view.findViewById<View>(R.id.btn_save) as Button
                    val btnCancel = view.findViewById<View>(R.id.btn_cancel) as Button
                    btnSave.setOnClickListener(
                            PasswordChangeListener(
                                    currentPassword,
                                    this,
                                    newPassword,
                                    confirmPassword
                            )
                    )
                    btnCancel.setOnClickListener { dialog?.dismiss() }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog!!
                }
                DialogType.DIALOG_DELETE_ACCOUNT -> {
                    val view = activity.layoutInflater.inflate(R.layout.alert_dialog_delete_account, null)
                    val btnDelete = view.findViewById<View>(R.id.btn_delete) as Button
                    // Sends RESULT_OK with an Intent that has no extras, so only the request and
                    // result codes reach the target. The back stack pop and dismiss follow.
                    btnDelete.setOnClickListener {
                        val intent = Intent()
                        targetFragment!!.onActivityResult(
                            targetRequestCode,
                            Activity.RESULT_OK,
                            intent
                        )
                        parentFragmentManager.popBackStack()
                        dialog?.dismiss()
                    }
                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(true)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog!!
                }
                // Continue and Cancel both reply RESULT_OK and differ only in the "reinstate"
                // boolean, true or false. Each then pops the back stack and dismisses.
                DialogType.DIALOG_DELETE_ACCOUNT_ACTIVATE -> {
                    val view = activity.layoutInflater
                            .inflate(R.layout.alert_dialog_activate_delete_account, null)
                    val btnContinue = view.findViewById<View>(R.id.btn_continue) as Button
                    val btnCancel = view.findViewById<View>(R.id.btn_cancel) as Button
                    btnContinue.setOnClickListener {
                        val intent = Intent()
                        val bun = Bundle()
                        bun.putBoolean("reinstate", true)
                        intent.putExtras(bun)
                        targetFragment!!.onActivityResult(
                            targetRequestCode,
                            Activity.RESULT_OK,
                            intent
                        )
                        parentFragmentManager.popBackStack()
                        dialog?.dismiss()
                    }
                    btnCancel.setOnClickListener {
                        val intent = Intent()
                        val bun = Bundle()
                        bun.putBoolean("reinstate", false)
                        intent.putExtras(bun)
                        targetFragment!!.onActivityResult(
                            targetRequestCode,
                            Activity.RESULT_OK,
                            intent
                        )
                        parentFragmentManager.popBackStack()
                        dialog?.dismiss()
                    }

                    dialog?.setContentView(view)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.setCancelable(false)
                    dialog?.show()
                    dialog?.window?.setLayout(
                            resources.getDimension(R.dimen.common_dialog_width).toInt(),
                            resources.getDimension(R.dimen.common_diaog_height).toInt()
                    )
                    dialog!!
                }
                // Continue and Cancel both reply RESULT_OK and differ only in the "location"
                // boolean, true or false. Each then pops the back stack and dismisses.
                DialogType.DIALOG_UPLOAD_LOCATION ->  {
                val view = activity.layoutInflater.inflate(R.layout.alert_dialog_uplodtile_location_popup, null)
                val tvContinue = view!!.findViewById<View>(R.id.btn_continue) as Button
                val tvCancel = view!!.findViewById<View>(R.id.btn_cancel) as Button
                tvContinue.setOnClickListener {
                    val intent = Intent()
                    val bun = Bundle()
                    bun.putBoolean("location", true)
                    intent.putExtras(bun)
                    targetFragment!!.onActivityResult(
                        targetRequestCode,
                        Activity.RESULT_OK,
                        intent)
                    parentFragmentManager.popBackStack()
                    dialog?.dismiss()
                }
                tvCancel.setOnClickListener {
                    val intent = Intent()
                    val bun = Bundle()
                    bun.putBoolean("location", false)
                    intent.putExtras(bun)
                    targetFragment!!.onActivityResult(
                        targetRequestCode,
                        Activity.RESULT_OK,
                        intent)
                    parentFragmentManager.popBackStack()
                    dialog?.dismiss()
                }

                    dialog?.setContentView(view)
                dialog?.setCanceledOnTouchOutside(false)
                dialog?.setCancelable(false)
                dialog?.show()
                dialog?.window?.setLayout(
                    resources.getDimension(R.dimen.common_dialog_width).toInt(),
                    resources.getDimension(R.dimen.common_diaog_height).toInt()
                )
                dialog!!
            }
                else -> {
                    super.onCreateDialog(savedInstanceState)
                }
            }
        }
    }

    companion object {
        /**
         * Log tag used by the pinch zoom receiver and by isNetworkErrorDialogShowing.
         */
        val TAG: String = "CommonDialogFragment"

        /**
         * Scans the activity's top-level fragments and returns true when one of them is a
         * CommonDialogFragment of type DIALOG_NETWORK_ERROR_WALKTHROUGH whose dialog is showing.
         * The plain network error type is not counted. Fragments nested in child managers are not
         * examined.
         */
        fun isNetworkErrorDialogShowing(activity: FragmentActivity): Boolean {
            try {
                val fragments = activity.supportFragmentManager.fragments
                AppLog.debug(TAG, "No of open fragments=" + fragments.size)
                for (i in fragments.indices) {
                    if (fragments[i] is CommonDialogFragment) {
                        AppLog.debug(TAG, "CommonDialogFragment open")
                        val dialogFragment = fragments[i] as CommonDialogFragment
                        val dialog = dialogFragment.currentDialog
                        val dialogMessage = dialogFragment.messageText
                        if (dialogFragment.dialogType ==
                            DialogType.DIALOG_NETWORK_ERROR_WALKTHROUGH) {
                            // A null dialog throws here. The catch below then ends the whole scan,
                            // and the method returns false even if a later fragment would match.
                            if (dialog!!.isShowing) {
                                return true
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure during the scan is printed and ends up as the false result below.
                e.printStackTrace()
            }
            return false
        }
    }
}
