/*
 * Binds a list of TilesRespModel items to one shared home item layout and picks one of three
 * presentations for each item by its tangleFlag. A value of 1 gives a text card with an optional
 * image or video thumbnail and no action row. A value of 2 gives a three-column grid of nested
 * tiles with appreciate and comment actions, and any other value gives a single tile image with
 * flag, appreciate and comment actions. onCreateViewHolder inflates the layout, and
 * onBindViewHolder hands each holder to bindTile, which resets and refills every view from the
 * item at the holder's adapter position. Every click on the holder's views goes to the one
 * ClickListener given through setClickListener, along with the holder's layout position.
 */
package app.adapters

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.CustomNetworkImageView
import com.zenrovel.mosaic.utilities.DateTimeUtils
import com.zenrovel.mosaic.utilities.HashLinkUtils
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import com.zenrovel.mosaic.utilities.SquareScalableRecyclerView

import app.listeners.ClickListener
import app.listeners.CommentActionListener
import com.android.volley.toolbox.ImageLoader as ImageCache
import app.network.ImageLoaderProvider
import app.network.SharedPrefDataSupplier
import core.SessionManager

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Adapter that binds tiles, mosaics and messages to the home item layout.
 */
class HomeAdapter(
    private val context: Context,
    dataList: MutableList<TilesRespModel>,
    private val listener: CommentActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set again on every onCreateViewHolder call from the adapter's context; it is never read
     * before the first view holder is created.
     */
    private var inflater: LayoutInflater? = null
    private val tempList: MutableList<TilesRespModel>? =
        ArrayList<TilesRespModel>()
    /**
     * Points to the same list object passed in as dataList, not a copy, so changes the caller
     * makes to that list change what getItemCount and bindTile read.
     */
    private var tilesList: MutableList<TilesRespModel>
    private val extraList: MutableList<TilesRespModel>? = ArrayList<TilesRespModel>()
    /**
     * Stays null until setClickListener is called. While it is null, onClick ignores taps. It is
     * also passed to HashLinkUtils each time a description is bound.
     */
    private var clickListener: ClickListener? = null
    /**
     * Built once in the init block from the adapter's context; bindTile falls back to it when
     * imageLoader is null.
     */
    private val imageLoaderProvider: ImageLoaderProvider
    private var imageLoader: ImageCache? = null
    /**
     * Becomes true the first time a tangleFlag 1 item is bound, and nothing in this class sets it
     * back to false.
     */
    private var doNotShowEmptyTile = false

    /**
     * One row per list entry, with no header or footer rows, so an empty list shows nothing.
     */
    override fun getItemCount(): Int {
        return tilesList.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns HomeViewHolder, whatever the
     * view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder as HomeViewHolder
        bindTile(view, position)
    }

    /**
     * Reads the item at holder.adapterPosition and fills the holder in one of three branches
     * chosen by tangleFlag. Holders are recycled, so each branch first sets visibility and clears
     * the texts of the shared views; without that, text and layout from the item last shown in
     * this holder would stay on screen. The whole body sits inside a catch-all, so a failure
     * partway through is logged and leaves the row only partly updated.
     */
    fun bindTile(holder: HomeViewHolder, position: Int) {
        try {
            if (tilesList[holder.adapterPosition].tangleFlag == 1) {
                holder.userActionContainer.visibility = View.GONE
                holder.tileImage.isEnabled = false
                doNotShowEmptyTile = true
                holder.dividerView.isEnabled = false
                // Cleared first so that a field missing from this item shows blank instead of the
                // previous item's value.
                holder.messagesText.text = ""
                holder.nameText.text = ""
                holder.userNameText.text = ""
                holder.countryText.text = ""
                holder.moreText.text = ""
                holder.dateText.text = ""
                holder.mosaicContainer.visibility = View.VISIBLE
                holder.messagesText.visibility = View.VISIBLE
                holder.mosaicRecycler.visibility = View.GONE
                holder.tileImage.visibility = View.GONE
                holder.moreText.visibility = View.GONE
                holder.nameText.visibility = View.INVISIBLE
                holder.userActionContainer.visibility = View.INVISIBLE
                holder.flagContainer.visibility = View.INVISIBLE
                holder.playIcon.visibility = View.GONE
                // The description is stored URL-encoded. For example, "nice+work%20%23art" decodes
                // to "nice work #art", because '+' becomes a space and "%23" becomes '#'.
                // HashLinkUtils then turns hashtags into link spans. LinkMovementMethod is needed
                // for those spans to respond to taps. In this branch the line limit and ellipsis
                // are removed so the whole message is shown.
                if (isValidText(tilesList[holder.adapterPosition].description)) {
                    try {
                        val decodeString = URLDecoder.decode(
                            tilesList[holder.adapterPosition].description,
                            "UTF-8"
                        )
                        holder.messagesText.text = HashLinkUtils.getSpannableStringWithHashLink2(
                            clickListener,
                            decodeString
                        )
                        holder.messagesText.movementMethod = LinkMovementMethod.getInstance()
                        holder.messagesText.maxLines = Int.MAX_VALUE
                        holder.messagesText.ellipsize = null
                    } catch (e: UnsupportedEncodingException) {
                        AppLog.logException(TAG, e)
                    }
                }
                if (isValidText(tilesList[holder.adapterPosition].mosaicName)) {
                    try {
                        holder.nameText.text = tilesList[holder.adapterPosition].mosaicName
                    } catch (e: Exception) {
                        AppLog.logException(
                            TAG,
                            e
                        )
                    }
                }
                if (isValidText(tilesList[holder.adapterPosition].tileName)) {
                    try {
                        holder.userNameText.text = tilesList[holder.adapterPosition].tileName
                    } catch (e: Exception) {
                        AppLog.logException(
                            TAG,
                            e
                        )
                    }
                }

                // Image case: whether largeImagePath is present decides the case, while mediumPath
                // is the URL loaded into the network image view through the session's shared image
                // cache.
                if (isValidText(tilesList[holder.adapterPosition].largeImagePath)) {
                    holder.dividerView.isEnabled = false
                    holder.tileImage.isEnabled = true
                    if (imageLoader == null) {
                        imageLoader = imageLoaderProvider.imageLoader
                    }
                    holder.tileImage.setImageUrl(
                        tilesList[holder.adapterPosition].mediumPath,
                        SessionManager.Instance.get()?.imageCache
                    )
                    holder.tileImage.visibility = View.VISIBLE
                    // Every branch replaces the root's layout params with wrap-content and four
                    // equal margins. getDimension returns pixels as a float, and toInt truncates
                    // it, so 16.5 px becomes 16.
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
                    )
                    holder.rootLayout.layoutParams = params
                    // In this branch largeImagePath is already known to be valid, so only the
                    // description decides the result: with text the larger background signup_bg is
                    // used, and without text the small one.
                    if (isValidText(tilesList[holder.adapterPosition].largeImagePath) && isValidText(
                            tilesList[holder
                                .adapterPosition].description
                        )
                    ) {
                        holder.rootLayout.setBackgroundResource(R.drawable.signup_bg)
                    } else {
                        holder.rootLayout.setBackgroundResource(R.drawable.signup_bg_small)
                    }
                } else if (isValidText(tilesList[holder.adapterPosition].videoThumb)) {
                    holder.dividerView.isEnabled = true
                    holder.tileImage.isEnabled = true
                    if (imageLoader == null) {
                        imageLoader = imageLoaderProvider.imageLoader
                    }
                    holder.tileImage.setImageUrl(
                        ("http://img.youtube.com/vi/" + tilesList[holder.adapterPosition].videoThumb) + "" +
                                "/0.jpg",
                        SessionManager.Instance.get()?.imageCache
                    )
                    holder.tileImage.visibility = View.VISIBLE
                    holder.playIcon.visibility = View.VISIBLE
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
                    )
                    holder.rootLayout.layoutParams = params
                    // largeImagePath is invalid whenever this else-if branch runs, so this test is
                    // false here and the small background is the one applied.
                    if (isValidText(tilesList[holder.adapterPosition].largeImagePath) && isValidText(
                            tilesList[holder
                                .adapterPosition].description
                        )
                    ) {
                        holder.rootLayout.setBackgroundResource(R.drawable.signup_bg)
                    } else {
                        holder.rootLayout.setBackgroundResource(R.drawable.signup_bg_small)
                    }
                } else {
                    holder.dividerView.isEnabled = false
                    holder.tileImage.isEnabled = false
                    holder.tileImage.visibility = View.GONE
                    holder.playIcon.visibility = View.GONE
                    holder.mosaicContainer.visibility = View.GONE

                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.setMargins(
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                        context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
                    )
                    holder.rootLayout.layoutParams = params
                    holder.rootLayout.setBackgroundResource(R.drawable.signup_bg_verysmall)
                }

                // createdDate is turned into a relative "time ago" string by DateTimeUtils. If the
                // date is missing, the field stays blank because it was cleared above.
                if (isValidText(tilesList[holder.adapterPosition].createdDate)) {
                    holder.dateText.text = DateTimeUtils.getTimeAgo(
                        tilesList[holder.adapterPosition].createdDate, context
                    )
                }

                // A user image URL is loaded through Picasso with RoundedCornersTransformation(30,
                // 0), and the logo drawable is shown if the load fails. With no URL, the logo
                // drawable itself is loaded.
                if (isValidText(tilesList[holder.adapterPosition].userImage)) {
                    Picasso.with(context)
                        .load(tilesList[holder.adapterPosition].userImage)
                        .error(R.drawable.zenrovel_txt_logo)
                        .transform(RoundedCornersTransformation(30, 0))
                        .into(holder.profileImage)
                } else {
                    Picasso.with(context)
                        .load(R.drawable.zenrovel_txt_logo)
                        .error(R.drawable.zenrovel_txt_logo)
                        .placeholder(R.drawable.zenrovel_txt_logo)
                        .into(holder.profileImage)

                }
            } else if (tilesList[holder.adapterPosition].tangleFlag == 2) {
                holder.tileImage.isEnabled = true
                holder.dividerView.isEnabled = true
                holder.mosaicRecycler.visibility = View.VISIBLE
                holder.tileImage.visibility = View.GONE
                holder.playIcon.visibility = View.GONE
                holder.progressBar.visibility = View.GONE
                holder.countryText.visibility = View.GONE
                holder.userActionContainer.visibility = View.VISIBLE
                holder.flagContainer.visibility = View.INVISIBLE
                holder.appreciateContainer.visibility = View.VISIBLE
                holder.commentsContainer.visibility = View.VISIBLE
                holder.moreText.visibility = View.GONE
                holder.messagesText.visibility = View.VISIBLE
                holder.nameText.visibility = View.VISIBLE
                holder.userNameText.visibility = View.VISIBLE
                holder.nameText.text = ""
                holder.messagesText.text = ""
                holder.userNameText.text = ""
                holder.countryText.text = ""
                holder.moreText.text = ""
                holder.dateText.text = ""
                holder.mosaicContainer.visibility = View.VISIBLE
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(
                    context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                    context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                    context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                    context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
                )
                holder.rootLayout.layoutParams = params
                holder.rootLayout.setBackgroundResource(R.drawable.signup_bg_small)

                // The user's own picture is used only when the account is active and a picture URL
                // is present. Otherwise the default profile drawable is shown, which also covers a
                // failed load.
                if (tilesList[holder.adapterPosition].isAccountActive && isValidText(
                        tilesList[holder
                            .adapterPosition].userImage
                    )
                ) {
                    Picasso.with(context)
                        .load(tilesList[holder.adapterPosition].userImage)
                        .error(R.drawable.user_profile_image)
                        .transform(RoundedCornersTransformation(30, 0))
                        .into(holder.profileImage)
                } else {
                    Picasso.with(context)
                        .load(R.drawable.user_profile_image)
                        .error(R.drawable.user_profile_image)
                        .placeholder(R.drawable.user_profile_image)
                        .into(holder.profileImage)

                }

                // getDisplayTitle is called once for the check and again for the value, so it
                // depends on the context and the item.
                if (isValidText(tilesList[holder.adapterPosition].getDisplayTitle(context))) {
                    holder.userNameText.text = tilesList[holder.adapterPosition].getDisplayTitle(context)
                }

                if (isValidText(tilesList[holder.adapterPosition].tileName)) {
                    holder.nameText.text = tilesList[holder.adapterPosition].tileName
                }

                if (isValidText(tilesList[holder.adapterPosition].createdDate)) {
                    holder.dateText.text = DateTimeUtils.getTimeAgo(
                        tilesList[holder.adapterPosition].createdDate,
                        context
                    )
                }

                if (isValidText(tilesList[holder.adapterPosition].description)) {
                    try {
                        val decodeString = URLDecoder.decode(
                            tilesList[holder.adapterPosition].description,
                            "UTF-8"
                        )
                        holder.messagesText.text = HashLinkUtils.getSpannableStringWithHashLink2(
                            clickListener,
                            decodeString
                        )
                    } catch (e: UnsupportedEncodingException) {
                        AppLog.logException(TAG, e)
                    }
                }

                // toString() of a null id gives "null", which isValidText rejects, so the block
                // runs only when an id is present.
                if (isValidText(tilesList[holder.adapterPosition].userId.toString())) {
                    //Dont show appreciate for same user
                    if (tilesList[holder.adapterPosition].userId == SharedPrefDataSupplier(context).loginUserId) {
                        holder.appreciateContainer.visibility = View.INVISIBLE
                    } else {
                        holder.appreciateContainer.visibility = View.VISIBLE

                        //Set the appreciate icon
                        if (!tilesList[holder.adapterPosition].isSelected && tilesList[holder
                                .adapterPosition].apprId == 0
                        ) {
                            holder.appreciateIcon.setBackgroundResource(R.drawable.appreciate_mosaicbottom)
                        } else {
                            holder.appreciateIcon.setBackgroundResource(R.drawable.appreciate_mosaicbottom_filled)
                        }
                    }
                }

                // A count's string followed by "" is never empty or null, so the label is always
                // written. For example, commentCount 3 gives the resource label followed by "(3)".
                if (isValidText(tilesList[holder.adapterPosition].commentCount.toString() + "")) {
                    holder.commentsText.text =
                        context.resources.getString(R.string.tv_home_tile_comment_txt) +
                                "(" +
                                tilesList[holder.adapterPosition].commentCount + ")"
                }

                // A non-empty mosaicDetails list gets a HomeSubAdapter on a three-column grid, and
                // the return skips the empty-grid fallback below.
                if (tilesList[position].mosaicDetails != null) {
                    if (tilesList[holder.adapterPosition].mosaicDetails!!.size > 0) {
                        holder.mosaicRecycler.isEnabled = true
                        //Home sub adapter
                        val mosaicTempList =
                            tilesList[holder.adapterPosition].mosaicDetails
                        val subAdapter =
                            if (mosaicTempList != null) HomeSubAdapter(
                                context,
                                mosaicTempList
                            ) else null
                        holder.mosaicRecycler.adapter = subAdapter
                        val layoutManager = StaggeredGridLayoutManager(
                            3,
                            StaggeredGridLayoutManager.VERTICAL
                        )
                        holder.mosaicRecycler.layoutManager = GridLayoutManager(context, 3)
                        return
                    }
                }
                // No mosaic details: show an empty tile grid
                holder.mosaicRecycler.isEnabled = true
                val mosaicTempList: MutableList<MosaicTileModel> = ArrayList()
                val subAdapter = MosaicTileAdapter(context, mosaicTempList)
                holder.mosaicRecycler.adapter = subAdapter
                val layoutManager = StaggeredGridLayoutManager(
                    3,
                    StaggeredGridLayoutManager.VERTICAL
                )
                holder.mosaicRecycler.layoutManager = layoutManager
            } else {
                holder.dividerView.isEnabled = true
                holder.tileImage.isEnabled = true
                holder.mosaicRecycler.visibility = View.GONE
                holder.playIcon.visibility = View.GONE
                holder.tileImage.visibility = View.VISIBLE
                holder.progressBar.visibility = View.VISIBLE
                holder.userActionContainer.visibility = View.VISIBLE
                holder.flagContainer.visibility = View.VISIBLE
                holder.messagesText.visibility = View.VISIBLE
                holder.userNameText.visibility = View.VISIBLE
                holder.countryText.visibility = View.VISIBLE
                holder.nameText.visibility = View.GONE
                holder.moreText.visibility = View.GONE
                holder.nameText.text = ""
                holder.messagesText.text = ""
                holder.userNameText.text = ""
                holder.countryText.text = ""
                holder.moreText.text = ""
                holder.dateText.text = ""
                holder.mosaicContainer.visibility = View.VISIBLE
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(
                    context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                    context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                    context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt(),
                    context.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
                )
                holder.rootLayout.layoutParams = params
                holder.rootLayout.setBackgroundResource(R.drawable.signup_bg_small)
                if (tilesList[holder.adapterPosition].isAccountActive && isValidText(
                        tilesList[holder
                            .adapterPosition].userImage
                    )
                ) {
                    Picasso.with(context)
                        .load(tilesList[holder.adapterPosition].userImage)
                        .error(R.drawable.user_profile_image)
                        .transform(RoundedCornersTransformation(30, 0))
                        .into(holder.profileImage)
                } else {
                    Picasso.with(context)
                        .load(R.drawable.user_profile_image)
                        .error(R.drawable.user_profile_image)
                        .placeholder(R.drawable.user_profile_image)
                        .into(holder.profileImage)
                }

                // Unlike the grid branch, a missing title clears the user name explicitly.
                if (isValidText(tilesList[holder.adapterPosition].getDisplayTitle(context))) {
                    holder.userNameText.text = tilesList[holder.adapterPosition].getDisplayTitle(context)
                } else {
                    holder.userNameText.text = ""
                }

                if (isValidText(tilesList[holder.adapterPosition].createdDate)) {
                    holder.dateText.text =
                        DateTimeUtils.getTimeAgo(tilesList[position].createdDate, context)
                }

                // No line-limit or ellipsize change is made here, so the text keeps the limits set
                // in the XML layout or left by an earlier bind in this holder.
                if (isValidText(tilesList[holder.adapterPosition].description)) {
                    try {
                        val decodeString = URLDecoder.decode(
                            tilesList[holder.adapterPosition].description,
                            "UTF-8"
                        )
                        holder.messagesText.text = HashLinkUtils.getSpannableStringWithHashLink2(
                            clickListener,
                            decodeString
                        )
                        holder.messagesText.movementMethod = LinkMovementMethod.getInstance()
                    } catch (e: UnsupportedEncodingException) {
                        AppLog.logException(TAG, e)
                    }
                }

                if (isValidText(tilesList[holder.adapterPosition].commentCount.toString() + "")) {
                    holder.commentsText.text =
                        context.resources.getString(R.string.tv_home_tile_comment_txt) +
                                "(" +
                                tilesList[holder.adapterPosition].commentCount + ")"
                }

                // Uses the TextView's current Layout, which comes from its last measure pass. The
                // layout is null before the view has been laid out; in that case moreText keeps
                // the GONE set above. For example, if the last of three lines has 12 characters
                // cut off, getEllipsisCount(2) returns 12 and "more" becomes visible.
                if (holder.messagesText.layout != null) {
                    val lines = holder.messagesText.layout
                        .lineCount
                    if (lines > 0) {
                        // Check the last line and see if it's ellipsized
                        if (holder.messagesText.layout
                                .getEllipsisCount(lines - 1) > 0
                        ) {
                            holder.moreText.visibility = View.VISIBLE
                        } else {
                            holder.moreText.visibility = View.INVISIBLE
                        }
                    }
                }

                // The location is shown only when present; otherwise countryText stays cleared but
                // visible.
                if (isValidText(tilesList[holder.adapterPosition].location)) {
                    holder.countryText.text = tilesList[holder.adapterPosition].location
                }

                // On the owner's own tile, both the flag and the appreciate controls are removed
                // with GONE. Other users' tiles show both, with the tile-style appreciate icon
                // chosen by the same isSelected and apprId rule as the grid branch.
                if (isValidText(tilesList[holder.adapterPosition].userId.toString())) {
                    //Dont show appreciate for same user
                    if (tilesList[holder.adapterPosition].userId == SharedPrefDataSupplier(context).loginUserId) {
                        holder.flagContainer.visibility = View.GONE
                        holder.appreciateContainer.visibility = View.GONE
                    } else {
                        holder.flagContainer.visibility = View.VISIBLE
                        holder.appreciateContainer.visibility = View.VISIBLE

                        //set the appreciate icon
                        if (!tilesList[holder.adapterPosition].isSelected && tilesList[holder
                                .adapterPosition].apprId == 0
                        ) {
                            holder.appreciateIcon.setBackgroundResource(R.drawable.appreciate_tilebottom_new)
                        } else {
                            holder.appreciateIcon.setBackgroundResource(R.drawable.appreciate_tilebottom_new_filled)
                        }
                    }
                }

                // A tile with a large image loads mediumPath into the network view through the
                // session image cache. A tile without one gets the local placeholder drawable,
                // loaded into the same view through Picasso with rounded corners.
                if (isValidText(tilesList[holder.adapterPosition].largeImagePath)) {
                    if (imageLoader == null) {
                        imageLoader = imageLoaderProvider.imageLoader
                    }
                    holder.tileImage.setImageUrl(
                        tilesList[holder.adapterPosition].mediumPath,
                        SessionManager.Instance.get()?.imageCache
                    )
                } else {
                    Picasso.with(context)
                        .load(R.drawable.mytile_placeholder)
                        .transform(RoundedCornersTransformation(30, 0))
                        .into(holder.tileImage)
                }
            }
        } catch (e: Exception) {
            AppLog.logException("HomeAdapter", e)
        }
    }

    /**
     * The view type argument is ignored, so every row uses the same layout. Inflating with a null
     * parent means the root's layout_ attributes from the XML are not resolved against the
     * RecyclerView; bindTile sets rootLayout's params in code instead.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): HomeViewHolder {
        inflater = LayoutInflater.from(context)
        val view = inflater!!.inflate(R.layout.zentangel_home_single_item_layout, null)
        val homeViewHolder = HomeViewHolder(view)
        return homeViewHolder
    }

    /**
     * Also passed to HashLinkUtils as descriptions are bound, so rows bound before this call
     * received null there.
     */
    fun setClickListener(clickListener: ClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * View holder for a single home item.
     */
    inner class HomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val appreciateContainer: RelativeLayout =
            itemView.findViewById<View>(R.id.rl_home_tile_appreciate_container) as RelativeLayout
        val commentsContainer: RelativeLayout =
            itemView.findViewById<View>(R.id.rl_home_tile_comments_container) as RelativeLayout
        val flagContainer: RelativeLayout =
            itemView.findViewById<View>(R.id.rl_home_tile_flag_container) as RelativeLayout
        val imageContainer: RelativeLayout =
            itemView.findViewById<View>(R.id.rl_image_container) as RelativeLayout
        val dividerView: View = itemView.findViewById<View>(R.id.view)
        val walkView: View = itemView.findViewById<View>(R.id.view_walk)
        val moreText: TextView =
            itemView.findViewById<View>(R.id.tv_home_tile_more_txt) as TextView
        val flagText: TextView =
            itemView.findViewById<View>(R.id.tv_home_flag_txt) as TextView
        val appreciateText: TextView =
            itemView.findViewById<View>(R.id.tv_home_appreciate_txt) as TextView
        val commentsText: TextView =
            itemView.findViewById<View>(R.id.tv_home_comments_txt) as TextView
        val userNameText: TextView =
            itemView.findViewById<View>(R.id.tv_home_tile_user_name) as TextView
        val dateText: TextView =
            itemView.findViewById<View>(R.id.tv_home_tile_date_txt) as TextView
        val messagesText: TextView =
            itemView.findViewById<View>(R.id.tv_home_tile_messages) as TextView
        val nameText: TextView =
            itemView.findViewById<View>(R.id.tv_home_name) as TextView
        val countryText: TextView =
            itemView.findViewById<View>(R.id.tv_home_tile_user_country) as TextView
        val profileImage: ImageView =
            itemView.findViewById<View>(R.id.iv_home_user_profile_image) as ImageView
        val flagIcon: ImageView =
            itemView.findViewById<View>(R.id.iv_home_flag_icon) as ImageView
        val tileImage: CustomNetworkImageView =
            itemView.findViewById<View>(R.id.iv_home_tile_image) as CustomNetworkImageView
        val playIcon: ImageView =
            itemView.findViewById<View>(R.id.iv_play) as ImageView
        val commentsIcon: ImageView =
            itemView.findViewById<View>(R.id.iv_home_comments_icon) as ImageView
        val appreciateIcon: ImageView =
            itemView.findViewById<View>(R.id.iv_home_appreciate_icon) as ImageView
        val userActionContainer: LinearLayout =
            itemView.findViewById<View>(R.id.ll_home_tile_user_action_container) as LinearLayout
        val mosaicRecycler: SquareScalableRecyclerView =
            itemView.findViewById<View>(R.id.rv_home_mosaic_image) as SquareScalableRecyclerView
        val progressBar: ProgressBar =
            itemView.findViewById<View>(R.id.progress_loading) as ProgressBar
        val mosaicContainer: LinearLayout =
            itemView.findViewById<View>(R.id.ll_image_mosaic_container) as LinearLayout
        val rootLayout: RelativeLayout =
            itemView.findViewById<View>(R.id.ll_home_adapter_root) as RelativeLayout

        /**
         * Eleven views share this holder as their listener, and the ClickListener must tell them
         * apart by the view passed to onItemClick.
         */
        init {
            appreciateContainer.setOnClickListener(this)
            commentsContainer.setOnClickListener(this)
            mosaicRecycler.isEnabled = true
            mosaicRecycler.setOnClickListener(this)
            flagContainer.setOnClickListener(this)
            moreText.setOnClickListener(this)
            tileImage.setOnClickListener(this)
            playIcon.setOnClickListener(this)
            imageContainer.setOnClickListener(this)
            dividerView.setOnClickListener(this)
            profileImage.setOnClickListener(this)
            rootLayout.setOnClickListener(this)
        }

        /**
         * Reports layoutPosition, the row's place as currently drawn, which can differ from
         * adapterPosition while adapter updates are pending. Taps are dropped while no listener is
         * set.
         */
        override fun onClick(view: View) {
            if (clickListener != null) {
                clickListener!!.onItemClick(view, layoutPosition)
            }
        }
    }

    /**
     * Treats null, an empty string and the literal "null" in any letter case as missing. For
     * example, "NULL" gives false, while a single space gives true because whitespace is not
     * trimmed.
     */
    private fun isValidText(text: String?): Boolean {
        return if (text != null && text.length > 0 && !text.equals(
                "null", true
            )
        ) {
            true
        } else {
            false
        }
    }

    companion object {
        private const val TAG = "HomeAdapter"
    }

    /**
     * Runs after the property initializers above it and assigns the two properties that have no
     * initializer. The image loader is fetched here so bindTile usually finds it already set.
     */
    init {
        this.tilesList = dataList
        this.imageLoaderProvider = ImageLoaderProvider(context)
        imageLoader = imageLoaderProvider.imageLoader
    }
}
