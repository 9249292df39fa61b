/*
 * Shows one artist's profile together with two horizontally scrolling lists, one of the artist's
 * tiles and one of their mosaics, plus appreciate, message and more buttons. onResume binds the
 * views, builds the tile adapter and the two scroll listeners, and sends the profile request; each
 * reply then starts the next request, so the screen fills in stages. One field, pendingApiCall,
 * records which request is outstanding, and onSuccess and onError read it to decide how to parse a
 * reply with Gson and which handler gets it. The scroll listeners fetch further pages only while
 * that field is API_ENUM_NONE. Choices made in dialogs come back through onActivityResult, keyed
 * by request code, and lead to POST requests that change the appreciation or the feed setting.
 */
package app.dralavia

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.adapters.ArtistDetMosaicAdapter
import app.adapters.ArtistDetTileAdapter
import app.base.ParentFragment
import app.codes.ApiAction
import app.codes.DialogType
import app.database.MosaicDao
import app.listeners.ArtistActionListener
import app.listeners.ItemClickListener
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.requests.AppreciationRequest
import app.requests.ShowHideFeedRequest
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.squareup.picasso.Picasso
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.ApprArtistModel
import com.zenrovel.mosaic.models.ArtistTileModel
import com.zenrovel.mosaic.models.ArtistTileParentModel
import com.zenrovel.mosaic.models.CheckUserAppreciationResponse
import com.zenrovel.mosaic.models.MessageModel
import com.zenrovel.mosaic.models.MosaicModel
import com.zenrovel.mosaic.models.MosaicParentRespModel
import com.zenrovel.mosaic.models.ProfileResponse
import com.zenrovel.mosaic.models.UserAppreciateResponse
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.RoundedCornersTransformation
import java.net.URLDecoder
import java.util.ArrayList

class ArtistDetailFragment : ParentFragment(), View.OnClickListener, ItemClickListener {

    private  var apiCaller : VolleyHandler? = null
    private  var sessionStore : SharedPrefDataSupplier? = null
    private  var profileImage : ImageView? = null
    private  var creatorText : TextView? = null
    private  var locationText : TextView? = null
    private  var descriptionText : TextView? = null
    private  var tileListView : RecyclerView? = null
    private  var mosaicListView : RecyclerView? = null
    private  var tileCountText : TextView? = null
    private  var mosaicCountText : TextView? = null
    private  var artistModel : ApprArtistModel? = null
    /**
     * Holds one action at a time. onSuccess and onError parse a reply according to whatever is
     * stored here when it arrives, so each fetch method sets it just before sending its request.
     */
    private  var pendingApiCall : ApiAction? = null
    /**
     * Replaced as a whole by the first mosaic page and appended to by later pages; rebuilt into a
     * new adapter after each change.
     */
    private  var mosaicList : MutableList<MosaicModel>? = null
    /**
     * Set to a new empty list on every onResume; pages are appended to it, and onItemClick indexes
     * into it by adapter position.
     */
    private  var tileList : MutableList<ArtistTileModel>? = null
    private  var appreciateButton : ImageView? = null
    private  var inappMessageButton : ImageView? = null
    private  var moreButton : ImageView? = null
    private  var handler: Handler? = null
    /**
     * True once the server reports that the logged-in user appreciates this artist; it decides
     * which dialog the appreciate and more buttons open.
     */
    private  var userAppreciated = false
    /**
     * Holds the feed value picked in the show/hide dialog until the showhidefeed POST succeeds,
     * and is only then written into artistModel.
     */
    private  var showFeedValue : String? = null
    /**
     * Total tile count reported by the server. The tile count label shows this value, not the
     * number of tiles loaded so far.
     */
    private  var tileTotal = 0
    private  var tileLayoutManager : LinearLayoutManager? = null
    /**
     * Item count recorded when the tile listener last latched; a page that adds no items leaves
     * the count equal to this, which ends tile paging.
     */
    private var savedTileCount = 0
    private var savedMosaicCount = 0
    /**
     * True means the next scroll with more items than savedTileCount latches a new baseline; false
     * means a latch is armed and waiting for the end test.
     */
    private var tileLoadable = true
    private var mosaicLoadable = true
    /**
     * How many items before the end of the list the next page is requested.
     */
    private var tileThreshold = 2
    private val mosaicThreshold = 2
    private var tileFirstVisible = 0
    private var tileChildCount = 0
    private var tileItemCount = 0
    private var mosaicFirstVisible = 0
    private var mosaicChildCount = 0
    private var mosaicItemCount = 0
    private var tilePage = 0
    /**
     * Offset sent as the range path segment of tile page requests; it grows by 25 per request, so
     * the first scroll page asks for 25.
     */
    private var tileOffset = 0
    private var mosaicOffset = 0
    private var bottomButtonContainer : LinearLayout? = null
    private  var  tileAdapter : ArtistDetTileAdapter? = null
    private var appreciationCheckResponse: CheckUserAppreciationResponse? = null
    private var userAppreciateRequest: AppreciationRequest? = null
    private var userAppreciateResponse: UserAppreciateResponse? = null
    private var showHideFeedRequest : ShowHideFeedRequest? = null

    /**
     * Set in onAttach and cleared in onDetach; after that, every use that applies !! to it throws,
     * and those throws end up in the catch blocks.
     */
    private var activity : Activity? = null
    private var actionListener : ArtistActionListener? = null

    companion object

    /**
     * Method for processing a data response associated with the Check User Appreciation API
     */
    private fun handleAppreciationCheck(model : CheckUserAppreciationResponse?) {

        // Exceptions are only logged, including those from !! on fields that onResume has not set
        // yet.
        try {

            // A null model does nothing; a model with success other than 1 shows the validation
            // error dialog.
            if(model != null && model.getSuccess() == 1) {

                // Only the exact string "Y" means appreciated. Any other value, including null,
                // clears the flag.
                if(model.getAppreciated() == "Y") {

                    // The user has already appreciated the artist.

                    userAppreciated = true
                    // The active appreciate drawable appears only when viewing another user who is
                    // active; your own profile keeps the default drawable.
                    if(artistModel!!.getId() != sessionStore!!.loginUserId) {

                        if(artistModel!!.isActive) {
                            appreciateButton!!.setBackgroundResource(R.drawable.appreciate_user_active)
                        }
                    }
                } else {
                    userAppreciated = false
                }
            } else  if(model != null) {
                val errorMessage = if(model.getMessage() == "appr_error") {
                    getString(R.string.dialog_message_appr_error)
                } else {
                    getString(R.string.dialog_message_appr_error)
                }

                super.showErrorDialog(getString(R.string.dialog_validation_error_header),errorMessage,DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (ex:Exception) {
            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     *  Method for processing a data response associated with the User Appreciation API
     */
    private fun handleUserAppreciation(model : UserAppreciateResponse?) {

        try {

            AppLog.debug("ArtistDetailFragment", "doUserAppreciationAction ")

            // With success equal to 1, the message string sets the direction. A message other than
            // the two literals changes neither the flag nor the drawable.
            if(model != null && model.getSuccess() == 1) {

                if(model.getMessage() == "appr_Succss") {

                    userAppreciated = true
                    AppLog.debug("ArtistDetailFragment","doUserAppreciationAction sucess ")
                    if(artistModel!!.getId() != sessionStore!!.loginUserId) {
                        appreciateButton!!.setBackgroundResource(R.drawable.appreciate_user_active)
                    }
                } else if(model.getMessage() == "unappr_Succss") {

                    userAppreciated = false
                   if(artistModel!!.getId() != sessionStore!!.loginUserId) {
                        appreciateButton!!.setBackgroundResource(R.drawable.appreciate_user)
                    }
                }
            } else  if(model != null) {

                // "appr_error" maps to the common error message; any other failure message maps to
                // the unappreciation error text.
                val errorMessage = if(model.getMessage() == "appr_error") {
                    getString(R.string.dialog_error_common_error_message)
                } else {
                    getString(R.string.dialog_message_unappr_error)
                }
                super.showErrorDialog(getString(R.string.dialog_validation_error_header),errorMessage,DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (ex:Exception) {
            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     * Method for invoking the Check User Appreciation API, which tells whether the user has already appreciated the artist.
     * The result of the check will be used in the Artist Details screen to appropriately control the user experience.
     */
    private fun checkUserAppreciation() {

        // When the network is down, no request is sent and pendingApiCall keeps its value, which
        // also stops the load chain at this step.
        if(super.isNetworkAvailable(activity)) {

            pendingApiCall = ApiAction.API_ENUM_CHECK_USER_APPRECIATION
            // For artist id 42 this gives the API base URL followed by
            // "user/checkappreciation/42".
            val url = ZenrovelApp.getApiUrl() + "user/checkappreciation/" + artistModel!!.getId()
            apiCaller!!.get(url, null ,sessionStore!!.loginUserSessionKey!!)
        } else {
            super.showErrorDialog("","",DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Method for navigating to the mosaic created by the artist.
     * The selected mosaic's data model object is passed on to the parent activity.
     */
    private fun openMosaic(mosaicModel: MosaicModel) {
        // actionListener is the host activity cast in onAttach. A call after onDetach throws on
        // the !!.
        actionListener!!.openMosaic(mosaicModel,artistModel)
    }

    /**
     * Method for navigating to the tile created by the artist. The selected tile and the tile list
     * are passed on to the parent activity.
     */
    private fun openTile(artistTileModel: ArtistTileModel,tileList : List<ArtistTileModel>?) {
        actionListener!!.openTile(artistTileModel,tileList,artistModel)
    }

    /**
     * Method for invoking the Mosaic List API.
     */
    private fun fetchMosaicList(range:Int,artistId:Int) {

        // Offline, no request is sent, so the appreciation check that follows the mosaic reply is
        // never reached either.
        if(super.isNetworkAvailable(activity)) {

            pendingApiCall = ApiAction.API_ENUM_GET_MOSAIC_LIST
            // The path carries the artist id, then the range offset, then a fixed last segment.
            // Artist 42 with range 0 gives "mosaic/getmosacislists/42/0/" plus that segment.
            val url = ZenrovelApp.getApiUrl() + "mosaic/getmosacislists/" + artistId + "/" + range + "/1999-01-01"
            apiCaller!!.get(url,null,sessionStore!!.loginUserSessionKey!!)
        } else {
            super.showErrorDialog("","",DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     *  Method for processing a data response associated with the mosaic's belonging to a specific artist.
     */
    private fun handleMosaicList(model : MosaicParentRespModel) {

        // Success replaces mosaicList with this page. A null or empty detail list becomes a new
        // empty list, so the count label reads 0. A failure shows the server error dialog and
        // leaves the list and view as they were.
        if(model.getSuccess() == 1) {

            if(model.getMosaicDetails() != null && !model.getMosaicDetails()!!.isEmpty()) {
                mosaicList = model.getMosaicDetails() as MutableList<MosaicModel>
                bindMosaicList()
            } else {
                mosaicList = ArrayList()
                bindMosaicList()
            }
        } else {
            super.showErrorDialog(getString(R.string.dialog_validation_error_header),getString(R.string.dialog_server_error),DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    /**
     * Method for processing a data response associated with the Profile API
     */
    private fun handleProfile(profileResponse: ProfileResponse?) {

        // Copies each profile field from the reply into artistModel and then redraws the header
        // from it, so bindArtistDetails always reads from artistModel and never from the reply.
        if(profileResponse != null && profileResponse.getSuccess() == 1) {
            artistModel!!.setFirstName(profileResponse.getUserDetails().getFirstName())
            artistModel!!.setLastName(profileResponse.getUserDetails().getLastName())
            artistModel!!.setAccountStatus(profileResponse.getUserDetails().getUserAccountStatus())
            artistModel!!.setState(profileResponse.getUserDetails().getState())
            artistModel!!.setCountry(profileResponse.getUserDetails().getCountry())
            artistModel!!.setDescription(profileResponse.getUserDetails().getDescription())
            artistModel!!.setProfileImage(profileResponse.getUserDetails().getProfileImage())
            artistModel!!.setCity(profileResponse.getUserDetails().getCity())
            artistModel!!.setMosaicName(profileResponse.getUserDetails().getMosaicLabel())

            bindArtistDetails()
        } else {

            // Uses the reply's own message as the dialog text, or a generic message when there is
            // no reply. A "profile_Error" message, in any letter case, is replaced by the
            // private-profile text.
            var errorMessage : String? = if(profileResponse != null) profileResponse.getMsg() else getString(R.string.reg_updation_response_error_message)
            if(profileResponse != null && profileResponse.getMsg().equals("profile_Error",true)) {
                errorMessage = getString(R.string.msg_private_profile)
            }

            super.showErrorDialog(getString(R.string.dialog_validation_error_header),errorMessage,DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    /**
     * Method for invoking the Tile List API
     */
    private fun fetchTileList(range:Int, imageName : String, userId: Int) {
        // The progress dialog shown here stays up until onSuccess or onError dismisses it.
        if(super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity,"")
            pendingApiCall = ApiAction.API_ENUM_GET_TILE_LIST
            // The last path segment is an image name. The first call passes the login user name
            // and range 0; scroll pages pass the last loaded tile's usersImage and the running
            // offset.
            val url = ZenrovelApp.getApiUrl() + "tiles/getuserstiles/" + userId+ "/" + range + "/" + imageName
            apiCaller!!.get(url, null ,sessionStore!!.loginUserSessionKey!!)
        } else {
            super.showErrorDialog("","",DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     *  Method for processing a data response associated with the Tile's List  belonging to a specific artist.
     */
    private fun handleTileList(model : ArtistTileParentModel) {


        // Only a successful, non-empty page is appended. Otherwise the list, the total and the
        // count label all stay as they were.
        if(model.getSuccess() == 1 && model.getTiles() != null && !model.getTiles()!!.isEmpty()) {
            tileTotal = model.getTotalCount()
            // The next-call index from the reply is stored in tilePage; the scroll listener builds
            // its request from tileOffset instead.
            tilePage = model.getNextCall()
            tileList!!.addAll(model.getTiles()!! as List<ArtistTileModel>)
            refreshTileAdapter()
        }
    }

    /**
     *  Method for processing a data response associated with the Tile's List  belonging to a specific artist.
     */
    private fun handleTileUpdate(model : ArtistTileParentModel) {


        // Handles replies to scroll-driven page requests in the same way as the first page: it
        // appends after the tiles already shown and updates the total.
        if(model.getSuccess() == 1 && model.getTiles() != null && !model.getTiles()!!.isEmpty()) {
            tileTotal = model.getTotalCount()
            tilePage = model.getNextCall()
            tileList!!.addAll(model.getTiles()!! as List<ArtistTileModel>)
            refreshTileAdapter()
        }
    }

    /**
     * Method for updating the tile list
     */
    private fun fetchTileUpdate(range:Int, imageName : String, userId: Int) {
        if(super.isNetworkAvailable(activity)) {
            pendingApiCall = ApiAction.API_ENUM_UPDATE_TILE_LIST
            val url = ZenrovelApp.getApiUrl() + "tiles/getuserstiles/" + userId+ "/" + range + "/" + imageName
            apiCaller!!.get(url, null ,sessionStore!!.loginUserSessionKey!!)
        } else {
            // The scroll listener has already set the update action. Resetting it here keeps later
            // scroll events from being ignored forever when the device is offline.
            pendingApiCall = ApiAction.API_ENUM_NONE
            super.showErrorDialog("","",DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Method for fetching the next page of the mosaic list
     */
    private fun fetchMosaicUpdate(range:Int, artistId:Int) {
        // Unlike the first mosaic load, a page request shows no progress dialog and starts no
        // follow-up request.
        if(super.isNetworkAvailable(activity)) {
            pendingApiCall = ApiAction.API_ENUM_UPDATE_MOSAIC_LIST
            val url = ZenrovelApp.getApiUrl() + "mosaic/getmosacislists/" + artistId + "/" + range + "/1999-01-01"
            apiCaller!!.get(url,null,sessionStore!!.loginUserSessionKey!!)
        } else {
            pendingApiCall = ApiAction.API_ENUM_NONE
            super.showErrorDialog("","",DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Method for invoking the Profile API of the artist
     */
    private fun fetchProfile(appArtistModel: ApprArtistModel) {
        if(super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity,"")
            // The profile request is stored under API_ENUM_GET_TILE_DETAILS, and the branch of
            // that name in onSuccess parses the reply as a ProfileResponse.
            pendingApiCall = ApiAction.API_ENUM_GET_TILE_DETAILS
            val url = ZenrovelApp.getApiUrl() + "user/userProfile/" + appArtistModel.getId()
            apiCaller!!.get(url, null ,sessionStore!!.loginUserSessionKey!!)
        } else {
            super.showErrorDialog("","",DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Method for enabling certain UI elements in the Tool bar area of the Fragment UI
     */
    private fun showChromeViews() {
        // The !! on the activity cast and on supportActionBar throws when either is null, which
        // skips every step after it; the exception is only logged.
        try {
            val toolbar = super.getToolbar()
            toolbar?.visibility = View.VISIBLE

            (activity as AppCompatActivity?)!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)

            val homeIcon = super.getBackIcon()
            homeIcon?.visibility = View.VISIBLE

            // Menu Icon

            val menuIcon = super.getMenuIcon()
            menuIcon?.visibility = View.VISIBLE

            // Search Icon.

            val searchIcon = super.getSearchIcon()
            searchIcon?.visibility = View.VISIBLE

            val iconContainer = super.getContainerLayout()
            iconContainer?.visibility  = View.VISIBLE

            // Logo

            val logo = super.getLogoIcon()
            logo?.visibility = View.VISIBLE

            val titleText = super.getTitleText()
            // Clears any padding the shared title view may carry from another screen.
            titleText?.setPadding(0,0,0,0)

            val subTitle = super.getSubtitleText()
            subTitle?.visibility = View.GONE
        } catch (ex:Exception) {

            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     * Utility method for validating a string value
     */
    private fun isNotEmptyString(networkString : String?) : Boolean {
        // Null and "" return false. A string of spaces counts as not empty.
        return networkString != null && networkString.isNotEmpty()
    }

    /**
     *  Method for binding the mosaic data to the artist details UI
     */
    private fun bindMosaicList() {

        try {
            // The mosaic count is the size of the loaded list, while the tile count uses the
            // server total.
            mosaicCountText!!.text = mosaicList!!.size.toString()
            // A new adapter is built on every call, so each appended mosaic page rebinds the whole
            // list.
            val adapter = ArtistDetMosaicAdapter(activity!!,mosaicList!!)
            adapter.setItemClickListener(this)
            mosaicListView!!.adapter = adapter
        } catch (ex:Exception) {
            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     *  Method for binding the artist's details to the UI
     */
    private fun bindArtistDetails() {

        try {
            // While detached, getActivity() is null, creatorName stays null and the empty branch
            // below runs.
            val creatorName = getActivity()?.let { artistModel!!.getStatusText(it) }

            if(isNotEmptyString(creatorName)) {
                creatorText!!.text = getString(R.string.tv_artist_details_creator) + " " + getActivity()?.let { artistModel!!.getStatusText(it) }
                super.getTitleText()?.text = getActivity()?.let { artistModel!!.getStatusText(it) }
            } else {
                creatorText!!.text = getString(R.string.tv_artist_details_creator) + " "
                super.getTitleText()?.text = ""
            }
            // Builds "state, country". State "Ohio" plus a country gives "Ohio, " followed by the
            // country; with no state it gives the country alone; with neither the text becomes the
            // not-specified string.
            var formattedLocation = if(isNotEmptyString(artistModel!!.getState())) artistModel!!.getState()!! else ""
            if(isNotEmptyString(artistModel!!.getCountry())) {

                // Check whether the device locale is supported ...
                val country = (if(AppUtils.isLocaleSupported()) {

                    // Get the Locale specific country name
                    AppUtils.getCountryMap()?.let { countryMap -> artistModel!!.getCountry()?.let { AppUtils.getLocalCountryName(countryMap, it) } }
                } else {
                    artistModel!!.getCountry()
                }) ?: ""
                // A country that resolved to "" still adds the ", " separator after a non-empty
                // state, for example "Ohio, ".
                formattedLocation = if (formattedLocation != "") {
                    "$formattedLocation, $country"
                } else {
                    formattedLocation + country
                }
            }
            locationText!!.text = getString(R.string.tv_artist_details_location) + " " + (if (formattedLocation.isEmpty()) resources.getString(R.string.not_specified) else formattedLocation)

            if(isNotEmptyString(artistModel!!.getDescription())) {
                // The description is stored URL-encoded and is decoded as UTF-8, so "+" becomes a
                // space. A malformed % escape throws IllegalArgumentException, and the catch below
                // logs it.
                val decodedText =  URLDecoder.decode(artistModel!!.getDescription(),"UTF-8")
                descriptionText!!.text = decodedText
            }

            // The remote picture is loaded only when the URL is non-empty and the artist is
            // active. In every other case the local placeholder is shown, and the placeholder is
            // also the Picasso error image.
            if(isNotEmptyString(artistModel!!.getProfileImage())) {
                if(artistModel!!.isActive) {
                    Picasso.with(getActivity()).load(artistModel!!.getProfileImage()).error(R.drawable.user_profile_image).transform(RoundedCornersTransformation(30,0)).into(profileImage)
                } else {
                    Picasso.with(getActivity()).load(R.drawable.user_profile_image).error(R.drawable.user_profile_image).into(profileImage)
                }
            } else {
                Picasso.with(getActivity()).load(R.drawable.user_profile_image).error(R.drawable.user_profile_image).into(profileImage)
            }

            // The three action buttons work only on another user's active profile. Otherwise they
            // stop taking clicks and are dimmed to alpha 50 out of 255.
            if(artistModel!!.getId() != sessionStore!!.loginUserId && artistModel!!.isActive) {
                appreciateButton!!.isClickable = true
                inappMessageButton!!.isClickable = true
                moreButton!!.isClickable = true
                inappMessageButton!!.background.alpha = 255
                appreciateButton!!.background.alpha = 255
                moreButton!!.background.alpha = 255
            } else {
                appreciateButton!!.isClickable = false
                inappMessageButton!!.isClickable = false
                moreButton!!.isClickable = false
                inappMessageButton!!.background.alpha = 50
                appreciateButton!!.background.alpha = 50
                moreButton!!.background.alpha = 50
            }
        } catch (ex:Exception) {
            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     * Method for refreshing the Tile's list
     */
    private fun refreshTileAdapter() {
        // Shows the server total, then tells the adapter the data changed.
        tileCountText!!.text = tileTotal .toString()
        tileAdapter!!.notifyDataSetChanged()
    }

    /**
     * Method for  displaying the unappreciation confirmation dialog
     */
    private fun showLogoutDialog() {

        try {
            // Request code 10019 sends the answer to onActivityResult, which turns the boolean
            // "show_feed_confirmation" into "Y" or "N" for updateFeedSetting.
            val bundle = Bundle()
            bundle.putSerializable("current_dialog_enum",DialogType.DIALOG_LOGOUT_FROM_APP)
            bundle.putString("current_dialog_message",getString(R.string.dialog_message_unappr_confirmation))
            bundle.putString("current_dialog_header",getString(R.string.dialog_app_name_header))
            showDialog(bundle,10019)
        } catch (ex:Exception) {
            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     * Utility method for showing the dialog.
     */
    private fun showDialog(bundle : Bundle,requestCode : Int) {

        val dialog = CommonDialogFragment()
        // The target fragment and request code let the dialog report its result to this fragment's
        // onActivityResult.
        dialog.setTargetFragment(this, requestCode)

        dialog.arguments = bundle
        val manager = parentFragmentManager
        val transaction = manager.beginTransaction()

        // The dialog is added without a container and with an empty tag, so it cannot later be
        // found by tag.
        transaction.add(dialog,"")
        transaction.commit()
    }

    /**
     *  Method for invoking the show hide feed API method
     */
    private fun showHideFeed() {

        if(super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity,resources.getString(R.string.progress_dialog_loading_message))
            // The request carries only the artist id. The chosen value waits in showFeedValue and
            // is written to the model in onSuccess.
            showHideFeedRequest = ShowHideFeedRequest()
            showHideFeedRequest!!.setId(artistModel!!.getId())

            val gson = GsonBuilder().create()
            val payLoadData = gson.toJson(showHideFeedRequest, ShowHideFeedRequest::class.java)

            pendingApiCall = ApiAction.API_ENUM_SHOW_HIDE_FEED
            apiCaller!!.post(ZenrovelApp.getApiUrl() + "user/showhidefeed",payLoadData!!, sessionStore!!.loginUserSessionKey!!)
        } else {
            super.showErrorDialog("","",DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Utility method to display the show feed dialog
     */
    private fun showFeedDialog() {

        try {
            // Request code 10011 returns a "show_feed" string that is sent as the appreciation
            // message; the dialog gets the current appreciation flag.
            val bundle = Bundle()
            bundle.putSerializable("current_dialog_enum",DialogType.DIALOG_TILE_DETAILS_SHOW_FEED)
            bundle.putString("current_dialog_message","")
            bundle.putString("current_dialog_header","")
            bundle.putBoolean("user_appreciated",userAppreciated)
            showDialog(bundle,10011)
        } catch (ex:Exception) {
            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     * Method to display the feed's dialog.
     */
    private fun showArtistFeedDialog() {

        AppLog.info("ArtistDetailFragment"," feed " + artistModel!!.getShowFeed())
        try {
            // The feed setting can be changed only after the user has appreciated the artist;
            // otherwise a validation dialog asks them to appreciate first.
            if(userAppreciated) {
                val bundle = Bundle()
                bundle.putSerializable("current_dialog_enum",DialogType.DIALOG_ARTIST_SHOW_HIDE_FEED)
                bundle.putString("current_dialog_message","")
                bundle.putString("current_dialog_header","")
                // A missing or empty stored value is shown to the dialog as "Y".
                val feed = if(isNotEmptyString(artistModel!!.getShowFeed())) artistModel!!.getShowFeed() else "Y"
                bundle.putString("show_feed",feed)
                showDialog(bundle,10022)
            } else {

                super.showErrorDialog(getString(R.string.dialog_validation_error_header),resources.getString(R.string.dialog_message_appreciate_artist),DialogType.DIALOG_VALIDATION_ERROR)
            }
        } catch (ex:Exception) {
            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     *  Method for invoking the User Appreciation API
     */
    private fun updateFeedSetting(message:String?) {

        if(super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity,resources.getString(R.string.progress_dialog_loading_message))
            // The message is the value that came back from a dialog; the request itself carries no
            // appreciation direction.
            userAppreciateRequest = AppreciationRequest()
            userAppreciateRequest!!.setId(artistModel!!.getId())
            userAppreciateRequest!!.setMessage(message)


            val gson = GsonBuilder().create()
            val payLoadData = gson.toJson(userAppreciateRequest, AppreciationRequest::class.java)

            // The reply is handled under API_ENUM_USER_APPRECIATION, which first clears the mosaic
            // details held by MosaicDao and then updates the flag and drawable.
            pendingApiCall = ApiAction.API_ENUM_USER_APPRECIATION
            apiCaller!!.post(ZenrovelApp.getApiUrl() + "user/userAppreciation", payLoadData!!, sessionStore!!.loginUserSessionKey!!)
        } else {
            super.showErrorDialog("","",DialogType.DIALOG_NETWORK_ERROR)
        }
    }

    /**
     * Method for handled for mosaic and tile list children
     */
    override fun onItemClick(context: View?, pos: Int) {

        // Only a click on the tile image view opens a tile. Every other view, including a null
        // one, is treated as a click on the mosaic at pos.
        if(context != null && context.id == R.id.iv_artist_det_tile_image) {
            openTile(tileList!![pos],tileList)
        } else {

            // Launch the selected mosaic.

            if((sessionStore!!.inAppSubscriptionStatus != 1) && !sessionStore!!.walkthroughRunning) {
                actionListener!!.showMessage()
                return
            }
            // The zoom and owner id are written into the list's own model before it is handed to
            // the listener.
            mosaicList!![pos].setZoom(25)
            mosaicList!![pos].setOwnerId(artistModel!!.getId())
            openMosaic(mosaicList!![pos])
        }
    }

    /**
     * Looks up the views of this Fragment and performs the initialisation related tasks.
     */
    override fun onResume() {
        super.onResume()
        try {

            // Views are looked up on the activity, not on this fragment's view. A missing id makes
            // the cast throw, and the catch then skips the rest of the setup, including the
            // profile request.
            val toolBar = activity!!.findViewById<View>(R.id.tb_tool_bar) as Toolbar
            super.setToolbar(toolBar)

            val nameText = activity!!.findViewById<View>(R.id.tv_tool_bar_header_name) as TextView
            super.setTitleText(nameText)

            val logoIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_home_icon) as ImageView
            super.setLogoIcon(logoIcon)

            val searchIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_search_icon) as ImageView
            super.setSearchIcon(searchIcon)

            val menuIcon = activity!!.findViewById<View>(R.id.iv_tool_bar_camera_icon) as ImageView
            super.setMenuIcon(menuIcon)

            val statusText = activity!!.findViewById<View>(R.id.tv_tool_bar_save) as TextView
            super.setSubtitleText(statusText)

            val backIcon = activity!!.findViewById<View>(R.id.iv_tool_bah_back_icon) as ImageView
            super.setBackIcon(backIcon)

            val layout = activity!!.findViewById<View>(R.id.ll_tool_bar_back_container) as LinearLayout
            super.setContainerLayout(layout)

            profileImage = activity!!.findViewById<View>(R.id.iv_artist_det_profile_image) as ImageView
            creatorText = activity!!.findViewById<View>(R.id.tv_artist_det_creator) as TextView
            locationText = activity!!.findViewById<View>(R.id.tv_artist_det_location) as TextView
            tileListView = activity!!.findViewById<View>(R.id.rv_artist_details_tile_list) as RecyclerView
            mosaicListView = activity!!.findViewById<View>(R.id.rv_artist_details_mosaic_list) as RecyclerView
            // A single horizontal span; the mosaic scroll listener casts to
            // StaggeredGridLayoutManager and reads span 0's first visible position.
            mosaicListView!!.layoutManager = (StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL))
            tileCountText = activity!!.findViewById<View>(R.id.tv_artist_det_tile_count) as TextView
            mosaicCountText = activity!!.findViewById<View>(R.id.tv_artist_det_mosaic_count) as TextView
            descriptionText = activity!!.findViewById<View>(R.id.tv_artist_det_description) as TextView

            bottomButtonContainer = activity!!.findViewById<View>(R.id.ll_bottom_button_container_artist_details) as LinearLayout
            appreciateButton = activity!!.findViewById<View>(R.id.iv_artist_details_appreciate) as ImageView
            inappMessageButton = activity!!.findViewById<View>(R.id.iv_artist_details_inapp_message) as ImageView
            moreButton = activity!!.findViewById<View>(R.id.iv_artist_details_more) as ImageView

            // Set the owner specific navigation menu configuration.

            showChromeViews()

            // When a previous visit left tiles behind, the tile paging state goes back to its
            // starting values.
            if(tileList != null) {

                if(!tileList!!.isEmpty()) {
                    tileThreshold = 2
                    tileFirstVisible = 0
                    tileChildCount = 0
                    tileItemCount = 0
                    tilePage = 0
                    savedTileCount = 0
                    tileLoadable = true
                    tileOffset = 0
                }
            }
            // Mosaic paging restarts on every resume, because the chain reloads the mosaic list
            // from range 0.
            mosaicOffset = 0
            savedMosaicCount = 0
            mosaicLoadable = true

            tileLayoutManager = LinearLayoutManager(activity)
            tileLayoutManager!!.orientation = LinearLayoutManager.HORIZONTAL
            tileListView!!.layoutManager = tileLayoutManager
            // A new empty list and adapter are created on each resume, so tiles from before are
            // dropped and loaded again by the chain.
            tileList = ArrayList()
            tileAdapter = ArtistDetTileAdapter(activity!!,tileList as ArrayList<ArtistTileModel>)
            tileAdapter!!.setItemClickListener(this)
            tileListView!!.adapter = tileAdapter

            // These are created before any request is made; this fragment is passed as the
            // callback that receives onSuccess and onError.
            apiCaller = VolleyHandler(activity, this)
            sessionStore = SharedPrefDataSupplier(activity!!)
            pendingApiCall = ApiAction.API_ENUM_NONE
            handler = Handler()
            super.getSearchIcon()?.setOnClickListener(this)
            super.getBackIcon()?.setOnClickListener(this)

            appreciateButton!!.setOnClickListener(this)
            inappMessageButton!!.setOnClickListener(this)
            moreButton!!.setOnClickListener(this)

            /**
             * Set an OnScrollListener to analyse the list's scroll position
             * and accordingly decide whether to fetch the next page
             * of tiles from the server.
             */
            tileListView!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // No paging happens while any request is outstanding, and that includes the
                    // steps of the load chain.
                    if (pendingApiCall != ApiAction.API_ENUM_NONE) {
                        return
                    }

                    tileChildCount = recyclerView.childCount
                    tileItemCount = tileLayoutManager!!.itemCount
                    tileFirstVisible = tileLayoutManager!!.findFirstVisibleItemPosition()

                    // Latch: the first scroll after the item count grows, for example from 0 to
                    // 25, arms the end test and records 25 as the baseline.
                    if (tileLoadable && tileItemCount > savedTileCount) {
                        tileLoadable = false
                        savedTileCount = tileItemCount
                    }

                    // With 25 items, 4 on screen and the first visible at 19, 25 - 4 = 21 <= 19 +
                    // 2, so the next page is requested; at position 18, 21 <= 20 fails. If the
                    // page adds nothing, the count stays 25, the latch never re-arms and paging
                    // stops.
                    if (!tileLoadable && tileItemCount - tileChildCount <= tileFirstVisible + tileThreshold) {
                        // End has been reached
                        tileLoadable = true
                        // Call Tile Update based on the next call index
                        pendingApiCall = ApiAction.API_ENUM_UPDATE_TILE_LIST
                        // Successive pages ask for offsets 25, 50, 75 and so on.
                        tileOffset += 25
                        // Reached only after the latch saw more than 0 items, so the list has a
                        // last element; its image name anchors the next page.
                        val imageName = (tileList as ArrayList<ArtistTileModel>)[(tileList as ArrayList<ArtistTileModel>).size-1].usersImage
                        // When the image name is null, no request is sent.
                        if (imageName != null) {
                            fetchTileUpdate(tileOffset,imageName,artistModel!!.getId())
                        }
                    }
                }
            })

            /**
             * Set an OnScrollListener to analyse the mosaic list's scroll position
             * and accordingly fetch the next page of mosaics from the server.
             */
            mosaicListView!!.setOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    if (pendingApiCall != ApiAction.API_ENUM_NONE) {
                        return
                    }

                    mosaicChildCount = recyclerView.childCount
                    mosaicItemCount = recyclerView.layoutManager!!.itemCount
                    mosaicFirstVisible = (recyclerView.layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(null)[0]

                    // The same latch as the tile list; a page that adds no mosaics leaves the
                    // count at savedMosaicCount and stops further requests.
                    if (mosaicLoadable && mosaicItemCount > savedMosaicCount) {
                        mosaicLoadable = false
                        savedMosaicCount = mosaicItemCount
                    }

                    // This uses the same end-of-list test as the tile list. Here it advances
                    // mosaicOffset by 25 and requests the next mosaic page.
                    if (!mosaicLoadable && mosaicItemCount - mosaicChildCount <= mosaicFirstVisible + mosaicThreshold) {
                        // End has been reached
                        mosaicLoadable = true
                        pendingApiCall = ApiAction.API_ENUM_UPDATE_MOSAIC_LIST
                        mosaicOffset += 25
                        fetchMosaicUpdate(mosaicOffset, artistModel!!.getId())
                    }
                }
            })

            // The buttons stay disabled until the first successful reply of any kind.
            appreciateButton!!.isEnabled = false
            inappMessageButton!!.isEnabled = false
            moreButton!!.isEnabled = false
            profileImage!!.setOnClickListener(this)

            // Without arguments or a model nothing is requested, and the screen keeps its empty
            // views.
            val bundle = arguments
            if(bundle != null) {
                artistModel =
                    bundle.getSerializable("selected_artist_model_object") as ApprArtistModel?
                if (artistModel != null) {
                    // Starts the load chain. The profile reply triggers the tile list, the tile
                    // list triggers the mosaic list, and the mosaic list triggers the appreciation
                    // check. Each step is started from onSuccess or onError of the
                    // previous one.
                    fetchProfile(artistModel!!)
                } // end of if (artistModel != null)  condition
            }
        } catch (ex:Exception) {

            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     * Overridden Parent Class (ParentFragment) method for processing data response
     * from the integrated API's held by this Fragment
     */
    override fun onSuccess(data: Any?) {

        AppLog.info("ArtistDetailFragment","Success Response :::  " + data)
        AppLog.info("ArtistDetailFragment", pendingApiCall.toString())
        // Every reply dismisses the progress dialog, including replies to requests that never
        // showed one.
        super.dismissProgressDialog()
        // Any successful reply enables the three action buttons, and bindArtistDetails then
        // decides whether they take clicks.
        appreciateButton!!.isEnabled = (true)
        inappMessageButton!!.isEnabled = (true)
        moreButton!!.isEnabled = (true)

        try {
            val gson = GsonBuilder().create()

            // The reply is parsed according to the stored action. Each branch resets it to NONE
            // before anything else, so a follow-up fetch can store its own action.
            when (pendingApiCall) {

                ApiAction.API_ENUM_GET_MOSAIC_LIST -> {

                    pendingApiCall = ApiAction.API_ENUM_NONE
                    // Fetch the user's appreciation history and use the data to control the
                    // artist details UI accordingly ...
                    checkUserAppreciation()

                    val model =  gson.fromJson(data.toString(),MosaicParentRespModel::class.java)
                    if (model != null) {
                        handleMosaicList(model)
                    } else {
                        // Gson returns null for empty input; the list is then cleared so the count
                        // label shows 0.
                        mosaicList = ArrayList() // Empty list
                        bindMosaicList()
                    }
                }

                ApiAction.API_ENUM_GET_TILE_LIST -> {

                    pendingApiCall = ApiAction.API_ENUM_NONE
                    // Fetch the list of mosaics that belong to this artist and apply this data to the Artist Details UI
                    fetchMosaicList(0,artistModel!!.getId())

                    val model = gson.fromJson(
                        data.toString(),
                        ArtistTileParentModel::class.java
                    )
                    // A null model skips the handler, but the mosaic request has already been
                    // sent.
                    if (model != null) {
                        handleTileList(model)
                    }

                }

                ApiAction.API_ENUM_UPDATE_TILE_LIST -> {

                    pendingApiCall = ApiAction.API_ENUM_NONE

                    val model = gson.fromJson(
                        data.toString(),
                        ArtistTileParentModel::class.java
                    )
                    // A null page leaves the tile list and the latch state as they are, which ends
                    // tile paging.
                    if (model != null) {
                        handleTileUpdate(model)
                    }
                }

                ApiAction.API_ENUM_CHECK_USER_APPRECIATION -> {

                    pendingApiCall = ApiAction.API_ENUM_NONE
                    appreciationCheckResponse = gson.fromJson(
                            data.toString(),
                            CheckUserAppreciationResponse::class.java
                    )

                    // A null response is allowed; handleAppreciationCheck does nothing with it.
                    handleAppreciationCheck(appreciationCheckResponse)
                }

                ApiAction.API_ENUM_USER_APPRECIATION -> {

                    // Clear the locally held mosaic details.

                    MosaicDao.database
                    MosaicDao.getInstance().clearMosaicDetails()
                    pendingApiCall = ApiAction.API_ENUM_NONE
                    // Parsed after the local mosaic details have been cleared;
                    // handleUserAppreciation accepts a null result.
                    userAppreciateResponse = gson.fromJson(data.toString(), UserAppreciateResponse::class.java)
                    handleUserAppreciation(userAppreciateResponse)
                }

                ApiAction.API_ENUM_SHOW_HIDE_FEED -> {

                    pendingApiCall = ApiAction.API_ENUM_NONE
                    // Stores the dialog's choice only now, after the server has accepted it.
                    artistModel!!.setShowFeed(showFeedValue)
                }

                ApiAction.API_ENUM_GET_TILE_DETAILS -> {

                    pendingApiCall = ApiAction.API_ENUM_NONE
                    // Accordingly, invoke the List of tiles created by the Artist and apply that to the Artist Details UI
                    fetchTileList(0, sessionStore!!.loginUserName!!, artistModel!!.getId())

                    // handleProfile runs after the tile request has gone out, and it handles a
                    // null model through its error branch.
                    val model = gson.fromJson(
                        data.toString(),
                        ProfileResponse::class.java
                    )
                    handleProfile(model)
                }

                ApiAction.API_ENUM_UPDATE_MOSAIC_LIST -> {
                    pendingApiCall = ApiAction.API_ENUM_NONE

                    val model =  gson.fromJson(data.toString(),MosaicParentRespModel::class.java)
                    // Later pages are appended to the current list and then rebound in full; an
                    // empty page changes nothing.
                    if (model != null && model.getMosaicDetails() != null && !model.getMosaicDetails()!!.isEmpty()) {
                        mosaicList!!.addAll(model.getMosaicDetails()!!)
                        bindMosaicList()
                    }

                }

                else -> {}
            }
        } catch (ex:Exception) {
            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     * Overridden ParentFragment Class method to handle dialog callback responses.
     */

    override fun onActivityResult(requestCode: Int, pos: Int, dataIntent: Intent?) {
        super.onActivityResult(requestCode, pos, dataIntent)
        try {
            // The second parameter is the result code; only RESULT_OK is acted on, and a missing
            // intent or extras throws into the catch.
            if(requestCode == 10011 && pos == Activity.RESULT_OK) {
                val bundle = dataIntent!!.extras
                updateFeedSetting(bundle!!.getString("show_feed"))
            } else if(requestCode == 10019 && pos == Activity.RESULT_OK) {
                val bundle = dataIntent!!.extras
                // The confirmation's boolean becomes "Y" or "N" and is sent as the appreciation
                // message.
                updateFeedSetting(if(bundle!!.getBoolean("show_feed_confirmation")) {
                    "Y"
                } else {
                    "N"
                })
            } else if(requestCode == 10022 && pos == Activity.RESULT_OK) {
                val bundle = dataIntent!!.extras
                // The value is kept until the showhidefeed reply arrives, then applied to the
                // model in onSuccess.
                showFeedValue = bundle!!.getString("show_feed")
                showHideFeed()
            }
        } catch (ex:Exception) {
            AppLog.logException("ArtistDetailFragment",ex)
        }
    }

    /**
     * Overridden Fragment's class method for attaching a surrounding activity to this Fragment instance
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        // A host activity that does not implement ArtistActionListener makes this cast throw
        // ClassCastException.
        actionListener = activity as ArtistActionListener
    }

    /**
     * Overridden Fragment's class method for creating the UI instance for this Fragment
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false, so the fragment manager attaches the inflated view itself.
        return inflater.inflate(R.layout.fragment_artist_detail, container, false)
    }

    /**
     * Overridden View.OnClickListener interface method for handling any inbuilt UI clicks
     */
    override fun onClick(view: View) {

        when (view.id) {

            // While inAppSubscriptionStatus is not 1 and no walkthrough is running, every action
            // button only calls showMessage. The same gate applies to mosaic clicks in
            // onItemClick.
            R.id.iv_artist_details_appreciate -> if((sessionStore!!.inAppSubscriptionStatus != 1) && !sessionStore!!.walkthroughRunning) {
                actionListener!!.showMessage()
            } else {

                // Not yet appreciated opens the feed dialog under request 10011; already
                // appreciated opens the confirmation under request 10019.
                if(!userAppreciated) {
                    showFeedDialog()
                } else {
                    showLogoutDialog()
                }
            }

            R.id.iv_artist_details_inapp_message -> if((sessionStore!!.inAppSubscriptionStatus != 1) && !sessionStore!!.walkthroughRunning) {
                actionListener!!.showMessage()
            } else {
                // The artist id is used as the message id, and the sender name is "first last"
                // taken from the model.
                val messageModel = MessageModel()
                messageModel.setMessageId(artistModel!!.getId())
                messageModel.setFromFirstName(artistModel!!.getFirstName().toString() + " " + (artistModel!!.getLastName()))
                messageModel.setFromMosaicName(artistModel!!.getMosaicName())
                actionListener!!.onMessage(messageModel)
            }
            R.id.iv_artist_details_more -> if((sessionStore!!.inAppSubscriptionStatus != 1) && !sessionStore!!.walkthroughRunning) {
                actionListener!!.showMessage()
            } else {
                showArtistFeedDialog()
            }

            // Delegates to the activity's back handling; this does nothing once detached.
            R.id.iv_tool_bah_back_icon -> activity?.onBackPressed()

            R.id.iv_tool_bar_search_icon -> {
                AppLog.info("ArtistDetailFragment","Search Icon Clicked:::")
                actionListener!!.openSearch()
            }
        }
    }

    /**
     * Releases the references to the surrounding activity held by this Fragment
     */
    override fun onDetach() {
        super.onDetach()
        activity = null
        actionListener = null
    }

    override fun onError(error: VolleyError?) {

        // The progress dialog is dismissed for every failure, whichever request failed.
        super.dismissProgressDialog()
        AppLog.error("ArtistDetailFragment","onErrorData ::: Volley API Error" + error)

        when (pendingApiCall) {

            // A failed tile load still moves the chain on to the mosaic list, so one failed step
            // does not leave the rest of the screen empty.
            ApiAction.API_ENUM_GET_TILE_LIST -> {
                pendingApiCall = ApiAction.API_ENUM_NONE
                fetchMosaicList(0, artistModel!!.getId())
            }
            // A failed mosaic load still goes on to the appreciation check.
            ApiAction.API_ENUM_GET_MOSAIC_LIST -> {
                pendingApiCall = ApiAction.API_ENUM_NONE
                checkUserAppreciation()
            }
            // A failed page only clears the action. The latch is already reset and the item count
            // is unchanged, so paging on that list stops until the next resume.
            ApiAction.API_ENUM_UPDATE_TILE_LIST, ApiAction.API_ENUM_UPDATE_MOSAIC_LIST -> {
                pendingApiCall = ApiAction.API_ENUM_NONE
            }
            else -> {}
        }
    }
}
