/*
 * Loads a bundled HTML asset into a WebView, scrolled to an anchor taken from the fragment
 * arguments, and restyles the host activity's shared toolbar for this screen. onAttach keeps the
 * host activity and casts it to AboutListener. onStart then looks up the toolbar views and the
 * WebView through that activity, restyles the toolbar, and starts the load. Exceptions in these
 * steps are logged, not rethrown.
 */
package app.dralavia

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.base.ParentFragment
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppLog
import app.listeners.AboutListener

class AboutDetailFragment : ParentFragment(), View.OnClickListener {

    private var hostActivity: Activity? = null
    private var listener: AboutListener? = null
    private var webView: WebView? = null
    private var url: String? = null

    private
    /**
     * Needs the view lookups from onStart first. A host that is not an AppCompatActivity or has no
     * support action bar throws at the !! cast; the catch logs it, and the later view changes are
     * skipped.
     */
    fun configureToolbarViews() {
        try {
            toolbar?.visibility = View.VISIBLE
            (hostActivity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            backIcon?.visibility = View.GONE
            menuIcon?.visibility = View.GONE
            subtitleText?.visibility = View.GONE
            searchIcon?.visibility = View.VISIBLE
            containerLayout?.visibility = View.VISIBLE
            logoIcon?.visibility = View.VISIBLE
            titleText?.setPadding(0, 0, 0, 0)
            subtitleText?.visibility = View.GONE
        } catch (e: Exception) {
            AppLog.logException("AboutDetailFragment", e)
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            if (arguments != null) {
                // An anchor name, not a full address; it stays null when the key is absent.
                url = requireArguments().getString("selected_about_url")
            }
            val activity = hostActivity!!
            toolbar = activity.findViewById(R.id.tb_tool_bar)
            titleText = activity.findViewById(R.id.tv_tool_bar_header_name)
            logoIcon = activity.findViewById(R.id.iv_tool_bah_home_icon)
            backIcon = activity.findViewById(R.id.iv_tool_bar_search_icon)
            menuIcon = activity.findViewById(R.id.iv_tool_bar_camera_icon)
            subtitleText = activity.findViewById(R.id.tv_tool_bar_save)
            searchIcon = activity.findViewById(R.id.iv_tool_bah_back_icon)
            containerLayout = activity.findViewById(R.id.ll_tool_bar_back_container)
            titleText?.text = getString(R.string.tv_tool_bar_zenrovel_abt_zenrovel)
            menuIcon?.setBackgroundResource(R.drawable.icn_routemap)
            // set up web view.
            webView = activity.findViewById(R.id.wv_aboutdetail_webview)
            configureToolbarViews()
            // view html
            if (url != null && url!!.isNotEmpty()) {
                showProgressDialog(hostActivity, "Loading...")
                webView!!.setBackgroundColor(Color.TRANSPARENT)
                webView!!.settings.javaScriptEnabled = true
                val aboutpage = getString(R.string.about_html_page)
                val stringUrl = "file:///android_asset/$aboutpage.html#$url"
                webView!!.loadUrl(stringUrl)
                // The dialog is dismissed after a fixed 1500 ms rather than on a page-finished
                // callback, so it can close before the page renders.
                webView!!.postDelayed({ dismissProgressDialog() }, 1500)
            }
        } catch (e: Exception) {
            AppLog.logException("AboutDetailFragment", e)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        hostActivity = activity
        // Throws ClassCastException unless the host implements AboutListener.
        listener = activity as AboutListener
    }

    override fun onCreateView(inflater: LayoutInflater,
             container: ViewGroup?,
             savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_about_detail, container, false
        )
    }

    override fun onClick(v: View) {
    }

    override fun onDetach() {
        super.onDetach()
        hostActivity = null
        listener = null
    }

    companion object
}
