/*
 * Runs an Android fragment screen that shows a toolbar header, a list of underlined link names and
 * an embedded intro video. The host activity is captured in onAttach and cast to AboutListener.
 * onStart looks up views through that activity, wires the video player to its media controls,
 * fills the list and routes clicks through onClick. A list row sends its matching URL to the
 * listener, while the play button plays a bundled raw video. onDetach clears the activity and
 * listener, so setup and clicks expect the fragment to be attached.
 */
package app.dralavia

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.adapters.UnderlinedTextAdapter
import app.base.ParentFragment
import app.listeners.AboutListener
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppLog

/**
 * Shows about info for zenrovel
 */
class AboutZenrovelFragment : ParentFragment(), View.OnClickListener {
    /**
     * Held only between onAttach and onDetach; onStart dereferences it with !!, so it must run
     * while attached.
     */
    private var activity: Activity? = null
    private var listener: AboutListener? = null
    private var videoView: VideoView? = null
    private var listView: ListView? = null
    private var playButton: ImageView? = null
    private var mediaController: MediaController? = null

    /**
     * Only the search icon and the play button register this listener in onStart, so other ids are
     * ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_tool_bar_search_icon -> {
                AppLog.info(TAG, "Search Icon Clicked:::")
                listener!!.onSearchClicked()
            }
            R.id.btn_abtzentangle_play -> {
                onPlayClicked()
            }
        }
    }

    private fun openUrl(item:String){
        listener!!.onUrlSelected(item)
    }

    override fun onStart() {
        super.onStart()
        try {
            // Views are found through the activity rather than this fragment's own view, so the
            // ids must be in the activity's hierarchy; a missing id makes the cast throw, and the
            // catch below then skips all remaining setup.
            toolbar = activity!!.findViewById(R.id.tb_tool_bar) as Toolbar
            titleText = activity!!.findViewById(R.id.tv_tool_bar_header_name) as TextView
            logoIcon = activity!!.findViewById(R.id.iv_tool_bah_home_icon) as ImageView
            searchIcon = activity!!.findViewById(R.id.iv_tool_bar_search_icon) as ImageView
            subtitleText = activity!!.findViewById(R.id.tv_tool_bar_save) as TextView
            backIcon = activity!!.findViewById(R.id.iv_tool_bah_back_icon) as ImageView
            containerLayout = activity!!.findViewById(R.id.ll_tool_bar_back_container) as LinearLayout
            titleText?.text = getString(R.string.tv_tool_bar_zenrovel_abt_zenrovel)
            menuIcon = activity!!.findViewById(R.id.iv_tool_bar_camera_icon) as ImageView
            menuIcon?.setBackgroundResource(R.drawable.icn_routemap)
            updateViews()
            // The two arrays are paired by index, so the URL array must be at least as long as the
            // name array shown in the list.
            val urlNameArray=resources.getStringArray(R.array.About_urlNameArray)
            val urlUrlArray=resources.getStringArray(R.array.About_urlArray)
            videoView=activity!!.findViewById(R.id.vv_abtzentangle_video) as VideoView
            mediaController= MediaController(requireContext())
            // Anchoring the controller to the video view and giving it that view as its player
            // makes its on-screen controls drive the same playback.
            mediaController?.setAnchorView(videoView)
            videoView!!.setMediaController(mediaController)
            mediaController!!.setMediaPlayer(videoView)

            listView=activity!!.findViewById(R.id.lv_abtzentangle_links) as ListView
            playButton=activity!!.findViewById(R.id.btn_abtzentangle_play) as ImageView

            searchIcon?.setOnClickListener(this)


            listView!!.setOnItemClickListener { parent, view, position, id ->
                val item=urlUrlArray[position]
                openUrl(item)
            }
            playButton?.setOnClickListener(this)
            menuIcon?.isEnabled = true
            listView!!.adapter=UnderlinedTextAdapter(activity!!,urlNameArray)


        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        // Throws ClassCastException if the host does not implement AboutListener.
        listener = activity as AboutListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_abt_zentagle, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        this.activity = null
        listener = null
    }

    private fun updateViews() {
        // If the activity is not an AppCompatActivity or has no support action bar, this throws
        // and none of the visibility changes below are applied.
        try {
            (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            logoIcon?.visibility = View.VISIBLE
            titleText?.setPadding(0, 0, 0, 0)
            toolbar?.visibility=View.VISIBLE
            menuIcon?.visibility = View.VISIBLE
            searchIcon?.visibility = View.VISIBLE
            logoIcon?.visibility = View.VISIBLE
            backIcon?.visibility = View.GONE
            subtitleText?.visibility = View.GONE
        } catch (ex: Exception) {
            AppLog.logException(TAG, ex)
        }
    }

    private fun onPlayClicked(){
        // The button stays hidden during playback and reappears only through the completion
        // listener.
        playButton!!.visibility=View.INVISIBLE
        try{
            val packageName=requireActivity().packageName
            val pathUrl=R.raw.vdo_intro
            // Builds an android.resource URI from the package name and the numeric raw resource
            // id.
            val uri=Uri.parse("android.resource://$packageName/$pathUrl")
            videoView!!.setVideoURI(uri)
            videoView!!.start()
            videoView!!.setOnCompletionListener {                playButton!!.visibility=View.VISIBLE

            }

        }
        catch(ex:Exception){
            AppLog.logException(TAG,ex)
        }
    }
    companion object {
        /**
         * Tag passed to every AppLog call in this class.
         */
        private const val TAG = "AbtZentagleFragment"
    }
}
