/*
 * Plays one YouTube video described by a T3ItemModel from the arguments, and switches the host
 * activity's shared toolbar and orientation around fullscreen playback. onCreateView reads the
 * item and onAttach keeps the host activity. onStart looks up the toolbar views, the player view
 * and the fullscreen container through that activity, then wires the fullscreen listener, restyles
 * the toolbar and initializes the player, in that order. onDestroy releases the player. Exceptions
 * inside onStart are logged under logTag rather than rethrown.
 */
package app.dralavia

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.T3ItemModel
import com.zenrovel.mosaic.utilities.AppLog

/**
 * Youtube fragment
 */
class YoutubeFragment : Fragment() {

    private var hostActivity: Activity? = null
    /**
     * Set by the fullscreen listener; true while the player's view sits in fullscreenContainer.
     */
    private var fullscreen = false
    /**
     * Read from the arguments in onCreateView, which runs before onStart, so updateToolbar and
     * initPlayer see it.
     */
    private var item: T3ItemModel? = null
    private var titleView: TextView? = null
    private var searchIcon: ImageView? = null
    private var cameraIcon: ImageView? = null
    private var saveView: TextView? = null
    protected var toolbar: Toolbar? = null
    private var homeIcon: ImageView? = null
    private var backIcon: ImageView? = null
    private var backContainer: LinearLayout? = null
    private var playerView: YouTubePlayerView? = null
    private var fullscreenContainer: FrameLayout? = null

    private var logTag = "ZenrovelYoutubeFragment"

    /**
     * Initializes the player manually with the given options. Once the player reports ready, the
     * listener loads the item's video id from 0 seconds. The callback requires item to be set; a
     * null id leaves the player idle.
     */
    private fun initPlayer(options: IFramePlayerOptions)
    {
        playerView!!.initialize(object : AbstractYouTubePlayerListener()
        {
            override fun onReady(youTubePlayer: YouTubePlayer)
            {
                val videoId = item!!.getVideoThumb()
                if (videoId != null) {
                    youTubePlayer.loadVideo(videoId, 0f)
                }
            }

        }, options)
    }

    /**
     * Shows the back icon and container, hides the search, camera, home and save views, and uses
     * the item's title when there is one. A view still null, or a host without a support action
     * bar, throws on !!; the catch logs it and leaves the remaining changes undone.
     */
    private fun updateToolbar()
    {
        try
        {
            toolbar!!.visibility = View.VISIBLE
            (hostActivity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            searchIcon!!.visibility = View.GONE
            cameraIcon!!.visibility = View.GONE
            backIcon!!.visibility = View.VISIBLE
            backContainer!!.visibility = View.VISIBLE
            homeIcon!!.visibility = View.GONE
            titleView!!.setPadding(0, 0, 0, 0)
            saveView!!.visibility = View.GONE
            if (item != null)
            {
                titleView!!.text = item!!.getTitle()
            }
        } catch (e: Exception)
        {
            AppLog.logException(logTag, e)
        }
    }

    override fun onStart()
    {
        super.onStart()
        try
        {
            hostActivity!!.let {

                toolbar = it.findViewById(R.id.tb_tool_bar)
                titleView = it.findViewById(R.id.tv_tool_bar_header_name)
                homeIcon = it.findViewById(R.id.iv_tool_bah_home_icon)
                searchIcon = it.findViewById(R.id.iv_tool_bar_search_icon)
                cameraIcon = it.findViewById(R.id.iv_tool_bar_camera_icon)
                saveView = it.findViewById(R.id.tv_tool_bar_save)
                backIcon = it.findViewById(R.id.iv_tool_bah_back_icon)
                backContainer = it.findViewById(R.id.ll_tool_bar_back_container)

                playerView = it.findViewById(R.id.youtube_layout)
                fullscreenContainer = it.findViewById(R.id.full_screen_view_container)
            }

            // controls(1) shows the player's on-screen controls, and fullscreen(1) shows its
            // fullscreen button, which drives the listener below.
            val options: IFramePlayerOptions = IFramePlayerOptions.Builder()
                .controls(1)
                .fullscreen(1)
                .build()

            // The player is initialized manually in initPlayer
            playerView!!.enableAutomaticInitialization = false
            // Entering and leaving fullscreen are mirror steps on the container, the toolbar and
            // the requested orientation.
            playerView!!.addFullscreenListener(object : FullscreenListener
            {
                override fun onExitFullscreen()
                {
                    fullscreen = false
                    fullscreenContainer!!.visibility = View.GONE
                    fullscreenContainer!!.removeAllViews()
                    // Make the toolbar visible again
                    toolbar!!.visibility = View.VISIBLE
                    // Portrait is forced on exit whatever orientation the activity had before
                    // entering.
                    hostActivity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                }

                override fun onEnterFullscreen(view: View,
                                               function0: () -> Unit) {
                    fullscreen = true
                    fullscreenContainer!!.visibility = View.VISIBLE
                    // Cleared first so that only the view passed in is shown, even if an earlier
                    // entry left one behind.
                    fullscreenContainer!!.removeAllViews()
                    fullscreenContainer!!.addView(view)
                    // Hide the toolbar
                    toolbar!!.visibility = View.GONE
                    hostActivity!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                }
            })

            // Update the toolbar appearance
            updateToolbar()

            // Initialize the player
            initPlayer(options)
        } catch (e: Exception)
        {
            AppLog.logException(logTag, e)
        }
    }

    override fun onResume()
    {
        super.onResume()
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // Throws ClassCastException when the context is not a FragmentActivity; the stored
        // activity is later used for view lookups and orientation requests.
        hostActivity = context as FragmentActivity
        super.onAttach(context as Activity)
    }

    override fun onCreateView(inflater: LayoutInflater,
             container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view: View = inflater.inflate(
            R.layout.fragment_youtube_player, container, false)
        if (arguments != null)
        {
            // Under the key t3_object; the cast yields null when the key is absent.
            item = requireArguments().getSerializable("t3_object") as T3ItemModel?
        }
        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration)
    {
        val orientation = newConfig.orientation
        // Landscape stretches the player to fill its parent and portrait shrinks it back to its
        // content size; any other orientation value leaves its size unchanged.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            playerView!!.matchParent()
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            playerView!!.wrapContent()
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy()
    {
        // Frees the player's resources; requires onStart to have found playerView, or the !!
        // throws.
        playerView!!.release()
        super.onDestroy()
    }
}
