/*
 * Shows TangleStepOutModel items as rows with a thumbnail, a tangle name, "deconstructed by" and
 * "named by" lines, and an underlined hashtag. The hashtag listener comes from the context, and
 * only if the context implements HashtagClickListener when the adapter is built. Row taps go to an
 * ApiResponseListener set later through setApiResponseListener. bindStep first blanks all four
 * text fields and then fills only the fields whose model values have text, so recycled rows show
 * blanks instead of stale data. After layout, the hashtag's touch area is widened by posting
 * expandTouchArea to its parent.
 */
package app.adapters

import android.content.Context
import android.graphics.Rect
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.TangleStepOutModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import listeners.ApiResponseListener
import listeners.HashtagClickListener

class TangleStepOutAdapter(private val context: Context, dataList: List<TangleStepOutModel>) : RecyclerView.Adapter<TangleStepOutAdapter.TangleStepOutViewHolder>() {
    private var hashtagListener: HashtagClickListener? = null
    private var listener: ApiResponseListener? = null

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private var items: List<TangleStepOutModel> = listOf()

    init {
        // The context is checked only here; if it does not implement the interface, hashtag taps
        // are ignored for the adapter's lifetime.
        if(context is HashtagClickListener){
            this.hashtagListener = context
        }

        items = dataList
    }

    /**
     * True only for non-null strings with at least one character.
     */
    private fun HasText(text: String?): Boolean {
        if (text != null && text!!.length > 0) return true
        return false
    }

    /***
     * Increases the tap area of given view by 10 px on every side
     */
    private fun expandTouchArea(view: View) {
        // getHitRect gives the bounds in the parent's coordinates; for example, (20,30)-(120,60)
        // grows to (10,20)-(130,70).
        val expandedArea = Rect()
        view.getHitRect(expandedArea)
        val tapArea = 10 // Increase by 10 pixels in all directions.
        expandedArea.top -= tapArea
        expandedArea.bottom += tapArea
        expandedArea.left -= tapArea
        expandedArea.right += tapArea

        val touchDelegate = TouchDelegate(expandedArea, view)
        // getParent returns a ViewParent that may not be a View; TouchDelegate is set on the
        // parent, and a later call replaces the previous delegate.
        if (View::class.java.isInstance(view.getParent())) {
            (view.getParent() as View).setTouchDelegate(touchDelegate)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TangleStepOutViewHolder {
        val singleItem = inflater.inflate(R.layout.tangle_stepout_single_item_layout, null)
        val tangleStepOutHolder = TangleStepOutViewHolder(singleItem)
        return tangleStepOutHolder
    }

    fun setApiResponseListener(listener: ApiResponseListener?) {
        this.listener = listener
    }



    override fun onBindViewHolder(tangleStepOutHolder: TangleStepOutViewHolder, position: Int) {
        bindStep(tangleStepOutHolder, position)
    }


    inner class TangleStepOutViewHolder : RecyclerView.ViewHolder, View.OnClickListener {
        internal var image: ImageView
        internal var name: TextView
        internal var deconstructedBy: TextView
        internal var namedBy: TextView
        internal var hashtag: TextView
        private val parentLayout: RelativeLayout

        constructor(itemView: View) : super(itemView) {
            image = itemView.findViewById<View>(R.id.iv_tangle_stepout_image) as ImageView
            name = itemView.findViewById<View>(R.id.tv_tangle_name) as TextView
            deconstructedBy = itemView.findViewById<View>(R.id.tv_deconstructedby) as TextView
            namedBy = itemView.findViewById<View>(R.id.tv_namedby) as TextView
            hashtag = itemView.findViewById<View>(R.id.tv_hashtag) as TextView
            parentLayout = itemView.findViewById<View>(R.id.rl_item_parent_layout) as RelativeLayout
            parentLayout.setOnClickListener(this)
            hashtag.setOnClickListener(this)
        }

        /**
         * One listener serves both the row layout and the hashtag, so the tapped view's id picks
         * the action.
         */
        override fun onClick(view: View) {
            when (view.getId()) {
                R.id.rl_item_parent_layout -> {
                    // Passes layoutPosition, the position as of the last layout pass.
                    listener?.onStepClick(layoutPosition)
                }
                R.id.tv_hashtag -> hashtagListener?.onHashtagClick((view as TextView).getText().toString())
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindStep(tangleStepOutHolder: TangleStepOutViewHolder, position: Int) {
        try {
            // Clearing first matters because each field below is set only when the model has text
            // for it.
            tangleStepOutHolder.name.setText("")
            tangleStepOutHolder.deconstructedBy.setText("")
            tangleStepOutHolder.namedBy.setText("")
            tangleStepOutHolder.hashtag.setText("")

            val view = tangleStepOutHolder.hashtag
            // The parent is cast to View without a check; posting delays the work until after
            // layout, when the hit rect has real bounds, and each bind posts again.
            val parentView = tangleStepOutHolder.hashtag.parent as View
            parentView.post {
                //post the code requirering accurate layout size
                expandTouchArea(view)// bounds is ready here
            }

            if (HasText(items[position].thumbPath)) {
                Picasso.with(context)
                        .load(items[position].thumbPath300)
                        .placeholder(R.drawable.tile_bg)
                        .transform(RoundedCornersTransformation(10, 0))
                        .into(tangleStepOutHolder.image)
            } else {
                // Cancelling stops a pending load from an earlier bind landing in this recycled
                // image, and the image is then cleared.
                Picasso.with(context).cancelRequest(tangleStepOutHolder.image)
                tangleStepOutHolder.image.setImageDrawable(null)
            }

            //Setting Name text, DeconstructedBy text and NamedBy text into textviews
            if (HasText(items[position].tangleName)) {
                // Passing a null typeface applies the style to the default typeface.
                tangleStepOutHolder.name.setTypeface(null, 3)
                tangleStepOutHolder.name.setText(items[position].tangleName)
            }

            if (HasText(items[position].designerName)) {
                // Joins the string resource and the name with one space, giving "<deconstructed
                // text> X" for a designer named X.
                tangleStepOutHolder.deconstructedBy.setText(context.getResources().getString(R.string.deconstructed) + " " + items[position].designerName)
            }

            if (HasText(items[position].creatorName)) {
                tangleStepOutHolder.namedBy.setText(context.getResources().getString(R.string.namedby) + " " + items[position].creatorName)
            }

            if (HasText(items[position].hashTag)) {
                val hashText = SpannableString(items[position].hashTag)
                // The underline spans the whole hashtag text, from 0 to its length, with no span
                // flags.
                hashText.setSpan(UnderlineSpan(), 0, hashText.length, 0)
                tangleStepOutHolder.hashtag.setText(hashText)
            }
        } catch (e: Exception) {
            // TAG resolves to the companion object's constant.
            AppLog.logException(TAG, e)
        }

    }

    companion object {
        private const val TAG = "TangleStepOutAdapter"
    }
}
