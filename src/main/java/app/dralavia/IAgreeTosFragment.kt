/*
 * Shows an HTML page in a WebView, reading it from a raw resource named by the
 * "tos_html_page_name" argument. onAttach stores the activity. On each resume the fragment looks
 * up the WebView and toolbar views, configures the toolbar, then hides the WebView behind a
 * progress dialog and loads the page. TosWebViewClient's onPageFinished reveals the WebView again,
 * and onDetach clears the stored references.
 */
package app.dralavia

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.base.ParentFragment
import app.callbacks.FragmentHost
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppLog
import java.io.ByteArrayOutputStream
import java.io.IOException

class IAgreeTosFragment : ParentFragment() {


    private var activity: Activity? = null
    private var host: FragmentHost? = null
    private var webView: WebView? = null


    //Log Variable
    private val logTag = "IAgreeTOSFragment"

    /**
     * True shows the WebView and dismisses the progress dialog, and false hides it behind a
     * loading dialog. The false call must come before loading starts, and the true call comes from
     * onPageFinished.
     */
    private fun setLoadingVisible(visible: Boolean) {

        if (visible) {
            webView!!.visibility = View.VISIBLE
            super.dismissProgressDialog()

        } else {
            webView!!.visibility = View.GONE
            super.showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
        }

    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        this.activity = activity
        // The host activity must implement FragmentHost, or this cast throws.
        host = activity as FragmentHost
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_iagree_tos, container, false)
    }

    override fun onResume() {
        super.onResume()

        //initializing webview & setting basic setting for webview
        webView = activity!!.findViewById<View>(R.id.wv_i_agree_tos) as WebView


        super.setTitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView)
        super.setLogoIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView)
        super.setBackIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView)
        super.setMenuIcon(activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView)
        super.setSubtitleText(activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView)
        super.setSearchIcon(activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView)
        super.setContainerLayout(activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout)
        applyToolbarLayout()
        val args: Bundle? = arguments
        if (args != null) {
            val statusType = args.getString("tos_html_page_name")
            // Without this argument nothing is loaded, and the WebView keeps whatever visibility
            // the layout gives it.
            if (statusType != null) {
                setLoadingVisible(false)
                webView!!.setBackgroundColor(0x01000000)
                webView!!.webViewClient = TosWebViewClient()
                webView!!.settings.javaScriptEnabled = true
                val htmlAsString = readRawResource(statusType)
                webView!!.loadDataWithBaseURL("", htmlAsString, "text/html", "UTF-8", "")
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
        host = null
    }

    private inner class TosWebViewClient : WebViewClient() {
        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            setLoadingVisible(true)
        }

        /**
         * Every followed link is loaded into this same WebView, and returning true tells the
         * WebView the app has already handled the navigation.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

    }


    /**
     * Resolves the resource by name at runtime and copies it one byte at a time. On an IOException
     * the trace is printed and whatever was read so far is returned. toString decodes the bytes
     * with the platform default charset.
     */
    private fun readRawResource(pageName: String): String {
        val file: Int = resources.getIdentifier(pageName, "raw", requireContext().packageName)
        val `is` = resources.openRawResource(file)
        val outputStream = ByteArrayOutputStream()
        try {
            var i = `is`.read()
            while (i != -1) {
                outputStream.write(i)
                i = `is`.read()
            }
            `is`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return outputStream.toString()
    }

    /**
     * Any exception here, such as a missing support action bar or a non-AppCompat activity, is
     * logged under logTag and swallowed, leaving the later toolbar changes unapplied.
     */
    private fun applyToolbarLayout() {
        try {
            val appCompatActivity: AppCompatActivity = activity as AppCompatActivity

            val actionBar = appCompatActivity.supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(false)

            if (getBackIcon() != null)
                getBackIcon()!!.setVisibility(View.GONE)

            if (getMenuIcon() != null)
                getMenuIcon()!!.setVisibility(View.GONE)

            if (getSearchIcon() != null)
                getSearchIcon()!!.setVisibility(View.VISIBLE)

            if (getContainerLayout() != null)
                getContainerLayout()!!.setVisibility(View.VISIBLE)

            if (getLogoIcon() != null) {
                getLogoIcon()!!.setVisibility(View.INVISIBLE)

            }

            if (getTitleText() != null) {
                getTitleText()!!.setPadding(0, 0, 0, 0)

            }
        } catch (ex: Exception) {
            AppLog.error(logTag, ex.message)
        }
    }
}
