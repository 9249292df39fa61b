/*
 * Shows a sign-up form, checks its input on the device and sends it as a JSON registration request
 * through a VolleyHandler that reports back through onSuccess and onError. Views are looked up
 * through the host activity in onStart, which also builds the tappable terms text and puts back
 * any saved form values. A tap on the sign-up button runs validateInput, then submitRegistration,
 * which posts the request and disables the button until a reply or an error arrives. A successful
 * reply is copied into SharedPrefDataSupplier and reported to the activity's RegistrationListener;
 * any other reply is turned into an error dialog.
 */
package app.dralavia

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.UserRegistrationResponse
import com.zenrovel.mosaic.utilities.AppLog

import app.base.ParentFragment
import app.callbacks.ApiResponseCallback
import app.callbacks.FragmentHost
import app.callbacks.RegistrationListener
import app.codes.DialogType
import app.models.UserRegistrationRequest
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler

/**
 * The host activity must implement both RegistrationListener and FragmentHost, because onAttach
 * casts it to each of them.
 */
class SignUpProOneFragment : ParentFragment(), View.OnClickListener, ApiResponseCallback {

    private var mFirstNameET: EditText? = null
    private var mLastNameEt: EditText? = null
    private var mMosaicNameET: EditText? = null
    private var mUserNameET: EditText? = null


    private var mEmailET: EditText? = null
    private var mPasswordEt: EditText? = null
    private var mConfPasswordET: EditText? = null
    private var mAgreeLayout: RelativeLayout? = null
    private var mSignUpLayout: LinearLayout? = null


    /**
     * Created in onStart with this fragment as its callback, so a post made here comes back to
     * onSuccess or onError.
     */
    private  var apiRequester: VolleyHandler? = null
    private var mAgree_TOS_CB: CheckBox? = null
    private var mSubScribeToFreeNewsCB: CheckBox? = null
    private var mSignUpBt: Button? = null
    private var mTermsOfUse: TextView? = null
    /**
     * Nested bundle taken from savedInstanceState in onCreate; when it is non-null, onStart passes
     * it to restoreState.
     */
    private var mStateSavedData: Bundle? = null
    private var mResponse: UserRegistrationResponse? = null
    private var mRequest: UserRegistrationRequest? = null
    /**
     * Holds "1" or "0". It is set only by validateInput, and handleRegistrationResponse reads it
     * with !!, so validateInput must run before a success reply is handled.
     */
    private var mNewsLetterSubscribeStatus: String? = null
    /**
     * Set in onAttach and cleared in onDetach; onSuccess checks it for null to drop a reply that
     * arrives after the fragment has been detached.
     */
    private var mActivity: Activity?=null
    private var m1HomeIcon: ImageView? = null
    private var m2TitleText: TextView? = null
    private var registrationListener: RegistrationListener? = null
    private var m2FragmentNavigator: FragmentHost? = null


    // Returns "true" when every field is valid, otherwise the error message to show.
    private fun validateInput(): String {
        // This runs before any check, so the newsletter flag is updated on every validation
        // attempt, even one that fails.
        mNewsLetterSubscribeStatus = (if (mSubScribeToFreeNewsCB!!.isChecked) 1 else 0).toString()

        // Each name field must hold at least one character. An empty first, last, mosaic or user
        // name falls through all the braces to the shared message at the bottom, so all four
        // report the same first-and-last-name error.
        if (mFirstNameET!!.text != null) {
            if (mFirstNameET!!.text.toString().length >= 1) {
                if (mLastNameEt!!.text != null) {
                    if (mLastNameEt!!.text.toString().length >= 1) {
                        if (mMosaicNameET!!.text != null) {
                            if (mMosaicNameET!!.text.toString().length >= 1)
                                if (mUserNameET!!.text != null) {
                                    if (mUserNameET!!.text.toString().length >= 1) {
                                        if (mMosaicNameET!!.text != null) {
                                            val mMosaicNmeStatus: Boolean
                                            // matches() needs the whole text to fit the pattern,
                                            // so only letters, digits and underscores pass. For
                                            // example, "john_doe1" passes, while "john doe" and
                                            // "café" fail.
                                            mMosaicNmeStatus = Regex("[A-Za-z0-9_]*").matches(mMosaicNameET!!.text
                                                .toString()) && !mMosaicNameET!!.text.toString().contains(" ")

                                            if (!mMosaicNmeStatus) {
                                                return mActivity!!.getString(R.string.dialog_reg_mosaic_name_space_error)
                                            }
                                        }

                                        if (!isValidEmail(mEmailET!!.text.toString())) {
                                            return mActivity!!.getString(R.string
                                                .validate_txt_sign_up_user_email_address)
                                        }
                                        // The length is counted on the raw text, before the
                                        // trimming that submitRegistration applies. For example,
                                        // "abc12" (5 characters) fails here.
                                        if (mPasswordEt!!.text.toString().length < 6) {
                                            return mActivity!!.getString(R.string.validate_txt_sign_up_password_minimum)
                                        }
                                        if (mPasswordEt!!.text.toString() != mConfPasswordET!!.text.toString()) {
                                            return mActivity!!.getString(R.string.validate_txt_sign_up_password_confirm_password_mismatch)
                                        }
                                        if (!mAgree_TOS_CB!!.isChecked) {
                                            return mActivity!!.getString(R.string.validate_txt_sign_up_agree_tos)
                                        }
                                        // The success marker is the literal string "true";
                                        // submitRegistration compares against it without regard to
                                        // case.
                                        return "true"
                                    }
                                }
                        }
                    }
                }
            }
        }
        return mActivity!!.getString(R.string.validate_txt_sign_up_user_fl_name)
    }

    private fun submitRegistration() {
        val mValidateStr = validateInput()
        // Any other return value is a localised error message and goes straight into the
        // validation dialog.
        if (mValidateStr.equals("true", ignoreCase = true)) {

            mRequest = UserRegistrationRequest()
            // trim with the predicate it <= ' ' strips leading and trailing spaces and control
            // characters, not only spaces.
            mRequest!!.setFirstName(mFirstNameET!!.text.toString().trim { it <= ' ' })
            mRequest!!.setLastName(mLastNameEt!!.text.toString().trim { it <= ' ' })
            mRequest!!.setMosaicName(mMosaicNameET!!.text.toString().trim { it <= ' ' })
            mRequest!!.setPassword(mPasswordEt!!.text.toString().trim { it <= ' ' })
            mRequest!!.setUserName(mUserNameET!!.text.toString().trim { it <= ' ' })
            mRequest!!.setEmail(mEmailET!!.text.toString().trim { it <= ' ' })
            mRequest!!.setNewsletterSubscribe(mNewsLetterSubscribeStatus)

            // A missing device registration id is sent as an empty string, so the field always
            // appears in the JSON.
            val mDeviceRegStatus = SharedPrefDataSupplier(mActivity!!).gcmDeviceRegId
            if (mDeviceRegStatus != null) {
                mRequest!!.setDeviceRegId(mDeviceRegStatus)
            } else {
                mRequest!!.setDeviceRegId("")
            }
            mRequest!!.setDeviceType("A")

            // The network check comes before the progress dialog, so no dialog is left open when
            // the device is offline.
            if (!super.isNetworkAvailable(mActivity)) {
                super.showErrorDialog("", "", DialogType.DIALOG_NETWORK_ERROR)
                return
            }
            showProgressDialog(mActivity, getString(R.string.progress_dialog_loading_message))
            val mRequestStr = GsonBuilder().create().toJson(mRequest,
                UserRegistrationRequest::class.java)
            // The endpoint path is appended directly to the base URL from ZenrovelApp, so that
            // base must end with a slash.
            val mUrl = ZenrovelApp.getApiUrl() + "user/userRegistration"
            apiRequester!!.post(mUrl, mRequestStr, null)

            // Disabling the button stops a second submission while one is in flight; onSuccess and
            // onError both enable it again.
            mSignUpBt!!.setEnabled(false)

        } else {
            super.showErrorDialog(
                getString(R.string.dialog_validation_error_header),
                mValidateStr,
                DialogType.DIALOG_VALIDATION_ERROR
            )
        }
    }

    private fun handleRegistrationResponse(pResponse : UserRegistrationResponse?) {
        // Only a success value of exactly 1 counts as a registered account. A null reply, a null
        // flag or any other number goes to the error branch.
        if (pResponse != null && pResponse.getSuccess() != null && pResponse.getSuccess() == 1) {
            val mSharedPref = SharedPrefDataSupplier(mActivity!!)
            mSharedPref.loginUserName=pResponse.getUsername()?.trim { it <= ' ' }
            // The stored password is the field's untrimmed text, while the request sent the
            // trimmed value.
            mSharedPref.loginUserPassword=(mPasswordEt!!.text.toString())
            mSharedPref.loginUserSessionKey=(pResponse.getSessionKey())
            mSharedPref.setLoginUserFName(pResponse.getFirstName())
            mSharedPref.setLoginUserLName(pResponse.getLastName())
            mSharedPref.loginUserMosaicName=(pResponse.getMosaicName())
            if (pResponse.getUserId() != null) {
                // Integer.parseInt throws NumberFormatException if the server sends a non-numeric
                // user id.
                mSharedPref.loginUserId=(Integer.parseInt(pResponse.getUserId()))
            }
            mSharedPref.setLoginUserNewsSubs(mNewsLetterSubscribeStatus!!)
            // The listener is told only after every preference has been written, so the activity
            // can read them straight away.
            registrationListener!!.onRegistrationComplete()


        } else {
            var pMessage: String?

            if (pResponse != null) {
                // Server message codes are mapped to localised strings. An unknown code, or a null
                // message, falls to the generic registration error.
                pMessage = when (pResponse.getMessage()) {
                    "fname_req" -> getString(R.string.dialog_message_reg_fname_req)
                    "lname_req" -> getString(R.string.dialog_message_reg_lname_req)
                    "moscnme_req" -> getString(R.string.dialog_message_reg_mosaic_req)
                    "email_req" -> getString(R.string.dialog_message_reg_email_req)
                    "email_invld" -> getString(R.string.dialog_message_reg_email_invld)
                    "email_unq" -> getString(R.string.dialog_message_reg_email_unq)
                    "usrnme_req" -> getString(R.string.dialog_message_reg_usrnme_req)
                    "mosaicname_unq" -> getString(R.string.dialog_message_reg_mosaicnme_unq)
                    "usrnme_unq" -> getString(R.string.dialog_message_reg_usrnme_unq)
                    "pssw_req" -> getString(R.string.dialog_message_reg_pssw_req)
                    "psw_min" -> getString(R.string.dialog_message_reg_psw_min)
                    else -> getString(R.string.dialog_message_reg_error)
                }
            } else {
                // A null reply means the JSON could not be turned into a response object, which
                // gets its own message.
                pMessage = getString(R.string.reg_response_error_message)
            }
            showErrorDialog(
                getString(R.string.dialog_validation_error_header),
                pMessage,
                DialogType.DIALOG_VALIDATION_ERROR
            )
        }

    }

    private fun isValidEmail(target: CharSequence?): Boolean {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }


    private fun createClickableSpan(text: CharSequence, action: android.view.View.OnClickListener): SpannableString {
        val ss = SpannableString(text)
        // The span covers the whole text, from 0 to its length, so every character of the phrase
        // is tappable.
        ss.setSpan(ClickListenerSpan(action), 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return ss
    }

    private fun enableLinkMovement(pTextView: TextView?) {
        val method = pTextView!!.getMovementMethod()
        // ClickableSpan only receives taps when the TextView has a LinkMovementMethod. It is
        // installed only if it is not already there and linksClickable is true.
        if (((method == null) || (method !is LinkMovementMethod)))
            if (pTextView.linksClickable)
                pTextView.setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan, so a lambda can serve as a link action.
     */
    private class ClickListenerSpan internal constructor(private val listener: android.view.View.OnClickListener) : ClickableSpan() {
        override fun onClick(widget: android.view.View) {
            listener.onClick(widget)

        }
    }

    /**
     * Used by onSaveInstanceState so that empty fields are not written to the bundle, leaving
     * restoreState to skip their keys.
     */
    private fun isNotEmpty(pStr:String?):Boolean{

        if((pStr!=null && pStr.length > 0)) {
            return true
        }

        else{
            return false
        }
    }
    private fun restoreState(){
        try
        {
            AppLog.debug(TAG,"restoreBundleData")
            // mStateSavedData is read with !!. onStart calls this only after checking that it is
            // non-null, and any exception is caught and logged below.
            val  mBundle=this!!.mStateSavedData
            if (mBundle!!.containsKey("first_name") ) {
                mFirstNameET!!.setText(mBundle!!.getString("first_name"))
            }

            if ( mBundle.containsKey("last_name") ) {
                mLastNameEt!!.setText(mBundle.getString("last_name"))
            }
            if ( mBundle.containsKey("mosaic_name") ) {
                mMosaicNameET!!.setText(mBundle.getString("mosaic_name"))
            }

            if ( mBundle.containsKey("email_id") ) {
                mEmailET!!.setText(mBundle.getString("email_id"))
            }

            if ( mBundle.containsKey("user_name") ) {
                mUserNameET!!.setText(mBundle.getString("user_name"))
            }
            if ( mBundle.containsKey("user_password") ) {
                mPasswordEt!!.setText(mBundle.getString("user_password"))
            }

            if ( mBundle.containsKey("confirm_password")) {
                mConfPasswordET!!.setText(mBundle.getString("confirm_password"))
            }

            // A missing key, or a stored false, both leave the box unchecked, so the box never
            // keeps a state the bundle did not record.
            if ( mBundle.containsKey("subscribe_free_newslteer") ) {
                if( mBundle.getBoolean("subscribe_free_newslteer")){
                    mSubScribeToFreeNewsCB!!.setChecked(true)
                }
                else{
                    mSubScribeToFreeNewsCB!!.setChecked(false)
                }
            }
            else{
                mSubScribeToFreeNewsCB!!.setChecked(false)
            }

            if ( mBundle.containsKey("i_agree_tos") ) {
                if( mBundle.getBoolean("i_agree_tos")){
                    mAgree_TOS_CB!!.setChecked(true)
                }
                else{
                    mAgree_TOS_CB!!.setChecked(false)
                }
            }
            else{
                mAgree_TOS_CB!!.setChecked(false)
            }

        }
        catch (e:Exception){
            AppLog.logException(TAG,e)
        }
    }

    private fun applyEditTextPadding(){
        // getDimension returns pixels as a float, and toInt() drops the fraction. Top and bottom
        // padding are set to 0 on each field.
        mFirstNameET!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(),0,resources.getDimension(R.dimen.et_common_right_padding).toInt(),0)
        mLastNameEt!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(),0,resources.getDimension(R.dimen.et_common_right_padding).toInt(),0)
        mMosaicNameET!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(),0,resources.getDimension(R.dimen.et_common_right_padding).toInt(),0)
        mUserNameET!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(),0,resources.getDimension(R.dimen.et_common_right_padding).toInt(),0)
        mEmailET!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(),0,resources.getDimension(R.dimen.et_common_right_padding).toInt(),0)
        mPasswordEt!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(),0,resources.getDimension(R.dimen.et_common_right_padding).toInt(),0)
        mConfPasswordET!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(),0,resources.getDimension(R.dimen.et_common_right_padding).toInt(),0)
    }

    private fun setupTermsText(){


        val term: CharSequence = resources.getString(R.string.tv_tool_bar_sign_up_terms_of_service)
        // The tap opens the terms page through the activity's FragmentHost.
        val termClickableSpan = createClickableSpan(term, View.OnClickListener {
            m2FragmentNavigator!!.openWebPage(getString(R.string.tv_tool_bar_sign_up_terms_of_service),
                getString(R.string.terms_of_use_html_page))
        })
        // Black text is layered over the clickable span's default link styling, across the span's
        // full length.
        termClickableSpan.setSpan(ForegroundColorSpan(Color.BLACK), 0, termClickableSpan.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val privacyPolicy: CharSequence = resources.getString(R.string.tv_tool_bar_sign_up_privacy_policy)
        val privacyPolicyClckListener = createClickableSpan(privacyPolicy,  View.OnClickListener {
            m2FragmentNavigator!!.openWebPage(getString(R.string.tv_tool_bar_sign_up_privacy_policy), getString(R.string.privacy_policy_html_page))
        })

        privacyPolicyClckListener.setSpan(ForegroundColorSpan(Color.BLACK), 0, privacyPolicyClckListener.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val mAnd1SpaceStr = resources.getString(R.string.tv_tool_bar_sign_up_and)
        val andSpace = SpannableString(mAnd1SpaceStr)
        mTermsOfUse!!.setText(getString(R.string.tv_tool_bar_sign_up_i_agree_the) + " ")
        mTermsOfUse!!.append(termClickableSpan)
        mTermsOfUse!!.append(" $andSpace ")
        mTermsOfUse!!.append(privacyPolicyClckListener)
        // Must come after the spans are appended, or the links would not react to taps.
        enableLinkMovement(mTermsOfUse)


    }

    override fun onStart() {
        super.onStart()
        try {
            // Views are found through the activity's view hierarchy, so the inflated layout must
            // already be attached by onStart. A missing id makes the cast throw, which is caught
            // below and logged.
            m1HomeIcon = mActivity!!.findViewById<View>(R.id.iv_tool_bar_church_icon) as ImageView
            m2TitleText = mActivity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
            mFirstNameET = mActivity!!.findViewById<View>(R.id.et_user_first_name) as EditText
            mLastNameEt = mActivity!!.findViewById<View>(R.id.et_user_last_name) as EditText
            mUserNameET = mActivity!!.findViewById<View>(R.id.et_user_name) as EditText
            mEmailET = mActivity!!.findViewById<View>(R.id.et_user_email_address) as EditText
            mPasswordEt = mActivity!!.findViewById<View>(R.id.et_user_password) as EditText
            mMosaicNameET = mActivity!!.findViewById<View>(R.id.et_mosaic_name) as EditText
            mConfPasswordET = mActivity!!.findViewById<View>(R.id.et_user_confirm_password) as EditText
            mAgreeLayout = mActivity!!.findViewById<View>(R.id.rl_Iagree_container) as RelativeLayout
            mSignUpLayout = mActivity!!.findViewById<View>(R.id.ll_sign_up_conatiner) as LinearLayout
            mAgree_TOS_CB = mActivity!!.findViewById<View>(R.id.cb_i_agree_tos) as CheckBox
            mSubScribeToFreeNewsCB = mActivity!!.findViewById<View>(R.id.cb_subscribe_to_free_news_ltr) as CheckBox
            mSignUpBt = mActivity!!.findViewById<View>(R.id.btn_sign_up) as Button
            mTermsOfUse = mActivity!!.findViewById<View>(R.id.tv_i_agree_tos) as TextView

            setupTermsText()
            // A new handler is created on every onStart, replacing any earlier one.
            apiRequester = VolleyHandler(mActivity,  this)
            // The checkboxes route clicks here as well, but only the sign-up button id has a
            // branch in onClick that acts on them.
            mAgree_TOS_CB!!.setOnClickListener(this)
            mSubScribeToFreeNewsCB!!.setOnClickListener(this)
            mSignUpBt!!.setOnClickListener(this)
            applyEditTextPadding()
            val pFontType=Typeface.DEFAULT
            // Setting the default typeface on the password fields gives them the same font as the
            // other fields.
            mPasswordEt!!.typeface=pFontType
            mConfPasswordET!!.typeface=pFontType
            // Saved values are put back only after the views are found, so restoreState writes
            // into the live fields.
            if(mStateSavedData!=null){
                restoreState()
            }

        } catch (e: Exception) {
            AppLog.logException(TAG,e)
        }

        // The toolbar views belong to the activity and may be absent, so they are null-checked
        // before the icon is hidden and the sign-up title is set.
        if(m1HomeIcon!=null){
            m1HomeIcon!!.visibility = View.GONE
        }
        if(m2TitleText!=null){
            m2TitleText!!.text = getString(R.string.tv_tool_bar_sign_up_header)
        }
        // The agreement container is kept invisible, holding its space, while the sign-up
        // container is shown.
        mAgreeLayout!!.visibility=View.INVISIBLE
        mSignUpLayout!!.visibility= View.VISIBLE

    }

    override fun onSaveInstanceState(pOutState:Bundle) {
        super.onSaveInstanceState(pOutState)
        AppLog.debug(TAG,"onSaveInstanceState")
        val pBundleForNetworkBundleMessage = Bundle()
        // The keys written here are the ones restoreState reads; the two checkbox states are
        // always written.
        if(isNotEmpty(mFirstNameET!!.text.toString())){
            pBundleForNetworkBundleMessage.putString("first_name", mFirstNameET!!.text.toString())
        }
        if(isNotEmpty(mLastNameEt!!.text.toString()))
            pBundleForNetworkBundleMessage.putString("last_name", mLastNameEt!!.text.toString())

        if(isNotEmpty(mMosaicNameET!!.text.toString()))
            pBundleForNetworkBundleMessage.putString("mosaic_name", mMosaicNameET!!.text.toString())


        if(isNotEmpty(mEmailET!!.text.toString()))
            pBundleForNetworkBundleMessage.putString("email_id", mEmailET!!.text.toString())

        if(isNotEmpty(mUserNameET!!.text.toString()))
            pBundleForNetworkBundleMessage.putString("user_name", mUserNameET!!.text.toString())

        if(isNotEmpty(mPasswordEt!!.text.toString()))
            pBundleForNetworkBundleMessage.putString("user_password", mPasswordEt!!.text.toString())

        if(isNotEmpty(mConfPasswordET!!.text.toString()))
            pBundleForNetworkBundleMessage.putString("confirm_password", mConfPasswordET!!.text.toString())

        pBundleForNetworkBundleMessage.putBoolean("subscribe_free_newslteer", mSubScribeToFreeNewsCB!!.isChecked)
        pBundleForNetworkBundleMessage.putBoolean("i_agree_tos", mAgree_TOS_CB!!.isChecked)
        // The bundle is handed to the parent fragment manager's putFragment under the same key
        // that onCreate looks up.
        this.parentFragmentManager.putFragment(pBundleForNetworkBundleMessage,"sign_up_Persistent_data",this)
    }

    override fun onSuccess(pResponse: Any?) {
        dismissProgressDialog()
        mSignUpBt!!.setEnabled(true)
        AppLog.info(TAG,"Success Response")
        // The reply is parsed before the attach check, so mResponse is updated even when handling
        // is skipped.
        mResponse = GsonBuilder().create().fromJson(pResponse.toString(),
            UserRegistrationResponse::class.java)
        // getString and showErrorDialog need an attached fragment, so a reply that arrives after
        // detaching is dropped here.
        if (mActivity == null || !isAdded) {
            return
        }
        handleRegistrationResponse(mResponse)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.debug(TAG,"here")

        // Applies the same toolbar and container state as onStart when a started activity returns
        // a result.
        if(m1HomeIcon!=null){
            m1HomeIcon!!.visibility = View.GONE
        }
        if(m2TitleText!=null){
            m2TitleText!!.text = getString(R.string.tv_tool_bar_sign_up_header)
        }
        mAgreeLayout!!.visibility=View.INVISIBLE
        mSignUpLayout!!.visibility= View.VISIBLE

    }

    override fun onAttach(pActivity: Activity) {
        super.onAttach(pActivity)
        this.mActivity=pActivity
        // The host activity is cast to both interfaces; a host that lacks either one makes this
        // throw ClassCastException.
        registrationListener= pActivity as RegistrationListener
        m2FragmentNavigator=pActivity as FragmentHost
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.debug(TAG,"onCreate")
        if(savedInstanceState!=null){
            AppLog.debug(TAG,"savedInstanceState")

            // Only the nested bundle under this key is kept; restoreState applies it once the
            // views exist in onStart.
            mStateSavedData = savedInstanceState.getBundle("sign_up_Persistent_data")

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLog.debug(TAG,"onCreateView")
        return inflater.inflate(R.layout.fragment_sign_up_pro_one, container, false)
    }

    override fun onClick(pView: android.view.View) {

        when(pView.id){
            R.id.btn_sign_up ->{
                submitRegistration()

            }
            R.id.tv_i_agree_tos ->{
                // The instance is retained across configuration changes before the web page is
                // opened.
                this.retainInstance = true
        m2FragmentNavigator!!.openWebPage(getString(R.string.tv_tool_bar_sign_up_terms_of_service),
            getString(R.string.terms_of_use_html_page))

            }
        }

    }

    override fun onDetach() {
        super.onDetach()
        // m2FragmentNavigator is not cleared here; the callbacks use mActivity being null, or
        // isAdded, to tell that the fragment is gone.
        mActivity=null
        registrationListener=null
    }

    /**
     * A network error is logged and shown. The progress dialog closes and the button is enabled
     * again so the user can retry.
     */
    override fun onError(pError: VolleyError?) {
        dismissProgressDialog()
        mSignUpBt!!.setEnabled(true)
        AppLog.error(TAG,"ERROR Response "+pError)
        // getString throws on a fragment that is not attached, so the dialog is shown only while
        // it is added.
        if (isAdded) {
            showErrorDialog(
                getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_common_error_message),
                DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    override fun onPause() {
        super.onPause()
        AppLog.debug(TAG,"onPause")
    }

    companion object {
        /**
         * Log tag used for every AppLog call in this fragment.
         */
        private val TAG ="SignUpProOneFragment"
    }


}
