/*
 * Runs a settings screen for a paid subscription. In onResume it takes over the activity's toolbar
 * and buttons, and it shows either a subscribe button or a cancel button depending on a stored
 * status flag. Tapping subscribe fetches a product list over the network and shows it in a dialog.
 * The product the user picks comes back through onActivityResult and is handed to the host
 * activity through SubscriptionListener. Another dialog result triggers account deletion, which
 * clears stored settings and restarts at SplashActivity on success. The pendingRequest field
 * records the last request sent, so the shared onSuccess and onError callbacks know how to parse
 * the reply; it must be set before each request goes out.
 */
package app.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import app.base.ParentFragment
import app.codes.DialogType
import app.codes.SettingsApi
import app.database.DatabaseManager
import app.listeners.SubscriptionListener
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.dralavia.CommonDialogFragment
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.ZenrovelApp
import com.zenrovel.mosaic.activities.SplashActivity
import com.zenrovel.mosaic.models.IabSkuDetailModel
import com.zenrovel.mosaic.models.LogoutResponse
import com.zenrovel.mosaic.models.ZenrovelSkuInfoModel
import com.zenrovel.mosaic.utilities.AppLog
import java.util.ArrayList

class SettingsSubscriptionFragment : ParentFragment(), View.OnClickListener {
    private lateinit var subscribeButton: Button
    private lateinit var cancelSubscribeButton: Button
    /**
     * Holds the host activity, cast in onAttach and cleared in onDetach; a host that does not
     * implement SubscriptionListener makes that cast throw ClassCastException.
     */
    private var listener : SubscriptionListener? = null
    /**
     * Set only when a successful reply has a non-empty product list.
     */
    private var skuList : ArrayList<IabSkuDetailModel>? = null
    /**
     * Kept from onAttach and set to null in onDetach; every view lookup in onResume goes through
     * it with !!.
     */
    private var activity: Activity? = null
    private var apiClient: VolleyHandler? = null
    private var sessionPrefs: SharedPrefDataSupplier? = null
    /**
     * Only the latest value counts: onSuccess and onError compare against it to decide which
     * parser and handler run.
     */
    private var pendingRequest: SettingsApi? = null
    private var logoutResponse: LogoutResponse? = null
    private lateinit var timeTextView: TextView
    private lateinit var subscriptionTextView: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings_subscription, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The toolbar views live in the activity's layout rather than this fragment's, so they are
        // found through activity and stored in the base class for configureToolbarViews to adjust.
        super.setToolbar(activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar)
        super.setTitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView)
        super.setLogoIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView)
        super.setBackIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView)
        super.setMenuIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView)
        super.setSubtitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView)
        super.setSearchIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView)
        super.setContainerLayout(activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout)
        super.getTitleText()?.text =
            getString(R.string.tv_tool_bar_zenrovel_settings_subscription)
        configureToolbarViews()
        // By onResume the fragment's own views are attached to the activity's hierarchy, so
        // activity.findViewById also finds these.
        timeTextView = activity!!.findViewById<View>(R.id.tv_settings_subscription_txt_time) as TextView
        subscriptionTextView = activity!!.findViewById<View>(R.id.tv_settings_subscription_txt) as TextView
        // The string resource is rendered as HTML; LinkMovementMethod makes its anchors tappable,
        // and Linkify also turns bare web addresses into links.
        subscriptionTextView.setText(Html.fromHtml(resources.getString(R.string.tv_settings_subscription)))
        subscriptionTextView.movementMethod = LinkMovementMethod.getInstance()
        Linkify.addLinks(subscriptionTextView, Linkify.WEB_URLS)
        subscribeButton = activity!!.findViewById<View>(R.id.btn_subscribe) as Button
        cancelSubscribeButton = activity!!.findViewById<View>(R.id.btn_subscribe_cancel) as Button

        // Both objects are recreated on every resume; passing this fragment as the callback target
        // routes network replies to onSuccess and onError.
        apiClient = VolleyHandler(activity, this)
        sessionPrefs = SharedPrefDataSupplier(activity!!)
        subscribeButton.setOnClickListener(this)
        cancelSubscribeButton.setOnClickListener(this)

        // A stored status of exactly 1 means subscribed: subscribe is disabled and relabelled, and
        // cancel is shown. Any other value, for example 0, gives the unsubscribed state.
        if(sessionPrefs!!.inAppSubscriptionStatus==1){
            subscribeButton.isEnabled=false
            subscribeButton.text=getString(R.string.btn_settings_subscription_subscribed)
            cancelSubscribeButton.visibility=View.VISIBLE
            // Resets the height to wrap content, undoing the zero height the other branch sets if
            // the status changes between resumes.
            val layoutParams = cancelSubscribeButton.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            cancelSubscribeButton.layoutParams = layoutParams
        }
        else{
            // Hidden and given zero height, so the cancel button takes no visible space.
            cancelSubscribeButton.visibility=View.INVISIBLE
            cancelSubscribeButton.height=0
            subscribeButton.isEnabled=true
            subscribeButton.text=getString(R.string.btn_settings_subscription_subscribe)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        listener= activity as SubscriptionListener
    }

    override fun onDetach() {
        super.onDetach()
        this.activity = null
        listener=null
    }

    /**
     * With no network it shows an error dialog and sends nothing. Otherwise it shows progress,
     * marks the request as the product list before sending so the reply reaches handleSkuList, and
     * sends a GET with the session key.
     */
    private fun fetchProductList(){
        if (isNetworkAvailable(activity)) {
            showProgressDialog(
                activity,
                getString(R.string.progress_dialog_loading_message)
            )
            pendingRequest = SettingsApi.SETTINGS_IN_APP_GET_PRODUCT_LIST
            apiClient!!.get(
                ZenrovelApp.getApiUrl() + "user/getandroidpackages", null,
                sessionPrefs!!.loginUserSessionKey
            )

        } else {
            showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)

        }
    }

    /**
     * Sends a DELETE to the user endpoint with the stored user id appended, authenticated by the
     * session key; the reply is routed to handleLogoutResponse through pendingRequest.
     */
    private fun deleteAccount(){
        if (isNetworkAvailable(activity)) {
            showProgressDialog(
                activity,
                getString(R.string.progress_dialog_loading_message)
            )
            pendingRequest = SettingsApi.SETTINGS_DELETE_API
            apiClient!!.delete(
                ZenrovelApp.getApiUrl() + "user/deleteUser/" + sessionPrefs!!
                    .loginUserId,
                null,
                sessionPrefs!!
                    .loginUserSessionKey!!
            )
        } else {
            super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    private fun handleLogoutResponse(logoutResponse: LogoutResponse?){
        // Only success == 1 counts as done. It then resets stored settings, re-initialises
        // DatabaseManager, and restarts at SplashActivity with the is_form_logout flag.
        if(logoutResponse!=null && logoutResponse.success == 1){
            ZenrovelApp.getInstance()?.let { SharedPrefDataSupplier(it) }?.resetSettings()
            ZenrovelApp.getInstance()?.let { DatabaseManager.init(it) }
            val b = Bundle()
            val intent = Intent(ZenrovelApp.getInstance(), SplashActivity::class.java)
            b.putBoolean("is_form_logout", true)
            intent.putExtras(b)
            // CLEAR_TASK drops the existing back stack. NEW_TASK is needed because the start comes
            // from the application object rather than an activity.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            ZenrovelApp.getInstance()?.startActivity(intent)
        }
        else{
            // A null response, for example when parsing yields nothing, falls back to the generic
            // error string; otherwise the server's message is shown.
            val errorMessage: String? = if (logoutResponse != null) logoutResponse
                .message else getString(R.string.dialog_error_common_error_message)
            super.showErrorDialog(getString(R.string.dialog_validation_error_header), errorMessage,
                DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    private fun handleSkuList(skuResponse : ZenrovelSkuInfoModel?){
        // Only a non-null reply with success == 1 and at least one package reaches the listener
        // and the dialog. Any other reply shows nothing, since onSuccess has already dismissed the
        // progress dialog.
        if(skuResponse!=null && skuResponse.success==1){
            if(skuResponse.packageInfo!!.size >0){
                skuList = skuResponse.packageInfo
                listener!!.onProductListLoaded(skuList)
                val title: String = getString(R.string.dialog_validation_error_header)
                val message: String = getString(R.string.dialog_in_app_choose_subscription_status)
                showSubscriptionInfoDialog(title, message, skuList)
            }
        }
    }

    // Shows the toolbar in the layout used by the settings screens.
    private fun configureToolbarViews() {
        // Failures are logged rather than thrown, for example when the host is not an
        // AppCompatActivity or has no support action bar.
        try {
            getToolbar()?.visibility = View.VISIBLE
            (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            getBackIcon()?.visibility = View.GONE
            getMenuIcon()?.visibility = View.GONE
            getSearchIcon()?.visibility = View.VISIBLE
            getContainerLayout()?.visibility = View.VISIBLE
            getLogoIcon()?.visibility = View.VISIBLE
            getTitleText()?.setPadding(0, 0, 0, 0)
            getSubtitleText()?.visibility = View.GONE
        } catch (ex: java.lang.Exception) {
            AppLog.logException("SettingsSubscriptionFragment", ex)
        }
    }

    /**
     * Setting the target fragment with requestCode lets the dialog send its result back to this
     * fragment's onActivityResult. The dialog is added without a container and with an empty tag.
     */
    private fun showFragment(bundle: Bundle?, requestCode: Int) {
        val dialogFragment = CommonDialogFragment()
        dialogFragment.setTargetFragment(this, requestCode)
        dialogFragment.arguments = bundle
        val transaction: FragmentTransaction = requireFragmentManager().beginTransaction()
        transaction.add(dialogFragment, "")
        transaction.commit()
    }

    private fun showSubscriptionInfoDialog(title: String, message: String?, arrayList: ArrayList<IabSkuDetailModel>?) {
        try {
            // Packs the dialog type, message, header and product list under the keys the dialog
            // reads.
            val dialogInitBundle = Bundle()
            dialogInitBundle.putSerializable(
                "current_dialog_enum",
                DialogType.DIALOG_IN_APP_PRODUCT_INFO_ALERT
            )
            dialogInitBundle.putString("current_dialog_message", message)
            dialogInitBundle.putString("current_dialog_header", title)
            dialogInitBundle.putSerializable("array", arrayList)
            // 10023 is the request code that onActivityResult checks to read the chosen product.
            showFragment(dialogInitBundle, 10023)
        } catch (e: java.lang.Exception) {
            AppLog.logException("SettingsSubscriptionFragment", e)
        }
    }

    /**
     * Every reply first closes the progress dialog. The reply's string form is then parsed as JSON
     * into the model that matches pendingRequest; other values of pendingRequest leave the reply
     * unused.
     */
    override fun onSuccess(response: Any?) {
        dismissProgressDialog()
        AppLog.info("SettingsSubscriptionFragment", "Success Response $response")
        val gson: Gson = GsonBuilder().create()
        if (pendingRequest == SettingsApi.SETTINGS_DELETE_API) {
            logoutResponse = gson.fromJson(
                response.toString(),
                LogoutResponse::class.java
            )
            handleLogoutResponse(logoutResponse)
        }
        else if (pendingRequest == SettingsApi.SETTINGS_IN_APP_GET_PRODUCT_LIST) {
            handleSkuList(gson.fromJson(
                response.toString(),
                ZenrovelSkuInfoModel::class.java
            ))
        }
    }

    /**
     * Only a failed delete shows an error dialog; a failed product-list request just closes the
     * progress dialog and logs.
     */
    override fun onError(e: VolleyError?) {
        dismissProgressDialog()
        AppLog.error("SettingsSubscriptionFragment", "ERROR Response $e")
        if (pendingRequest == SettingsApi.SETTINGS_DELETE_API) {
            super.showErrorDialog(
                getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_common_error_message), DialogType.DIALOG_VALIDATION_ERROR
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A positive result with code 10035 starts account deletion; a positive result with 10023
        // carries the user's product choice.
        if(requestCode==10035 && resultCode==Activity.RESULT_OK){
            deleteAccount()
        }
        else if(requestCode==10023 && resultCode==Activity.RESULT_OK){
            val extras = data!!.extras
            val dialogType = extras!!.getSerializable("current_dialog_enum") as DialogType?
            val prodInfo = extras.getSerializable("iab_selection_object")as IabSkuDetailModel?
            prodInfo?.let { listener!!.onProductSelected(it.productId!!.trim { c -> c <= ' ' })
            }
        }
    }

    /**
     * Subscribe starts the product-list fetch. Cancel opens the store's subscription-management
     * page with ACTION_VIEW, because cancelling happens in the store rather than in the app.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_subscribe -> fetchProductList()
            R.id.btn_subscribe_cancel -> startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/account/subscriptions?sku=zenrovel_" +
                                "subscription_monthly&package=com.zenrovel.mosaic"
                    )
                )
            )
        }
    }

    companion object

}
