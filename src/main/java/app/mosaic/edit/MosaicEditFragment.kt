/*
 * Lets the user build or edit a mosaic by moving tiles from a horizontal strip of available tiles
 * into a three-column grid, then posts the chosen tile ids to the server. onStart binds the
 * toolbar and list views, then reads the arguments bundle to pick a SourceType, and each type
 * fills the strip differently: paging through the tile-scroll endpoint, copying search-result
 * tiles, or fetching mosaic detail. Every network reply comes back through onSuccess, which parses
 * it according to apiEndpoint, the value set by whichever request was sent last. A swipe-down or a
 * long-press drag records dragPosition and then calls addDroppedTile, which copies that strip tile
 * into the grid. onAttach stores the host activity, which must implement MosaicNavigator, and
 * onDetach clears it.
 */
package app.mosaic.edit

import com.zenrovel.mosaic.ZenrovelApp

import android.app.Activity
import android.content.ClipData
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.models.MosaicCreateEditResponseModel
import com.zenrovel.mosaic.models.MosaicModel
import com.zenrovel.mosaic.models.MosaicScrollTileResponse
import com.zenrovel.mosaic.models.MosaicTileModel
import com.zenrovel.mosaic.models.WaterFlowResponse
import com.zenrovel.mosaic.utilities.AppLog
import app.base.ParentFragment
import app.adapters.DragAdapter
import app.adapters.DropAdapter
import app.codes.DialogType
import app.codes.MosaicApi
import app.listeners.ApiCallback
import app.listeners.ItemClickListener
import app.callbacks.MosaicActionListener
import navigation.MosaicNavigator
import app.network.SharedPrefDataSupplier
import app.network.VolleyHandler
import app.network.models.MosaicRequestBody

class MosaicEditFragment : ParentFragment(), ItemClickListener, View.OnDragListener, View.OnClickListener, MosaicActionListener, ApiCallback {
    /**
     * Body of the create/edit POST; submitMosaicCreate builds a new one on every submit.
     */
    private var saveRequest: MosaicRequestBody?=null
    private var createEditResponse:MosaicCreateEditResponseModel?=null

    private var tileAdapter : DragAdapter? = null
    private var dropAdapter : DropAdapter?=null

    /**
     * Tiles shown in the drag strip. dragPosition indexes into this list. Scroll pages, copied
     * search tiles and mosaic comments are all appended to it.
     */
    private var tileList: MutableList<MosaicTileModel>?=null
    /**
     * Tiles placed in the grid, with the newest at index 0; submitMosaicCreate sends exactly this
     * list. After showSelectedMosaic it can be the same list object as mosaicModel.tiles, so
     * changes to one show in the other.
     */
    private var dropList: ArrayList<MosaicTileModel>?=null

    private var dropContainer: RelativeLayout? = null
    private var dragRecycler: RecyclerView? = null
    private var dropRecycler: RecyclerView? = null
    private var dragHintView: TextView?=null

    private var horizontalLayoutManager: LinearLayoutManager?=null
    private var gridLayoutManager: GridLayoutManager?=null

    /**
     * Strip index of the tile being moved. onTileSwipeDown and onTileLongClick set it before
     * addDroppedTile reads it.
     */
    private var dragPosition : Int = 0
    /**
     * Paging offset for the tile-scroll endpoint. showSelectedMosaic resets it to 0 and each
     * further page adds 100.
     */
    private var scrollOffset : Int = 0

    private var searchResponse : WaterFlowResponse? = null
    private var selectedMosaicId:Int=0
    /**
     * Set in onStart from the bundle keys. It controls whether scroll pages are added to the strip
     * and where the user is sent after a successful save.
     */
    private var sourceType : SourceType?=null

    private var requestManager:VolleyHandler?=null
    private var session:SharedPrefDataSupplier?=null
    /**
     * Set just before each request is sent; onSuccess switches on it to choose the reply type.
     */
    private var apiEndpoint : MosaicApi?=null
    private var activity : Activity?=null
    private var navigator:MosaicNavigator?=null

    /**
     * The mosaic being edited. Its name, description, view mode, featured flag and id feed the
     * save request.
     */
    private var mosaicModel: MosaicModel?=null
    /**
     * The last parsed tile-scroll reply, or the one passed in the bundle; it is handed to the
     * search screen.
     */
    private var dragData:MosaicScrollTileResponse?=null

    companion object

    /**
     *
     * Reset Parent ToolBar.
     */
    private fun resetToolbarViews() {
        try {
            val toolBar = getToolbar()
            toolBar?.visibility = View.VISIBLE
            ( activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            getBackIcon()?.visibility = View.VISIBLE
            getMenuIcon()?.visibility = View.INVISIBLE
            getSearchIcon()?.visibility = View.VISIBLE
            getContainerLayout()?.visibility = View.VISIBLE
            getLogoIcon()?.visibility = View.VISIBLE
            getTitleText()?.setPadding(0, 0, 0, 0)
        } catch (ex: Exception) {
            AppLog.logException("BWMosaicFragmnet", ex)
        }
    }

    /**
     * Returns true only for a non-null string with at least one character, so both null and ""
     * give false.
     */
    private fun isNonEmpty(inputString: String?):Boolean {
        return if (inputString != null && inputString.isNotEmpty())
            true
        else
            false
    }

    /**
     * Creates tileList on first use and appends the reply's tiles only for TYPE_NORMAL. It then
     * attaches a new DragAdapter over the whole list, so tiles from earlier pages stay visible. In
     * the search source types the strip keeps only the tiles that were copied in.
     */
    private fun setupTileAdapter(response: MosaicScrollTileResponse) {
        if (tileList == null) {
            tileList = ArrayList()

        }

        if (response.tiles != null && response.tiles!!.isNotEmpty() && sourceType == SourceType.TYPE_NORMAL)
            tileList!!.addAll(response.tiles!!)

        tileAdapter = DragAdapter(activity!!, tileList!!)
        tileAdapter!!.setListener(this)
        dragRecycler!!.adapter = tileAdapter
    }

    /**
     * Pages through the tile-scroll endpoint. A successful reply with tiles is appended, and
     * another page is requested while nextCall is 1. The strip becomes clickable only once the
     * last page has arrived. A successful reply with no tiles empties the strip and shows an
     * error. A failed reply keeps whatever tiles the strip already holds.
     */
    private fun handleTileScrollResponse(response: MosaicScrollTileResponse?) {
        if (response != null && response.success==1) {

            if (response.tiles != null && response.tiles!!.size > (0)) {
                    // Append the received tiles to the drag list
                    setupTileAdapter(response)

                // More tiles available: request the next page
                if (response.nextCall == 1) {
                    // Each page moves the offset by 100, so requests go out at 0, 100, 200 until
                    // the server stops setting nextCall.
                    scrollOffset += 100
                    requestScrollTiles(scrollOffset, defaultDateTime())
                } else
                    dragRecycler!!.isClickable = true
            } else {
                // No tiles: show an empty tile list
                showEmptyTileAdapter()
                super.showErrorDialog(getString(R.string.dialog_message_mosaic_notilesfound_error), getString(R.string.dialog_message_mosaic_notilesfound_error), DialogType.DIALOG_VALIDATION_ERROR)
            }
        } else {
            if (tileList==null || tileList!!.isEmpty())
                showEmptyTileAdapter()
            else
                setupTileAdapter(response!!)
        }
    }

    /**
     * Converts each search-result tile into a MosaicTileModel field by field and appends it to
     * tileList without clearing the list first. A null tileId throws at the !! conversion.
     */
    private fun copyWaterFlowTiles() {
        if (tileList==null)
            tileList=ArrayList()
        if (searchResponse!=null && searchResponse!!.tiles!=null) {
            for (model in searchResponse!!.tiles!!) {
                val item=MosaicTileModel()
                item.tileId=model.tileId!!
                item.userImage = model.userImage
                item.tileLargeImagePath = model.largeImagePath
                item.tileThumbPath = model.thumbPath
                item.tileMediumPath=model.mediumPath
                item.apprId=model.apprId
                item.permissionType = model.permissionType
                item.color = model.color
                item.modifiedDate = model.modifiedDate
                item.createdDate = model.createdDate
                item.creatorName = model.creatorsName
                tileList!!.add(item)
            }
        }
    }

    /**
     * Swaps in a new empty list, which drops any tiles loaded earlier, and reattaches the
     * horizontal layout manager along with the new adapter.
     */
    private fun showEmptyTileAdapter() {
        // Show an empty tile list
        tileList= ArrayList()
        tileAdapter = DragAdapter(activity!!,tileList as ArrayList<MosaicTileModel>)
        tileAdapter!!.setListener(this)
        dragRecycler!!.adapter = tileAdapter
        dragRecycler!!.layoutManager = horizontalLayoutManager
    }

    /**
     * Parses the reply's toString() with Gson into the model type that matches apiEndpoint. If
     * Gson returns null for the detail reply, it is ignored.
     */
    override fun onSuccess(response: Any?) {
        dismissProgressDialog()
        AppLog.verbose("BWMosaicFragmnet","Success Response " + response)
        val gson= GsonBuilder().create()
        when (apiEndpoint) {
            MosaicApi.BWMOSAIC_API_GETMOSAICTILESCROLL -> {
                dragData = gson.fromJson(response.toString(), MosaicScrollTileResponse :: class.java)
                handleTileScrollResponse(dragData)
            }
            MosaicApi.API_ENUM_GET_MOSAIC_DETAIL_OBJECT -> {
                val responseModel = gson.fromJson(response.toString(), MosaicModel :: class.java)
                if (responseModel!=null)
                    handleMosaicDetail(responseModel)
            }
            MosaicApi.BWMOSAIC_API_EDIT_CREATE -> {
                createEditResponse = gson.fromJson(response.toString(), MosaicCreateEditResponseModel :: class.java)
                handleCreateEditResponse(createEditResponse)
            }
            else -> {}
        }
    }

    /**
     * Copies the strip tile at dragPosition to the front of dropList, so the newest drop is shown
     * first; the tile stays in the strip. When the list size becomes 1, a DropAdapter is created
     * and the hint is hidden, because the grid may not have an adapter yet. For later drops a
     * refresh is enough.
     */
    private fun addDroppedTile() {
        if(dropList==null) {
            dropList = ArrayList()
        }

        dropList?.add(0,tileList!![dragPosition])

        if (dropList!!.size == 1) {
            dropAdapter = DropAdapter(activity!!, dropList!!)
            dropAdapter!!.setListener(this)
            dropRecycler!!.adapter = dropAdapter
            dragHintView!!.visibility = (View.INVISIBLE)
        } else
            dropAdapter!!.notifyDataSetChanged()
    }

    //RequestMosaicTilesScroll
    private fun requestScrollTiles(i : Int, s: String) {
        if (super.isNetworkAvailable(activity)) {
            apiEndpoint=MosaicApi.BWMOSAIC_API_GETMOSAICTILESCROLL

            super.showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))
            // Offset and date go in the URL path, for example
            // ".../tiles/getMosaicsTilesScroll/100/<datetime>" for the second page; the session
            // key goes with the request.
            requestManager!!.get(ZenrovelApp.getApiUrl() + "tiles/getMosaicsTilesScroll/$i/" + s, null, session!!.getLoginUserSessionKey())
        } else
            super.showErrorDialog("","", DialogType.DIALOG_NETWORK_ERROR)
    }

    /**
     * Every failure shows the same generic dialog, whichever endpoint was called. apiEndpoint
     * keeps its value.
     */
    override fun onError(error: VolleyError?) {
        dismissProgressDialog()

        AppLog.error("BWMosaicFragmnet","Error Response " + error)
        super.showErrorDialog(getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_error_volley_error_message), DialogType.DIALOG_VALIDATION_ERROR)
    }

    /**
     * Plays a 100 ms slide down by seven times the tile's own height. Because fill is off, the
     * view snaps back afterwards. The tile is added to the grid at once, without waiting for the
     * animation to finish.
     */
    override fun onTileSwipeDown(view: View?, position: Int) {
        val set= AnimationSet(true)
        dragPosition=position

        val animation  = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 7f)
        animation.duration = 100
        animation.fillAfter = false
        animation.isFillEnabled = false
        set.addAnimation(animation)
        view?.startAnimation(set)
        addDroppedTile()
    }

    override fun onItemClick(view: View?, int: Int) {
        when(view?.id) {
            R.id.iv_edit_mosaic_drag_image-> {

            }
            // A tap on a grid item removes that index from dropList and hides the tapped view. The
            // hint comes back when the grid becomes empty.
            R.id.flcontainer -> {
                dropList?.removeAt(int)
                dropAdapter!!.notifyDataSetChanged()
                if (dropList!!.size==0)
                    dragHintView!!.visibility=(View.VISIBLE)
                view?.visibility=(View.INVISIBLE)
            }
        }
    }

    override fun onConfirm() {
    }

    override fun onAction(position: Int) {
    }

    /**
     * Starts a platform drag that uses the tile view as both shadow and local state. The grid's
     * listener, registered in onStart, receives the drop.
     */
    override fun onTileLongClick(view: View?, position: Int) {
        dragPosition=position
        AppLog.debug("BWMosaicFragmnet"," position $position")
        // The clip data is empty. The drop handler ignores it and reads dragPosition, which
        // onTileLongClick has just set.
        val data = ClipData.newPlainText("", "")
        val shadowBuilder = View.DragShadowBuilder(view)
        view?.startDrag(data, shadowBuilder, view, 0)
        view?.visibility=(View.VISIBLE)
        AppLog.debug("BWMosaicFragmnet","dragListener returns")
    }

    /**
     * Only ACTION_DROP does any work. Returning true for every event, including
     * ACTION_DRAG_STARTED, is what lets the grid keep receiving events for the current drag.
     */
    override fun onDrag(view: View, dragEvent: DragEvent): Boolean {
        val action = dragEvent.action
        when (dragEvent.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                AppLog.debug("BWMosaicFragmnet"," ACTION_DRAG_STARTED")
            }
            DragEvent.ACTION_DRAG_ENTERED -> {
                AppLog.debug("BWMosaicFragmnet"," ACTION_DRAG_ENTERED")
            }
            DragEvent.ACTION_DRAG_EXITED -> {
                AppLog.debug("BWMosaicFragmnet"," ACTION_DRAG_EXITED")
            }
            DragEvent.ACTION_DROP -> {
                AppLog.debug("BWMosaicFragmnet"," ACTION_DROP")
                addDroppedTile()
            }
            DragEvent.ACTION_DRAG_ENDED -> {
                AppLog.debug("BWMosaicFragmnet"," ACTION_DRAG_ENDED")
            }
            else -> {
            }
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        // The toolbar views must be registered with the parent before resetToolbarViews and the
        // getters below can reach them.
        super.setToolbar(activity!!.findViewById<Toolbar>(R.id.tb_tool_bar))
        super.setTitleText(activity!!.findViewById<TextView>(R.id.tv_tool_bar_header_name))
        super.setLogoIcon(activity!!.findViewById<ImageView>(R.id.iv_tool_bah_home_icon))
        super.setSearchIcon(activity!!.findViewById<ImageView>(R.id.iv_tool_bar_search_icon))
        super.setMenuIcon(activity!!.findViewById<ImageView>(R.id.iv_tool_bar_camera_icon))
        super.setSubtitleText(activity!!.findViewById<TextView>(R.id.tv_tool_bar_save))
        super.setBackIcon(activity!!.findViewById<ImageView>(R.id.iv_tool_bah_back_icon))
        super.setContainerLayout(activity!!.findViewById<LinearLayout>(R.id.ll_tool_bar_back_container))

        dropContainer = activity!!.findViewById(R.id.rl_edit_mosaic_drop_container)
        dragRecycler = activity!!.findViewById(R.id.rv_edit_mosaic_drag_list)
        // The strip stays unclickable until handleTileScrollResponse receives the last page.
        dragRecycler!!.isClickable = false
        dropRecycler = activity!!.findViewById(R.id.rv_edit_mosaic_drop_list)
        dragHintView = activity!!.findViewById(R.id.tv_DragNdrop)
        // Loads a font from the app's assets for the drag hint text.
        val font = Typeface.createFromAsset(activity!!.assets,  "fonts/chalkboard.ttf")
        dragHintView!!.typeface = font

        super.getTitleText()?.text = getString(R.string.tv_tool_bar_mosaic_main_header)
        super.getSubtitleText()?.text = getString(R.string.tv_crop_camera_done_button)
        super.getSubtitleText()?.visibility = View.VISIBLE
        resetToolbarViews()
        super.getBackIcon()?.setOnClickListener(this)
        super.getSearchIcon()?.setOnClickListener(this)

        // The request handler and session must exist before any of the loaders below send a
        // request.
        requestManager= VolleyHandler(activity,this)
        session = SharedPrefDataSupplier(activity!!)

        horizontalLayoutManager= LinearLayoutManager(activity)
        horizontalLayoutManager!!.orientation=LinearLayoutManager.HORIZONTAL

        gridLayoutManager = GridLayoutManager(activity, 3)
        dropRecycler!!.layoutManager = gridLayoutManager
        dragRecycler!!.layoutManager = horizontalLayoutManager

        dropRecycler!!.setOnDragListener(this)
        getSubtitleText()?.setOnClickListener(this)

        val bundle = arguments
        // onStart runs again each time the fragment restarts. Clearing the strip when a mosaic or
        // scroll data is already loaded stops the bundle's tiles from being appended a second
        // time.
        if (mosaicModel != null || dragData != null) {
            if (tileList != null)
                tileList!!.clear()
        }

        // Bundle keys pick the source type: the search-result key plus "selected_mosaic_object"
        // gives TYPE_SEARCH_RESULT_ADD; the search-result key alone gives TYPE_ALL_SEARCH; without
        // it, TYPE_NORMAL. With no bundle, nothing is loaded.
        if(bundle!=null) {
            mosaicModel = bundle.getSerializable("selected_mosaic_model_object") as MosaicModel?
            if(bundle.containsKey("selected_mosaic_from_search_result")) {
                searchResponse=bundle.getSerializable("selected_mosaic_from_search_result") as WaterFlowResponse?
                selectedMosaicId=bundle.getInt("selected_mosaic_id")
                if(bundle.containsKey("selected_mosaic_object")) {
                    sourceType = SourceType.TYPE_SEARCH_RESULT_ADD
                    dragData = bundle.getSerializable("selected_drag_data") as MosaicScrollTileResponse?
                    mosaicModel = bundle.getSerializable("selected_mosaic_object") as MosaicModel?
                    loadEditMosaic()
                }
                else {
                    sourceType = SourceType.TYPE_ALL_SEARCH
                    loadSearchResultMosaic()
                }
            }
            else {
                sourceType = SourceType.TYPE_NORMAL
                showSelectedMosaic()
            }
        }
    }

    /**
     * Fills the strip from the search result, then fetches detail for selectedMosaicId at offset
     * 0. The reply is passed to handleMosaicDetail.
     */
    private fun loadSearchResultMosaic() {
        copyWaterFlowTiles()
        requestMosaicDetail(0, selectedMosaicId)
    }

    /**
     * Does nothing without a mosaicModel. Otherwise it restarts scroll paging at offset 0 for
     * every source type and fills the grid from the mosaic's tiles, showing the hint only when the
     * grid is empty.
     */
    private fun showSelectedMosaic() {
        if (mosaicModel != null) {
            scrollOffset = 0
            requestScrollTiles(scrollOffset, defaultDateTime())
            if (mosaicModel!!.isFeatured) {
                dropList = mosaicModel!!.tiles
                if (dropList!=null && dropList!!.isNotEmpty()) {
                    dropAdapter = DropAdapter(activity!!, dropList!!)
                    dropAdapter!!.setListener(this)
                    dropRecycler!!.adapter = dropAdapter
                }
                if (dropList!=null && dropList!!.size > 0)
                    dragHintView!!.visibility = View.GONE
                else
                    dragHintView!!.visibility = View.VISIBLE
            } else {
                if (mosaicModel!!.tiles != null && mosaicModel!!.tiles!!.size > 0) {
                    dropList = mosaicModel!!.tiles

                    if (dropList!=null && dropList!!.isNotEmpty()) {
                        dropAdapter = DropAdapter(activity!!, dropList!!)
                        dropAdapter!!.setListener(this)
                        dropRecycler!!.adapter = dropAdapter
                    }
                    if (dropList!=null && dropList!!.size > 0)
                        dragHintView!!.visibility = View.GONE
                    else
                        dragHintView!!.visibility = View.VISIBLE
                } else {
                    // A non-featured mosaic with no tiles is treated as new, so the toolbar button
                    // takes the create label and the grid starts from an empty list.
                    super.getSubtitleText()?.text = getString(R.string.btn_create_mosaic_done)
                    dragHintView!!.visibility = View.VISIBLE
                    dropList = ArrayList()
                }
            }
        }
    }

    private fun submitMosaicCreate() {
        if (super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))

            apiEndpoint=MosaicApi.BWMOSAIC_API_EDIT_CREATE
            saveRequest=MosaicRequestBody()
            saveRequest!!.name= mosaicModel!!.mosaicName
            saveRequest!!.description=mosaicModel!!.mosaicDescription
            saveRequest!!.viewMode=mosaicModel!!.mosaicViewMode


            // Only a featured mosaic with a nonzero id sends its id: id 42 is sent as "42", and
            // every other case sends "".
            if (mosaicModel!!.isFeatured) {
                if (isNonEmpty(mosaicModel!!.mosaicId.toString()) && mosaicModel!!.mosaicId != 0)
                    saveRequest!!.mosaicId = mosaicModel!!.mosaicId.toString()
                else
                    saveRequest!!.mosaicId = ""
            } else
                saveRequest!!.mosaicId =""

            // Writes the grid back into the model, so the model reflects what is sent.
            mosaicModel!!.tiles = dropList
            // Tile ids follow drop order, newest first. Dropping tile 5 and then tile 9 sends [9,
            // 5]. With no tiles, tiles is left unset and tileIdsText is sent empty.
            var temp=IntArray(mosaicModel!!.tiles!!.size)
            if (mosaicModel!!.tiles!!.size > 0) {
                var i:Int=0
                for (mosaicTileModel in mosaicModel!!.tiles!!) {
                    temp[i]=mosaicTileModel.tileId
                    i++
                }
                saveRequest!!.tiles = temp
            }
            else {
                saveRequest!!.tileIdsText=""
            }

            // GsonBuilder().create() leaves out null fields, so a save with no tiles sends no
            // tiles field, only the empty tileIdsText.
            val bodyJson=GsonBuilder().create().toJson(saveRequest,MosaicRequestBody :: class.java)
            requestManager!!.post(ZenrovelApp.getApiUrl() + "mosaic/createmosaic",bodyJson,session!!.getLoginUserSessionKey())
        } else
            super.showErrorDialog("","",DialogType.DIALOG_NETWORK_ERROR)
    }

    /**
     * After a successful save it waits 750 ms, then goes home for TYPE_NORMAL and
     * TYPE_SEARCH_RESULT_ADD, and back for any other type. The navigator?. call does nothing if
     * the fragment was detached during the wait.
     */
    private fun handleCreateEditResponse(response: MosaicCreateEditResponseModel?) {
        if (response!=null && response.success==1) {
            Handler().postDelayed({
                if (sourceType==SourceType.TYPE_NORMAL || sourceType==SourceType.TYPE_SEARCH_RESULT_ADD)
                    navigator?.navigateToHome()
                else
                    navigator?.navigateBack()
            }, 750)
        } else {
            val message=getString(R.string.dialog_server_error)
            super.showErrorDialog(getString(R.string.dialog_validation_error_header), message,DialogType.DIALOG_USER_ACTION_RESPONSE)
        }
    }

    /**
     * The search icon copies the grid into a non-featured model before opening search, so the
     * search screen gets the current selection and dragData. Every other view registered in
     * onStart, which means the back icon and the subtitle text, submits the mosaic.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_tool_bar_search_icon -> {
                if (!mosaicModel!!.isFeatured && dropList!=null)
                    mosaicModel!!.tiles = dropList
                navigator!!.openSearch(mosaicModel,dragData)
            }
            else -> {
                submitMosaicCreate()
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity=activity
        // The cast throws ClassCastException if the host activity does not implement
        // MosaicNavigator.
        navigator= activity as MosaicNavigator
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates the layout; onStart finds the views through the activity, not through this
        // view.
        val view = inflater.inflate(R.layout.fragment_bwmosaic_fragmnet, container, false)
        return view
    }

    /**
     * On success it replaces the model and forces isFeatured to true. That makes
     * showSelectedMosaic load the grid from the mosaic's tiles and makes submitMosaicCreate send
     * the mosaic id.
     */
    private fun handleMosaicDetail(response : MosaicModel) {
        if (response.success==1) {
            mosaicModel = response
            mosaicModel!!.isFeatured=true
            showSelectedMosaic()
        }
        else
            super.showErrorDialog(getString(R.string.dialog_validation_error_header),
                    getString(R.string.dialog_server_error), DialogType.DIALOG_VALIDATION_ERROR)
    }

    private fun requestMosaicDetail(offset: Int, mosaic_id: Int) {
        if (super.isNetworkAvailable(activity)) {
            super.showProgressDialog(activity, getString(R.string.progress_dialog_loading_message))

            apiEndpoint = MosaicApi.API_ENUM_GET_MOSAIC_DETAIL_OBJECT
            // The path carries mosaic id, offset, user id and current date in that order, for
            // example ".../mosaic/getmosaicstiles/42/0/<userId>/<date>".
            var url =ZenrovelApp.getApiUrl() + "mosaic/getmosaicstiles/" + mosaic_id + "/" + offset + "/" + session!!.loginUserId + "/" + currentDate()
            AppLog.verbose("BWMosaicFragmnet", "Mosaic Details URL ::" + url)
            requestManager!!.get(url, null, session!!.getLoginUserSessionKey())
        } else
            super.showErrorDialog("","",DialogType.DIALOG_NETWORK_ERROR)
    }

    /**
     * Builds the strip from the search tiles plus the model's comments, cast to tiles. It then
     * marks the model successful so that handleMosaicDetail accepts it without a server request.
     */
    private fun loadEditMosaic() {
        copyWaterFlowTiles()
        if (mosaicModel!=null) {
            if (mosaicModel!!.comments!=null && !mosaicModel!!.comments!!.isEmpty()) {
                tileList!!.addAll(mosaicModel!!.comments!! as List<MosaicTileModel>)
            }
            mosaicModel!!.success=1
            handleMosaicDetail(mosaicModel!!)
        }
    }

    /**
     * Where the editor was opened from: plain edit, search result with a mosaic to add to, or
     * search without one.
     */
    private enum class SourceType {
        TYPE_ALL_SEARCH,
        TYPE_SEARCH_RESULT_ADD,
        TYPE_NORMAL
    }

    /**
     * Clearing these references makes a pending delayed navigation do nothing after detach.
     */
    override fun onDetach() {
        super.onDetach()
        activity=null
        navigator=null
    }
}
