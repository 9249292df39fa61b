/*
 * Binds a RecyclerView list in which the item at index 0 is a single tile shown as a detail header
 * and every later item is a comment row. The constructor's tileType decides which model class the
 * header item is cast to (16, 19, 28, or any other value), and one shared ViewHolder layout holds
 * both the header and comment sections, with the bind toggling which one is visible. Binding
 * reports account state to an AccountStateListener and profile-image views to a
 * CommentActionListener walkthrough. Taps on item views and on hash links reach a ClickListener
 * that must be set with setItemClickListener before rows are bound, because link spans capture the
 * listener when they are built.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.CommentsTiles
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.TilesRespModel
import com.zenrovel.mosaic.models.WaterFlowRespModel
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.CustomNetworkImageView
import com.zenrovel.mosaic.utilities.DateTimeUtils
import com.zenrovel.mosaic.utilities.HashLinkUtils
import com.zenrovel.mosaic.utilities.ImageFileUtils
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import java.io.File
import java.net.URLDecoder
import app.listeners.ClickListener
import app.listeners.CommentActionListener
import app.network.ImageLoaderProvider
import app.network.SharedPrefDataSupplier
import core.SessionManager

/**
 * commentList must hold the tile model at index 0 and CommentsTiles objects after it, and tileType
 * must match the class at index 0, or the cast in bindTileItem throws and the bind is only logged.
 * mContext must be an Activity, because init casts it.
 */
class TileDetailsAdapter(
    mContext: Context,
    commentList: ArrayList<Any>,
    private val tileType: Int,
    listener: CommentActionListener,
    listener2: AccountStateListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context = mContext
    /**
     * Scratch buffer for the location line. It is reset to an empty string at the start of each
     * header bind, so only the text being built for the current row is used.
     */
    private var enteredText: String? = ""
    /**
     * imageViews and labels grow in step, one entry each per onCreateViewHolder call. The whole
     * lists are re-sent to showWalkthrough each time, so their size equals the number of holders
     * created so far.
     */
    private val imageViews = ArrayList<View>()
    private val labels = ArrayList<String>()
    /**
     * Declared nullable, so onCreateViewHolder dereferences it with !!.
     */
    private val inflater: LayoutInflater? = LayoutInflater.from(context)
    /**
     * Holds the caller's list reference, not a copy, so changes the caller makes to commentList
     * show up in getItemCount and binds once the adapter is notified.
     */
    private val comments: List<Any> = commentList
    private var userPref = ImageLoaderProvider(context)
    /**
     * Read once at construction. The header bind reads it again from userPref if it was still null
     * here.
     */
    private var imageLoader = userPref.imageLoader
    private val sessionDataSource = SharedPrefDataSupplier(context)
    private val mactivity: Activity
    private val dataListener: CommentActionListener = listener
    private val accountListener: AccountStateListener = listener2
    /**
     * Starts false and turns true after the first bind, so bindTileItem sends the walkthrough
     * views only once. Later updates come only from onCreateViewHolder.
     */
    private var isAdapterListenerSynced: Boolean = false
    /**
     * Null until setItemClickListener runs. While it is null, ViewHolder.onClick does nothing and
     * link spans get built with a null listener.
     */
    private var clickListener: ClickListener? = null

    init {
        // Throws ClassCastException at construction if the context is not an Activity. The
        // Activity is needed because AppUtils.translateItem takes it for the string-array lookups.
        mactivity = context as Activity
    }

    /**
     * Called only from onBindViewHolder. Position 0 fills the tile header from one of four model
     * types, and every other position fills a comment row. Each model branch has its own
     * try/catch, and the outer one catches failures in the walkthrough call, the header count and
     * the comment-row cast. A caught exception is logged and leaves the remaining views as they
     * were last bound.
     */
    fun bindTileItem(holder: ViewHolder, position: Int) {
        try {
            // The first bind hands over whatever profile views onCreateViewHolder has collected so
            // far, typically the holders RecyclerView created for the first screen.
            if (!isAdapterListenerSynced) {
                dataListener.showWalkthrough(imageViews, labels)
                isAdapterListenerSynced = true
            }
            // Comment count excludes the tile itself at index 0. For example, a list of 4 items
            // shows "3". It is set on every bind, header and comment rows alike.
            holder.commentHeaderText.setText((comments.size - 1).toString())
            if (position == 0) {
                if (imageLoader == null) imageLoader = userPref.imageLoader
                // Both containers are set on every bind because holders are recycled between
                // position 0 and comment positions. Setting only one could leave a recycled row
                // showing both sections.
                holder.firstItemContainer.visibility = View.VISIBLE
                holder.commentsContainer.visibility = View.GONE
                // tileType 16 means index 0 is a TilesRespModel. If another class is there, the
                // cast below throws outside the inner try and is caught by the outer one.
                if (tileType == 16) {
                    val localRecentTileModel = comments[position] as TilesRespModel
                    try {
                        // tangleFlag 1 hides the first row and header and skips the profile, name,
                        // creator, location and attribute fields. The tile image, description,
                        // date and privacy text are still bound below.
                        if (localRecentTileModel.tangleFlag == 1) {
                            holder.firstRowContainer.visibility = View.GONE
                            holder.headerContainer.visibility = View.GONE
                        } else {
                            // A remote avatar is loaded only for an active account with a
                            // non-empty URL, and the error drawable covers a failed load.
                            // Otherwise the bundled default avatar is shown.
                            if (localRecentTileModel.isAccountActive && localRecentTileModel.userImage.isNotEmpty()) {
                                Picasso.with(context)
                                    .load(localRecentTileModel.userImage)
                                    .error(R.drawable.user_profile_image)
                                    .transform(RoundedCornersTransformation(10, 0))
                                    .into(holder.profileImage)
                            } else {
                                Picasso.with(context)
                                    .load(R.drawable.user_profile_image)
                                    .into(holder.profileImage)
                            }

                            // An empty display title leaves nameText with whatever text the holder
                            // already had.
                            if (localRecentTileModel.getDisplayTitle(context).isNotEmpty()) {
                                holder.nameText.text =
                                    localRecentTileModel.getDisplayTitle(context)
                            }

                            // The listener hears false for an active account and true for an
                            // inactive one on every header bind. The creator line prefers
                            // creatorsName and falls back to mosaicName.
                            if (localRecentTileModel.isAccountActive) {
                                accountListener.onAccountStateChanged(false)
                                if (localRecentTileModel.creatorsName.isNotEmpty()) {
                                    holder.creatorText.text =
                                        localRecentTileModel.creatorsName
                                } else {
                                    holder.creatorText.text =
                                        localRecentTileModel.mosaicName
                                }
                            } else {
                                // Inactive accounts show the account-deleted string instead of any
                                // name from the model.
                                holder.creatorText.text =
                                    context.resources.getString(R.string.account_deleted_text)
                                accountListener.onAccountStateChanged(true)
                            }
                            // The location is built from city and country. City "Lyon" and country
                            // "France" give "Lyon, France". An empty city gives just "France", and
                            // an empty country leaves just "Lyon".
                            enteredText = ""
                            if (localRecentTileModel.city.isNotEmpty()) {
                                enteredText = localRecentTileModel.city!!
                            }
                            if (localRecentTileModel.country.isNotEmpty()) {
                                // The country is localized through the country map when the locale
                                // is supported. Otherwise the model's raw value is used.
                                val countryName =
                                    if (AppUtils.isLocaleSupported()) {
                                        this@TileDetailsAdapter.translateTilesField(
                                            localRecentTileModel
                                        )
                                    } else {
                                        this@TileDetailsAdapter.rawTilesField(localRecentTileModel)
                                    }
                                enteredText = if (enteredText != "") "$enteredText, $countryName"
                                else "$enteredText$countryName"
                            }

                            holder.locationText.text = enteredText
                            // Surface, color, style and ink all follow one pattern: an empty value
                            // leaves the view untouched, a supported locale maps the value through
                            // its string array with translateItem, and any other locale shows the
                            // raw model value.
                            if (localRecentTileModel.surface.isNotEmpty()) {
                                if (AppUtils.isLocaleSupported()) {
                                    holder.surfaceText.text = AppUtils.translateItem(
                                        mactivity,
                                        R.array.surface_array,
                                        localRecentTileModel.surface
                                    )
                                } else {
                                    holder.surfaceText.text = localRecentTileModel.surface
                                }
                            }

                            if (localRecentTileModel.color.isNotEmpty()) {
                                if (AppUtils.isLocaleSupported()) {
                                    holder.colorText.text = AppUtils.translateItem(
                                        mactivity, R.array.color_array,
                                        localRecentTileModel.color
                                    )
                                } else {
                                    holder.colorText.text = localRecentTileModel.color
                                }
                            }

                            if (localRecentTileModel.tileType.isNotEmpty()) {
                                if (AppUtils.isLocaleSupported()) {

                                    holder.styleText.text = AppUtils.translateItem(
                                        mactivity,
                                        R.array.tile_type_array,
                                        localRecentTileModel.tileType
                                    )
                                } else {
                                    holder.styleText.text = localRecentTileModel.tileType
                                }
                            }

                            if (localRecentTileModel.ink.isNotEmpty()) {
                                if (AppUtils.isLocaleSupported()) {
                                    holder.inkColorText.text = AppUtils.translateItem(
                                        mactivity,
                                        R.array.inkcolor_array,
                                        localRecentTileModel.ink
                                    )
                                } else {
                                    holder.inkColorText.text = localRecentTileModel.ink
                                }
                            }
                        }
                        // A medium-size URL is loaded through the session-wide image cache.
                        // Without one, a rounded placeholder is shown and the image view is
                        // disabled, so taps on it are not delivered to onClick.
                        if (!localRecentTileModel.mediumPath.isNullOrEmpty()) {
                            holder.tileImage.setImageUrl(
                                localRecentTileModel.mediumPath,
                                SessionManager.instance?.imageCache
                            )
                        } else {
                            holder.tileImage.isEnabled = false
                            Picasso.with(context)
                                .load(R.drawable.mytile_placeholder)
                                .transform(RoundedCornersTransformation(30, 0))
                                .into(holder.tileImage)
                        }

                        // URLDecoder turns %XX escapes and '+' back into UTF-8 text. A malformed
                        // escape throws IllegalArgumentException, which the catch below logs,
                        // skipping the date and privacy fields for this bind.
                        if (localRecentTileModel.description.isNotEmpty()) {
                            val de = URLDecoder.decode(localRecentTileModel.description, "UTF-8")
                            holder.descText.text = linkify(de)
                            // LinkMovementMethod is what lets the clickable hash-link spans
                            // receive taps. Without it the spans render but do nothing.
                            holder.descText.movementMethod =
                                LinkMovementMethod.getInstance()
                        }

                        // createdDate is passed to DateTimeUtils.formatMonthDayYear. An empty date
                        // leaves the previous text in place.
                        if (localRecentTileModel.createdDate.isNotEmpty()) {
                            holder.uploadedTimeText.text =
                                DateTimeUtils.formatMonthDayYear(localRecentTileModel.createdDate)
                        }

                        // privacyText maps "PV" in any case to the private label and every other
                        // value to the public label.
                        if (localRecentTileModel.viewMode.isNotEmpty()) {
                            holder.publicText.text =
                                localRecentTileModel.viewMode?.let { privacyText(it) }
                        }
                    } catch (e: Exception) {
                        // Logging only; views already set in this bind keep their new values and
                        // the rest keep recycled ones.
                        AppLog.logException("TileDetailsAdapter", e)
                    }
                } else if (tileType == 19) {
                    val localMySavedTilesRespModel = comments[position] as MosaicTileModel
                    try {
                        if (localMySavedTilesRespModel.isAccountActive && localMySavedTilesRespModel.userImage.isNotEmpty()) {
                            Picasso.with(context)
                                .load(localMySavedTilesRespModel.userImage)
                                .error(R.drawable.user_profile_image)
                                .transform(RoundedCornersTransformation(10, 0))
                                .into(holder.profileImage)
                        } else {
                            Picasso.with(context)
                                .load(R.drawable.user_profile_image)
                                .into(holder.profileImage)
                        }

                        if (localMySavedTilesRespModel.getDisplayName(context).isNotEmpty()) {
                            holder.nameText.text =
                                localMySavedTilesRespModel.getDisplayName(context)
                        }

                        // Same account handling as above: false plus the creator name, or
                        // mosaicLabel when that is empty, for an active account. Inactive accounts
                        // get the deleted label and true.
                        if (localMySavedTilesRespModel.isAccountActive) {
                            accountListener.onAccountStateChanged(false)
                            if (localMySavedTilesRespModel.creatorName.isNotEmpty()) {
                                holder.creatorText.text =
                                    localMySavedTilesRespModel.creatorName
                            } else {
                                holder.creatorText.text =
                                    localMySavedTilesRespModel.mosaicLabel
                            }
                        } else {
                            holder.creatorText.text =
                                context.resources.getString(R.string.account_deleted_text)
                            accountListener.onAccountStateChanged(true)
                        }

                        // Same location assembly as the 16 branch, using this model's city and
                        // country.
                        enteredText = ""
                        if (localMySavedTilesRespModel.city.isNotEmpty()) {
                            enteredText = localMySavedTilesRespModel.city.toString()
                        }
                        if (localMySavedTilesRespModel.country.isNotEmpty()) {
                            val countryName =
                                if (AppUtils.isLocaleSupported()) {
                                    this@TileDetailsAdapter.translateMosaicField(
                                        localMySavedTilesRespModel
                                    )
                                } else {
                                    this@TileDetailsAdapter.rawMosaicField(
                                        localMySavedTilesRespModel
                                    )
                                }
                            enteredText = if (enteredText != "") "$enteredText, $countryName"
                            else "$enteredText$countryName"
                        }
                        holder.locationText.text = enteredText

                        if (localMySavedTilesRespModel.surface.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {
                                holder.surfaceText.text = AppUtils.translateItem(
                                    mactivity,
                                    R.array.surface_array,
                                    localMySavedTilesRespModel.surface
                                )
                            } else {
                                holder.surfaceText.text = localMySavedTilesRespModel.surface
                            }
                        }
                        if (localMySavedTilesRespModel.color.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {
                                holder.colorText.text = AppUtils.translateItem(
                                    mactivity, R.array.color_array,
                                    localMySavedTilesRespModel.color
                                )
                            } else {
                                holder.colorText.text = localMySavedTilesRespModel.color
                            }
                        }

                        if (localMySavedTilesRespModel.tileType.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {

                                holder.styleText.text = AppUtils.translateItem(
                                    mactivity,
                                    R.array.tile_type_array,
                                    localMySavedTilesRespModel.tileType
                                )
                            } else {
                                holder.styleText.text = localMySavedTilesRespModel.tileType
                            }
                        }

                        if (localMySavedTilesRespModel.ink.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {
                                holder.inkColorText.text = AppUtils.translateItem(
                                    mactivity, R.array.inkcolor_array,
                                    localMySavedTilesRespModel.ink
                                )
                            } else {
                                holder.inkColorText.text = localMySavedTilesRespModel.ink
                            }
                        }
                        // The network image comes from tileMediumPath through the shared cache.
                        // Otherwise the tile view is disabled behind a placeholder.
                        if (!localMySavedTilesRespModel.tileMediumPath.isNullOrEmpty()) {
                            holder.tileImage.setImageUrl(
                                localMySavedTilesRespModel.tileMediumPath,
                                SessionManager.instance?.imageCache
                            )

                        } else {
                            holder.tileImage.isEnabled = false
                            Picasso.with(context)
                                .load(R.drawable.mytile_placeholder)
                                .transform(RoundedCornersTransformation(30, 0))
                                .into(holder.tileImage)
                        }

                        // Decoded and linkified the same way as the 16 branch, so a malformed
                        // escape aborts the rest of this branch.
                        if (localMySavedTilesRespModel.description.isNotEmpty()) {
                            val de =
                                URLDecoder.decode(localMySavedTilesRespModel.description, "UTF-8")
                            holder.descText.text = linkify(de)
                            holder.descText.movementMethod =
                                LinkMovementMethod.getInstance()
                        }

                        if (localMySavedTilesRespModel.createdDate.isNotEmpty()) {
                            holder.uploadedTimeText.text =
                                DateTimeUtils.formatMonthDayYear(localMySavedTilesRespModel.createdDate)
                        }

                        if (localMySavedTilesRespModel.viewMode.isNotEmpty()) {
                            holder.publicText.text =
                                localMySavedTilesRespModel.viewMode?.let { privacyText(it) }
                        }

                    } catch (e: Exception) {
                        AppLog.logException("TileDetailsAdapter", e)
                    }
                } else if (tileType == 28) {
                    val localRecentTileModel = comments[position] as ArtistTileModel
                    try {
                        if (localRecentTileModel.isActive && localRecentTileModel.usersImage.isNotEmpty()) {
                            Picasso.with(context)
                                .load(localRecentTileModel.usersImage)
                                .error(R.drawable.user_profile_image)
                                .transform(RoundedCornersTransformation(10, 0))
                                .into(holder.profileImage)
                        } else {
                            Picasso.with(context)
                                .load(R.drawable.user_profile_image)
                                .into(holder.profileImage)
                        }

                        if (localRecentTileModel.getDisplayName(context).isNotEmpty()) {
                            holder.nameText.text = localRecentTileModel.getDisplayName(context)
                        }

                        // An active artist account reports false and shows creatorsName, or
                        // mosaicName when empty. Otherwise the deleted label is shown and true is
                        // reported.
                        if (localRecentTileModel.isActive) {
                            accountListener.onAccountStateChanged(false)
                            if (localRecentTileModel.creatorsName.isNotEmpty()) {
                                holder.creatorText.text =
                                    localRecentTileModel.creatorsName
                            } else {
                                holder.creatorText.text =
                                    localRecentTileModel.mosaicName
                            }
                        } else {
                            holder.creatorText.text =
                                context.resources.getString(R.string.account_deleted_text)
                            accountListener.onAccountStateChanged(true)
                        }


                        // Location built as in the other branches: "city, country", or whichever
                        // part is present.
                        enteredText = ""
                        if (localRecentTileModel.city.isNotEmpty()) {
                            enteredText = localRecentTileModel.city!!
                        }
                        if (localRecentTileModel.country.isNotEmpty()) {
                            val countryName =
                                if (AppUtils.isLocaleSupported()) {
                                    this@TileDetailsAdapter.translateArtistField(
                                        localRecentTileModel
                                    )
                                } else {
                                    this@TileDetailsAdapter.rawArtistField(localRecentTileModel)
                                }
                            enteredText = if (enteredText != "") "$enteredText, $countryName"
                            else "$enteredText$countryName"
                        }
                        holder.locationText.text = enteredText

                        if (localRecentTileModel.surface.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {
                                holder.surfaceText.text = AppUtils.translateItem(
                                    mactivity,
                                    R.array.surface_array,
                                    localRecentTileModel.surface
                                )
                            } else {
                                holder.surfaceText.text = localRecentTileModel.surface
                            }
                        }

                        if (localRecentTileModel.color.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {
                                holder.colorText.text = AppUtils.translateItem(
                                    mactivity, R.array.color_array,
                                    localRecentTileModel.color
                                )
                            } else {
                                holder.colorText.text = localRecentTileModel.color
                            }
                        }

                        if (localRecentTileModel.tileType.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {

                                holder.styleText.text = AppUtils.translateItem(
                                    mactivity,
                                    R.array.tile_type_array,
                                    localRecentTileModel.tileType
                                )
                            } else {
                                holder.styleText.text = localRecentTileModel.tileType
                            }
                        }

                        if (localRecentTileModel.ink.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {
                                holder.inkColorText.text = AppUtils.translateItem(
                                    mactivity, R.array.inkcolor_array,
                                    localRecentTileModel.ink
                                )
                            } else {
                                holder.inkColorText.text = localRecentTileModel.ink
                            }
                        }

                        // Network image via the shared cache when mediumPath is set. Otherwise a
                        // disabled view with the placeholder.
                        if (!localRecentTileModel.mediumPath.isNullOrEmpty()) {
                            holder.tileImage.setImageUrl(
                                localRecentTileModel.mediumPath,
                                SessionManager.instance?.imageCache
                            )
                        } else {
                            holder.tileImage.isEnabled = false

                            Picasso.with(context)
                                .load(R.drawable.mytile_placeholder)
                                .transform(RoundedCornersTransformation(30, 0))
                                .into(holder.tileImage)
                        }

                        // Description decoded from URL encoding, then made clickable for hash
                        // links.
                        if (localRecentTileModel.description.isNotEmpty()) {
                            val de = URLDecoder.decode(localRecentTileModel.description, "UTF-8")
                            holder.descText.text = linkify(de)
                            holder.descText.movementMethod =
                                LinkMovementMethod.getInstance()
                        }

                        if (localRecentTileModel.createdDate.isNotEmpty()) {
                            holder.uploadedTimeText.text =
                                DateTimeUtils.formatMonthDayYear(localRecentTileModel.createdDate)
                        }

                        if (localRecentTileModel.viewMode.isNotEmpty()) {
                            holder.publicText.text =
                                localRecentTileModel.viewMode?.let { privacyText(it) }
                        }

                    } catch (e: Exception) {
                        AppLog.logException("TileDetailsAdapter", e)
                    }
                } else {
                    val recentTileModel =
                        comments[position] as WaterFlowRespModel
                    try {
                        // Made visible explicitly here, since a holder reused from a tangleFlag 1
                        // bind may have it hidden.
                        holder.firstRowContainer.visibility = View.VISIBLE

                        // Active accounts with an avatar URL get the remote image. No error
                        // drawable is set here, unlike the other branches.
                        if (recentTileModel.isAccountActive && recentTileModel.userImage.isNotEmpty()) {
                            Picasso.with(context)
                                .load(recentTileModel.userImage)
                                .transform(RoundedCornersTransformation(10, 0))
                                .into(holder.profileImage)
                        } else {
                            Picasso.with(context)
                                .load(R.drawable.user_profile_image)
                                .into(holder.profileImage)
                        }
                        // This branch takes the header name straight from mosaicName instead of a
                        // display-name helper.
                        if (recentTileModel.mosaicName.isNotEmpty()) {
                            holder.nameText.text = recentTileModel.mosaicName
                        }

                        // Reports account state and picks the creator line exactly as the other
                        // branches do.
                        if (recentTileModel.isAccountActive) {
                            accountListener.onAccountStateChanged(false)
                            if (recentTileModel.creatorsName.isNotEmpty()) {
                                holder.creatorText.text = recentTileModel.creatorsName
                            } else {
                                holder.creatorText.text = recentTileModel.mosaicName
                            }
                        } else {
                            holder.creatorText.text =
                                context.resources.getString(R.string.account_deleted_text)
                            accountListener.onAccountStateChanged(true)
                        }
                        // Location assembled from city and country as in the other branches.
                        enteredText = ""
                        if (recentTileModel.city.isNotEmpty()) {
                            enteredText = recentTileModel.city.toString()
                        }
                        if (recentTileModel.country.isNotEmpty()) {
                            val countryName =
                                if (AppUtils.isLocaleSupported()) {
                                    this@TileDetailsAdapter.translateWaterFlowField(
                                        recentTileModel
                                    )
                                } else {
                                    this@TileDetailsAdapter.rawWaterFlowField(recentTileModel)
                                }
                            enteredText = if (enteredText != "") "$enteredText, $countryName"
                            else "$enteredText$countryName"
                        }
                        holder.locationText.text = enteredText

                        if (recentTileModel.surface.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {
                                holder.surfaceText.text = AppUtils.translateItem(
                                    mactivity,
                                    R.array.surface_array,
                                    recentTileModel.surface
                                )
                            } else {
                                holder.surfaceText.text = recentTileModel.surface
                            }
                        }
                        if (recentTileModel.color.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {
                                holder.colorText.text = AppUtils.translateItem(
                                    mactivity, R.array.color_array,
                                    recentTileModel.color
                                )
                            } else {
                                holder.colorText.text = recentTileModel.color
                            }
                        }

                        if (recentTileModel.tileType.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {
                                holder.styleText.text = AppUtils.translateItem(
                                    mactivity,
                                    R.array.tile_type_array,
                                    recentTileModel.tileType
                                )
                            } else {
                                holder.styleText.text = recentTileModel.tileType
                            }
                        }

                        if (recentTileModel.ink.isNotEmpty()) {
                            if (AppUtils.isLocaleSupported()) {
                                holder.inkColorText.text = AppUtils.translateItem(
                                    mactivity, R.array.inkcolor_array,
                                    recentTileModel.ink
                                )
                            } else {
                                holder.inkColorText.text = recentTileModel.ink
                            }
                        }

                        // A non-empty largeImagePath means the tile has an image. movedStatus 1
                        // shows the network medium image, hides the overlay copy and enables
                        // publicText. Any other status tries local files instead.
                        if (!recentTileModel.largeImagePath.isNullOrEmpty()) {
                            if (recentTileModel.movedStatus == 1) {
                                holder.tileImage.setImageUrl(
                                    recentTileModel.mediumPath,
                                    SessionManager.instance?.imageCache
                                )
                                holder.tileImageCopy.visibility = View.INVISIBLE
                                holder.publicText.isEnabled = true
                            } else {
                                // AppUtils.getImageFileName looks for a stored file for this
                                // tileId. A non-null name means a local copy is used.
                                val imageName = recentTileModel.tileId?.let {
                                    AppUtils.getImageFileName(context, it)
                                }
                                if (imageName != null) {
                                    val dir =
                                        context.applicationContext.filesDir
                                    val bitmap = BitmapFactory.decodeFile(imageName)
                                    holder.tileImage.setImageBitmap(bitmap)
                                    // In the local-file path the overlay copy is shown with the
                                    // file loaded through Picasso. publicText is disabled, so its
                                    // clicks do not reach onClick.
                                    holder.tileImageCopy.visibility = View.VISIBLE
                                    holder.publicText.isEnabled = false
                                    val imgFile = File(dir, imageName)
                                    Picasso.with(context)
                                        .load(imgFile)
                                        .error(R.drawable.mytile_placeholder)
                                        .transform(RoundedCornersTransformation(10, 0))
                                        .into(holder.tileImageCopy)
                                } else {
                                    // With no stored file name, ImageFileUtils decides from tileId
                                    // and largeImagePath whether the image was already downloaded.
                                    val isImageDownloads =
                                        recentTileModel.tileId?.let { tileId ->
                                            recentTileModel.largeImagePath?.let {
                                                ImageFileUtils.isImageDownloaded(tileId, it)
                                            }
                                        }
                                    if (isImageDownloads!!) {
                                        // A downloaded image is read from the path ImageFileUtils
                                        // builds and shown in the overlay copy, again with
                                        // publicText disabled.
                                        val imageFilePath =
                                            recentTileModel.largeImagePath?.let {
                                                ImageFileUtils.getImagePath(
                                                    recentTileModel.tileId!!,
                                                    it
                                                )
                                            }
                                        val bitmap = BitmapFactory.decodeFile(imageName)
                                        holder.tileImage.setImageBitmap(bitmap)
                                        holder.tileImageCopy.visibility = View.VISIBLE
                                        holder.publicText.isEnabled = false
                                        val imgFile = File(imageFilePath)
                                        Picasso.with(context)
                                            .load(imgFile)
                                            .error(R.drawable.mytile_placeholder)
                                            .transform(RoundedCornersTransformation(10, 0))
                                            .into(holder.tileImageCopy)
                                    } else {
                                        // Not stored and not downloaded: only the tile background
                                        // drawable is shown in the main image.
                                        Picasso.with(context)
                                            .load(R.drawable.tile_bg)
                                            .transform(RoundedCornersTransformation(10, 0))
                                            .into(holder.tileImage)
                                    }
                                }
                            }
                        } else {
                            // With no large image path, the tile view is disabled and shows the
                            // placeholder, which is also used as the placeholder and error image.
                            holder.tileImage.isEnabled = false
                            Picasso.with(context)
                                .load(R.drawable.mytile_placeholder)
                                .error(R.drawable.mytile_placeholder)
                                .placeholder(R.drawable.mytile_placeholder)
                                .transform(RoundedCornersTransformation(20, 0))
                                .into(holder.tileImage)
                        }

                        // Description decoding and linkify match the other branches.
                        if (recentTileModel.description.isNotEmpty()) {
                            val de = URLDecoder.decode(recentTileModel.description, "UTF-8")
                            holder.descText.text = linkify(de)
                            holder.descText.movementMethod =
                                LinkMovementMethod.getInstance()
                        }

                        // The upload date is formatted only when present.
                        if (recentTileModel.createdDate.isNotEmpty()) {
                            holder.uploadedTimeText.text =
                                DateTimeUtils.formatMonthDayYear(recentTileModel.createdDate)
                        }

                        // Privacy label from viewMode, using the same mapping as the other
                        // branches.
                        if (recentTileModel.viewMode.isNotEmpty()) {
                            holder.publicText.text =
                                recentTileModel.viewMode?.let { privacyText(it) }
                        }

                    } catch (e: Exception) {
                        AppLog.logException("TileDetailsAdapter", e)
                    }
                }
            } else {
                // Comment rows hide the tile section and show the comment section. Every index
                // above 0 must be a CommentsTiles, or the cast throws and is caught by the outer
                // try.
                holder.firstItemContainer.visibility = View.GONE
                holder.commentsContainer.visibility = View.VISIBLE
                val currentRecentCommentsBTile = comments[position] as CommentsTiles
                try {

                    // The commentator avatar is loaded only for an active user with a non-empty
                    // URL. Both paths apply the same rounded transformation.
                    if (currentRecentCommentsBTile.isActive && currentRecentCommentsBTile.profileImage.isNotEmpty()) {
                        Picasso.with(context)
                            .load(
                                currentRecentCommentsBTile.profileImage
                            )
                            .transform(RoundedCornersTransformation(10, 0))
                            .into(holder.commentatorImage)
                    } else {
                        Picasso.with(context).load(R.drawable.user_profile_image)
                            .transform(RoundedCornersTransformation(10, 0))
                            .into(holder.commentatorImage)
                    }

                    // The name is cleared when empty, so a recycled holder does not keep the
                    // previous commenter's name.
                    if (currentRecentCommentsBTile.getDisplayName(context).isNotEmpty()) {
                        holder.commentatorName.text =
                            currentRecentCommentsBTile.getDisplayName(context)
                    } else holder.commentatorName.text = ""

                    // Comment text is URL-decoded and turned into hash-link spans with the current
                    // clickListener. An empty comment leaves the text view as it was.
                    if (currentRecentCommentsBTile.commentDescription.isNotEmpty()) {
                        val de =
                            URLDecoder.decode(
                                currentRecentCommentsBTile.commentDescription,
                                "UTF-8"
                            )

                        holder.commentatorComment.text =
                            HashLinkUtils.getSpannableStringWithHashLink2(clickListener, de)
                        holder.commentatorComment.movementMethod =
                            LinkMovementMethod.getInstance()
                    }

                    // A stored date is shown relative to now through DateTimeUtils.getTimeAgo. A
                    // missing date shows the "just now" string.
                    if (currentRecentCommentsBTile.createdDate.isNotEmpty()) {
                        holder.commentatorTime.text =
                            DateTimeUtils.getTimeAgo(
                                currentRecentCommentsBTile.createdDate!!,
                                context
                            )
                    } else {
                        holder.commentatorTime.text =
                            context.resources.getString(R.string.justnow)
                    }
                    // The logged-in user id is read on each comment bind through a new
                    // SharedPrefDataSupplier.
                    val userId = SharedPrefDataSupplier(context).getLoginUserId()

                    // Only comments written by the logged-in user get a visible, enabled delete
                    // icon. INVISIBLE rather than GONE keeps the row layout the same width for
                    // everyone else.
                    if (currentRecentCommentsBTile.userId == userId) {
                        holder.deleteIcon.visibility = View.VISIBLE
                        holder.deleteIcon.isEnabled = true
                    } else {
                        holder.deleteIcon.visibility = View.INVISIBLE
                        holder.deleteIcon.isEnabled = false
                    }


                } catch (e: Exception) {
                    AppLog.logException("TileDetailsAdapter", e)
                }
            }
        } catch (e: Exception) {
            // Catches failures outside the per-branch tries, such as the walkthrough callback, the
            // count text or a failed model cast.
            AppLog.logException("TileDetailsAdapter", e)
        }
    }

    /**
     * Wraps the HashLinkUtils call with this adapter's clickListener. The listener value is read
     * when this runs, so spans built before setItemClickListener keep the older value.
     */
    private fun linkify(text: String): SpannableString {
        return HashLinkUtils.getSpannableStringWithHashLink2(clickListener, text)
    }


    /**
     * Inflated without a parent, so the item root's own layout params are not applied. Every
     * holder created adds its profile image view and a walkthrough label, then re-sends both full
     * lists to the listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater!!.inflate(R.layout.tile_details_item_layout, null)
        val viewHolder = ViewHolder(view)
        imageViews.add(view.findViewById(R.id.iv_tile_detail_profile_image))
        labels.add(context.resources.getString(R.string.walk_tile_details_artist_profile))
        dataListener.showWalkthrough(imageViews, labels)
        return viewHolder
    }

    /**
     * ViewHolder.onClick reads this field at tap time, but already-bound hash-link spans keep the
     * listener they were built with until the row is bound again.
     */
    fun setItemClickListener(listener: ClickListener?) {
        clickListener = listener
    }

    /**
     * Counts the header tile as well as the comments, so an empty list yields no rows and
     * bindTileItem is never called.
     */
    override fun getItemCount(): Int {
        return comments.size
    }

    //Bind the items with views
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's inner
        // ViewHolder.
        bindTileItem(viewHolder as ViewHolder, position)
    }

    /**
     * Returns the localized country name looked up in AppUtils' country map. It returns null when
     * the map is unavailable or the model's country is null.
     */
    private fun translateArtistField(dralaViaObject: ArtistTileModel): String? {
        val countryMap = AppUtils.getCountryMap()
        if (countryMap != null) {
            return dralaViaObject.country?.let {
                AppUtils.getLocalCountryName(
                    countryMap,
                    it
                )
            }
        }
        return null
    }

    /**
     * Country exactly as stored on the artist model, used when the locale is not supported.
     */
    private fun rawArtistField(dralaViaObject: ArtistTileModel): String? {
        return dralaViaObject.country
    }

    /**
     * Same country-map lookup for a WaterFlowRespModel. It returns null when there is no map or no
     * country.
     */
    private fun translateWaterFlowField(dralaViaObject: WaterFlowRespModel): String? {
        val countryMap = AppUtils.getCountryMap()
        if (countryMap != null) {
            return dralaViaObject.country?.let {
                AppUtils.getLocalCountryName(
                    countryMap,
                    it
                )
            }
        }
        return null
    }

    /**
     * Unlocalized country for the water-flow model.
     */
    private fun rawWaterFlowField(dralaViaObject: WaterFlowRespModel): String? {
        return dralaViaObject.country
    }

    /**
     * Country-map lookup for the type-16 header model. It returns null when no map is available.
     */
    private fun translateTilesField(dralaViaObject: TilesRespModel): String? {
        val countryMap = AppUtils.getCountryMap()
        if (countryMap != null) {
            return dralaViaObject.country?.let {
                AppUtils.getLocalCountryName(
                    countryMap,
                    it
                )
            }
        }
        return null
    }

    /**
     * Raw country for the type-16 model.
     */
    private fun rawTilesField(dralaViaObject: TilesRespModel): String? {
        return dralaViaObject.country
    }

    /**
     * Country-map lookup for the type-19 model, with the same null results as the other translate
     * helpers.
     */
    private fun translateMosaicField(dralaViaObject: MosaicTileModel): String? {
        val countryMap = AppUtils.getCountryMap()
        if (countryMap != null) {
            return dralaViaObject.country?.let {
                AppUtils.getLocalCountryName(
                    countryMap,
                    it
                )
            }
        }
        return null
    }

    /**
     * Declared inside the class, this takes precedence over the standard isNotEmpty for every
     * String and String? check in the adapter. A null field counts as empty and is skipped like
     * "".
     */
    private fun String?.isNotEmpty(): Boolean = this != null && this.length > 0

    /**
     * Raw country for the type-19 model.
     */
    private fun rawMosaicField(dralaViaObject: MosaicTileModel): String? {
        return dralaViaObject.country
    }

    /**
     * The comparison ignores case: "PV" or "pv" gives the private label, while "PB" or any other
     * non-empty value gives the public label.
     */
    private fun privacyText(viewMode: String): String {
        return if (viewMode.equals("PV", true))
            context.getString(R.string.tv_mosaic_details_private)
        else
            context.getString(R.string.tv_mosaic_details_public)
    }

    /**
     * Implemented by the owner of the adapter. It receives true when the header tile's account is
     * inactive and false when it is active, on each bind of position 0.
     */
    interface AccountStateListener {
        fun onAccountStateChanged(isDeleted: Boolean)
    }

    /**
     * One layout serves both row kinds. bindTileItem toggles firstItemContainer and
     * commentsContainer, so every field below exists in every holder.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val firstItemContainer: LinearLayout
        val commentsContainer: LinearLayout
        val firstRowContainer: LinearLayout
        val profileImage: ImageView
        val tileImage: CustomNetworkImageView
        val creatorText: TextView
        val descText: TextView
        val deleteIcon: ImageView
        val publicText: TextView
        val inkColorText: TextView
        val styleText: TextView
        val uploadedTimeText: TextView
        val locationText: TextView
        val colorText: TextView
        val surfaceText: TextView
        val nameText: TextView
        val tileImageCopy: ImageView
        val commentHeaderText: TextView
        val commentatorImage: ImageView
        val commentatorName: TextView
        val commentatorComment: TextView
        val commentatorTime: TextView
        val headerContainer: LinearLayout

        /**
         * Looks up every view once per holder, so binds only set content on the stored references.
         */
        init {
            firstItemContainer =
                itemView.findViewById(R.id.ll_tile_details_first_item_container)
            commentsContainer =
                itemView.findViewById(R.id.ll_single_comments_container)
            firstRowContainer =
                itemView.findViewById(R.id.ll_tile_details_first_raw_container)
            headerContainer =
                itemView.findViewById(R.id.ll_tile_details_comment_header_container)
            profileImage = itemView.findViewById(R.id.iv_tile_detail_profile_image)
            tileImage = itemView.findViewById(R.id.iv_tile_image)
            tileImageCopy = itemView.findViewById(R.id.iv_tile_image_copy)
            creatorText = itemView.findViewById(R.id.tv_tile_details_creator)
            locationText = itemView.findViewById(R.id.tv_tile_details_location)
            surfaceText = itemView.findViewById(R.id.tv_tile_details_surface)
            colorText = itemView.findViewById(R.id.tv_tile_details_color)
            nameText = itemView.findViewById(R.id.tv_tile_details_name)
            inkColorText = itemView.findViewById(R.id.tv_tile_details_inkcolor)
            styleText = itemView.findViewById(R.id.tv_tile_details_style)
            uploadedTimeText = itemView.findViewById(R.id.tv_tile_details_uploaded_time)
            descText = itemView.findViewById(R.id.tv_tile_details_desc)
            publicText = itemView.findViewById(R.id.tv_tile_details_public)
            commentHeaderText = itemView.findViewById(R.id.tv_tile_details_commentheader)
            commentatorImage = itemView.findViewById(R.id.iv_commentator_image)
            commentatorName = itemView.findViewById(R.id.tv_commentator_name)
            commentatorComment = itemView.findViewById(R.id.tv_commentator_comment)
            commentatorTime = itemView.findViewById(R.id.tv_commentator_time)
            deleteIcon = itemView.findViewById(R.id.iv_delete_icon)

            // A rounded default avatar is loaded at creation, so the profile image is never blank
            // before the first bind finishes.
            Picasso.with(context).load(R.drawable.user_profile_image)
                .transform(RoundedCornersTransformation(10, 0))
                .into(profileImage)
            // ORs in the underline flag so the existing paint flags are kept.
            publicText.paintFlags = publicText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // Delete, privacy, tile image, profile image and commentator image all share this
            // holder's onClick. The listener tells them apart by the view passed in.
            deleteIcon.setOnClickListener(this)
            publicText.setOnClickListener(this)
            tileImage.setOnClickListener(this)
            profileImage.setOnClickListener(this)
            commentatorImage.setOnClickListener(this)
        }//init

        override fun onClick(view: View) {
            // Sends the tapped view and the holder's current adapter position. RecyclerView
            // reports NO_POSITION (-1) for a holder that is being removed.
            clickListener?.onItemClick(view, this@ViewHolder.adapterPosition)
        }

    }//viewholder


    companion object {

    }
}
