/*
 * Shows the details of one step-out passed in through the fragment arguments. onResume finds views
 * in the host activity, sets up the shared toolbar, underlines the hashtag and widens its touch
 * area, and loads the instruction image with Picasso. Hashtag and search-button clicks go to the
 * host activity, which is cast to HashtagClickListener. The activity reference is stored in
 * onAttach and cleared in onDetach, so every lookup in onResume relies on running between those
 * two callbacks.
 */
package app.dralavia

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.base.ParentFragment
import listeners.HashtagClickListener
import app.callbacks.Refreshable
import app.network.SharedPrefDataSupplier
import app.search.AdvancedSearchModel
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.TangleStepOutModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.CustomTextView
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation

class StepOutDetailsFragment : ParentFragment(), View.OnClickListener {
    private var detailsImage: ImageView? = null
    private var searchButton: Button? = null
    private var searchText: EditText? = null
    private var loader: SharedPrefDataSupplier? = null
    private var stepOutModel: TangleStepOutModel? = null
    private var searchRequest: AdvancedSearchModel? = null
    /**
     * Set in onAttach and nulled in onDetach; the !! uses in onResume throw when it is null, and
     * the catch block there logs the failure.
     */
    private var activity: Activity? = null
    private var noStepOutsText: TextView? = null

    /**
     * Relies on the toolbar setters in onResume having run first, since each getter returns the
     * view stored by its setter. If the support action bar is missing, the !! throws, and the
     * remaining visibility changes are skipped and only logged.
     */
    private fun applyViewVisibility() {
        try {
            getToolbar()?.visibility = View.VISIBLE
            val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            getBackIcon()?.visibility = View.VISIBLE
            getMenuIcon()?.visibility = View.VISIBLE
            getSubtitleText()?.visibility = View.GONE
            getSearchIcon()?.visibility = View.GONE
            getContainerLayout()?.visibility = View.GONE
            getLogoIcon()?.visibility = View.VISIBLE
            getTitleText()?.setPadding(0, 0, 0, 0)
        } catch (e: Exception) {
            AppLog.logException(TAG, e)
        }
    }

/*--  Lifecycle --*/

    override fun onResume() {
        super.onResume()
        try {
            // Views are looked up through the activity, not through the fragment's own view, so
            // each id must be present in the activity's current hierarchy.
            detailsImage = activity!!.findViewById(R.id.iv_tangle_stepout_details) as ImageView
            searchText = activity!!.findViewById(R.id.et_search_text) as EditText
            searchButton = activity!!.findViewById(R.id.btn_search) as Button
            noStepOutsText = activity!!.findViewById(R.id.tv_no_step_outs) as TextView

            setToolbar(activity!!.findViewById(R.id.tb_tool_bar) as Toolbar)

            setTitleText(activity!!.findViewById(R.id.tv_tool_bar_header_name) as TextView)
            setLogoIcon(activity!!.findViewById(R.id.iv_tool_bah_home_icon) as ImageView)
            setSearchIcon(activity!!.findViewById(R.id.iv_tool_bar_search_icon) as ImageView)
            setMenuIcon(activity!!.findViewById(R.id.iv_tool_bar_camera_icon) as ImageView)
            setSubtitleText(activity!!.findViewById(R.id.tv_tool_bar_save) as TextView)
            setBackIcon(activity!!.findViewById(R.id.iv_tool_bah_back_icon) as ImageView)
            setContainerLayout(activity!!.findViewById(R.id.ll_tool_bar_back_container) as LinearLayout)
            getTitleText()?.text = getString(R.string.tangle_step_out)
            searchText!!.setPadding(resources.getDimension(R.dimen.et_common_left_padding).toInt(), 0, resources.getDimension(R.dimen.et_common_right_padding).toInt(), 0)

            applyViewVisibility()

            //Initialize data supplier instance
            loader = SharedPrefDataSupplier(activity!!)

            //Set Click listeners
            searchButton!!.setOnClickListener(this)
            getBackIcon()?.setOnClickListener(this)

            val bundle = arguments
            // Without this key, only the toolbar, padding and listeners are set up, and the
            // hashtag and image stay empty.
            if (bundle != null && bundle.containsKey("tangle_stepout_model")) {
                stepOutModel = bundle.getSerializable("tangle_stepout_model") as TangleStepOutModel?
                val tvHashTag = activity!!.findViewById(R.id.tv_hashtag) as CustomTextView
                val delegate: View = tvHashTag

                // The underline spans the whole text, so a tag like "#walk" gets a span from 0 to
                // 5.
                tvHashTag.text = SpannableString(stepOutModel!!.getHashTag()).apply { setSpan(UnderlineSpan(), 0, this.length, 0) }
                tvHashTag.setOnClickListener(this)

                // enlarge the hashtag's hit area once its parent has been laid out
                (tvHashTag.parent as View).post {
                    val rect = Rect()
                    delegate.getHitRect(rect)
                    // Each side grows by 20 px, so a 100x40 hit rect becomes 140x80. A parent
                    // holds only one TouchDelegate, so this replaces any delegate it already had.
                    rect.top -= 20 // increase top hit area
                    rect.bottom += 20 // increase bottom hit area
                    rect.left -= 20 // increase left hit area
                    rect.right += 20 // increase right hit area
                    val touchDelegate = TouchDelegate(rect, delegate)
                    if (View::class.java.isInstance(delegate.parent)) {
                        (delegate.parent as View).touchDelegate = touchDelegate
                    }
                }

                showProgressDialog(getActivity(), "")
                val stepOutDetailsScroll = requireView().findViewById(R.id.sv_image) as ScrollView
                (stepOutDetailsScroll.parent as RelativeLayout).setLayerType(1, null)
                stepOutDetailsScroll.setLayerType(1, null)
                detailsImage!!.setLayerType(1, null)
                val picasso = Picasso.with(context)
                // Picasso loads asynchronously and shows the placeholder until the image arrives.
                picasso.load(stepOutModel!!.getInstructionFile())
                        .placeholder(R.drawable.mytile_placeholder)
                        .transform(RoundedCornersTransformation(10, 0))
                        .into(detailsImage)

                dismissProgressDialog()

                AppLog.debug(TAG, "Instruction file :" + stepOutModel!!.getInstructionFile())
            }

        } catch (e: Exception) {
            // Any failure in the steps above, such as a failed cast or a null !!, ends setup at
            // that point and is logged twice.
            AppLog.logException(TAG, e)
            AppLog.error(TAG, "Exception " + e.message)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Kept so onResume can look up views without calling requireActivity.
        this.activity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tangle_stepout_details, container, false)
    }

    /*--   Click Listeners  --*/
    override fun onClick(v: View) {
        // The host activity is cast without a check, so a host that does not implement
        // HashtagClickListener throws here, and nothing in this method catches it.
        when (v.id) {
            R.id.iv_tool_bar_search_icon -> {
                AppLog.info(TAG, "Search Icon Clicked:::")
                (getActivity() as HashtagClickListener?)!!.openSearch()
            }

            R.id.tv_hashtag -> {
                AppLog.info(TAG, "Search Icon Clicked:::")
                (getActivity() as HashtagClickListener?)!!.onHashtagClick((v as TextView).text.toString())
            }

            R.id.btn_search -> {
                //if the search text length >0 then search
                if (searchText!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    // refresh is called only on hosts that implement Refreshable, while onSearch
                    // is always called.
                    if (getActivity() is Refreshable) {
                        (getActivity() as Refreshable?)!!.refresh()
                    }
                    // Each click builds a new request of type "stepout", so no earlier search text
                    // is carried over.
                    searchRequest = AdvancedSearchModel()
                    searchRequest!!.setSearchType("stepout")
                    searchRequest!!.setSearchText(searchText!!.text.toString().trim { it <= ' ' })
                    (getActivity() as HashtagClickListener?)!!.onSearch(searchRequest)
                }
            }
        }
    }


    override fun onDetach() {
        super.onDetach()
        // Clearing the reference keeps the fragment from holding the detached activity.
        activity = null
    }

    companion object {
        private const val TAG: String = "Tangle_StepOut_Details_Fragment"
    }
}
