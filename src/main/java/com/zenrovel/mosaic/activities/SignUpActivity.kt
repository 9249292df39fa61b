/*
 * Hosts the sign-up flow as a chain of fragments in one container, moved forward by callbacks from
 * those fragments. showStep swaps the fragment in and sets the toolbar title and icons for the
 * step. onRegistrationComplete leads to the profile step, onDetailsEntered stores the details and
 * opens the location step, showFinishStep opens the welcome page, and onStartClicked opens
 * MainActivity. openWebPage shows a terms page with a close icon. currentStep decides what back
 * does: on the terms page it pops that page, and anywhere else it leaves for SplashActivity.
 */
package com.zenrovel.mosaic.activities

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import app.base.BaseActivity
import app.codes.SignUpStep
import app.dralavia.IAgreeTosFragment
import app.dralavia.SignUpLocationFragment
import app.dralavia.SignUpProOneFragment
import app.dralavia.SignUpProfileFragment
import app.dralavia.WelcomeFragment
import app.requests.SignUpDetails
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppLog
import app.listeners.ApiCallback
import app.callbacks.ApiResponseCallback
import app.callbacks.FragmentHost
import app.callbacks.RegistrationListener
import app.callbacks.SignUpHost
import listeners.SignUpListener
import listeners.StepChangeListener
import w5.WelcomeListener

class SignUpActivity : BaseActivity(), RegistrationListener,SignUpHost,SignUpListener,ApiCallback,StepChangeListener,FragmentHost,WelcomeListener,View.OnClickListener{

    // Add fields to store the fragment instances
    private var stepOneFragment: SignUpProOneFragment? = null

    private val tag = "SignUpActivity"
    private var currentFragment: ApiResponseCallback?=null
    private var fragmentManager: FragmentManager? = null
    /**
     * Read only by onBackPressed to tell the terms page from the other steps.
     */
    private var currentStep: SignUpStep? = null
    /**
     * Filled by onDetailsEntered before step three puts it into the location fragment's arguments;
     * it is null if step three is reached any other way.
     */
    private var signUpDetails:SignUpDetails?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        val footerToolbar = findViewById<View>(R.id.tb_tool_bar) as Toolbar

        // The toolbar, title and icon views set here are what showStep and updateFooterVisibility
        // change later.
        toolbar = footerToolbar
        val tvTitle:TextView=findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
        titleText = tvTitle
        backIcon = findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
        logoIcon = findViewById<View>(R.id.iv_tool_bar_church_icon) as ImageView
        setSupportActionBar(toolbar)
        fragmentManager=supportFragmentManager
        titleText?.text=getString(R.string.tv_tool_bar_sign_up_header)
        showStep(SignUpStep.SIGN_UP_FRAG_ENUM_ONE)
        // A tap on the logo icon reaches onBackPressed through onClick.
        logoIcon?.setOnClickListener(this)
    }

    /**
     * Each fragment step replaces the container and is pushed on the back stack. The strings are
     * read only by the terms step, as header and then HTML file name; passing fewer than two
     * throws, and the catch below logs it.
     */
    private fun showStep(step:SignUpStep,vararg strings:String) {
        try {
            currentStep = step
            val fragmentTransaction = fragmentManager!!.beginTransaction()
            if (step == SignUpStep.SIGN_UP_FRAG_ENUM_ONE) {
                // Step one hides the logo icon, which the terms step makes visible as a close
                // button.
                logoIcon?.visibility =View.INVISIBLE
                stepOneFragment = SignUpProOneFragment()
                currentFragment=stepOneFragment
                titleText?.text=getString(R.string.tv_tool_bar_sign_up_header)
                fragmentTransaction.replace(R.id.rl_sign_up_frag_container, stepOneFragment!!)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            } else if (step == SignUpStep.SIGN_UP_FRAG_ENUM_TWO) {
                titleText?.text=getString(R.string.tv_tool_bar_sign_up_profile_det)
                val tempFrag=SignUpProfileFragment()
                fragmentTransaction.replace(R.id.rl_sign_up_frag_container, tempFrag)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            } else if (step == SignUpStep.SIGN_UP_FRAG_ENUM_THREE) {
                titleText?.text=getString(R.string.tv_tool_bar_sign_up_location_details)
                val bundle =Bundle()
                // Passing the details as a Serializable argument requires SignUpDetails to be
                // Serializable.
                bundle.putSerializable("signup_details",signUpDetails)
                val tempFrag=SignUpLocationFragment()
                tempFrag.arguments=bundle
                fragmentTransaction.replace(R.id.rl_sign_up_frag_container, tempFrag)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            } else if(step==SignUpStep.SIGN_UP_FRAG_ENUM_FOUR){
                // showStep never shows the toolbar again; only setSyncPending(false)
                // does.
                toolbar?.visibility =View.GONE
                fragmentTransaction.replace(R.id.rl_sign_up_frag_container, WelcomeFragment())
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }else if(step==SignUpStep.SIGN_UP_FRAG_ENUM_I_AGREE_TOS){
                val headerName=strings[0]
                val htmlFileName=strings[1]
                titleText?.text=headerName
                // The logo becomes a close button; it is hidden again only when step one is shown.
                logoIcon?.visibility =View.VISIBLE
                logoIcon?.setBackgroundResource(R.drawable.close)
                val tempFrag=IAgreeTosFragment()
                val bundle=Bundle()
                bundle.putString("tos_html_page_name",htmlFileName)
                tempFrag.arguments=bundle
                fragmentTransaction.replace(R.id.rl_sign_up_frag_container, tempFrag)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
            else if(step==SignUpStep.SIGN_UP_FRAG_ENUM_FIVE){
                // This step begins a transaction but never commits it, and it ends sign-up by
                // opening MainActivity.
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        } catch (e: Exception) {
            AppLog.logException(tag, e)
        }
    }

    /**
     * True hides the toolbar and false shows it.
     */
    private fun updateFooterVisibility(isTrue:Boolean){
        if(isTrue){
            toolbar?.visibility=View.GONE
        }else{
            toolbar?.visibility=View.VISIBLE
        }
    }


    /**
     * The step number is ignored.
     */
    override fun onAction(step: Int) {

    }

    /**
     * Back on the terms page pops that page and sets currentStep to step one, whichever step
     * opened it. On every other step, back does not pop fragments; it restarts at SplashActivity
     * with "is_form_logout" set and finishes.
     */
    override fun onBackPressed() {
        if (currentStep==SignUpStep.SIGN_UP_FRAG_ENUM_I_AGREE_TOS) {
            currentStep = SignUpStep.SIGN_UP_FRAG_ENUM_ONE
            fragmentManager!!.popBackStack()
        } else {
            val signUpIntent = Intent(this, SplashActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("is_form_logout", true)
            signUpIntent.putExtras(bundle)
            startActivity(signUpIntent)
            finish()
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_tool_bar_church_icon->{
               onBackPressed()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true marks every touch event that no view handled as consumed by this
        // activity.
        return true
    }

    override fun onStartClicked() {
        showStep(SignUpStep.SIGN_UP_FRAG_ENUM_FIVE)
    }

    override fun onDetailsEntered(signUpDetails: SignUpDetails) {
       this.signUpDetails=signUpDetails
        showStep(SignUpStep.SIGN_UP_FRAG_ENUM_THREE)
    }

    /**
     * Confirmation needs no action in this activity.
     */
    override fun onConfirm() {

    }

    override fun showFinishStep() {
       showStep(SignUpStep.SIGN_UP_FRAG_ENUM_FOUR)
    }

    override fun onRegistrationComplete() {
        showStep(SignUpStep.SIGN_UP_FRAG_ENUM_TWO)

    }

    override fun openWebPage(headerName: String,htmlFile:String) {
        showStep(SignUpStep.SIGN_UP_FRAG_ENUM_I_AGREE_TOS,headerName,htmlFile)
    }

    override fun setSyncPending(isFragment: Boolean) {
        // setSyncPending(true) hides the toolbar and false shows it again.
        updateFooterVisibility(isFragment)
    }


}
