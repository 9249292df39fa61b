package app.correction

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.base.ParentFragment
import app.codes.DialogType
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.camerhandler.PolygonView
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import tasks.TaskLauncher

/**
 * Class for showing perspective correction fragment
 * Initializing all variables
 * Initializing click listeners
 */
class KeystoneFragment : ParentFragment(), View.OnClickListener {
    private lateinit var infoIcon: ImageView
    private lateinit var acceptIcon: ImageView
    private lateinit var actionIcon: ImageView
    private lateinit var cancelIcon: ImageView
    private lateinit var imageContainer: FrameLayout
    private lateinit var keystoneImage: ImageView
    private lateinit var polygonView: PolygonView
    private var activity: Activity? = null
    private var listener: KeystoneListener? = null
    private var sourceBitmap: Bitmap? = null

    /**
     * The views are looked up through the activity set in onAttach, so this fragment must be
     * attached before its view is created. An exception from super.onViewCreated is logged and
     * does not stop the screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initializeViews()
        initializeClickListeners()
        loadBitmapFromExternalSource()
        try {
            super.onViewCreated(view, savedInstanceState)
        } catch (e: Exception) {
            AppLog.logException("Patternworks", e)
        }
    }

    /**
     * Method for initializing views
     */
    private fun initializeViews() {
        // Searches the activity's whole view hierarchy, not this fragment's own view. The !!
        // throws if the activity is null or an id is absent.
        infoIcon = activity?.findViewById(R.id.iv_info_icon)!!
        acceptIcon = activity?.findViewById(R.id.iv_accept_icon)!!
        actionIcon = activity?.findViewById(R.id.iv_action_icon)!!
        cancelIcon = activity?.findViewById(R.id.iv_cancel_icon_keystone)!!
        keystoneImage = activity?.findViewById(R.id.iv_keystone_image)!!
        imageContainer = activity?.findViewById(R.id.rl_image_container)!!
        polygonView = activity?.findViewById(R.id.polygonView)!!
    }

    /**
     * Method for initializing click listeners
     */
    private fun initializeClickListeners() {
        acceptIcon.setOnClickListener(this)
        cancelIcon.setOnClickListener(this)
        actionIcon.setOnClickListener(this)
        infoIcon.setOnClickListener(this)
    }

    /**
     * Method for loading the stored bitmap
     */
    private fun loadBitmapFromExternalSource() {
        sourceBitmap = AppUtils.getBitmap()
        if (sourceBitmap != null) {
            // Posting waits until the container has been laid out. Before layout its width and
            // height are 0, and the bitmap would be fitted into nothing.
            imageContainer.post {
                onPostLayout()
            }
        }
    }

    /**
     * Method for executing code after layout completion
     */
    private fun onPostLayout() {
        rescaleAndShowPolygon()
    }

    /**
     * Method for rescaling bitmap to container size and showing polygon overlay
     */
    private fun rescaleAndShowPolygon() {
        // Any failure is logged and leaves the image and polygon as they were. If scaleBitmap
        // returns null, the BitmapDrawable cast in resetPolygon throws and ends up here.
        try {
            val scaledBitmap = scaleBitmap(sourceBitmap, imageContainer.width, imageContainer.height)
            keystoneImage.setImageBitmap(scaledBitmap)
            resetPolygon()
        } catch (e: Exception) {
            AppLog.error("KeystoneFragment", e.message)
        }
    }


    /**
     * Method for showing polygon overlay
     */
    private fun resetPolygon() {
        // Uses the scaled bitmap shown on screen, so polygon coordinates are in preview pixels,
        // not source pixels.
        val bitmapDrawable = keystoneImage.drawable as BitmapDrawable
        val bitmap = bitmapDrawable.bitmap
        val pointFMap = detectValidPoints(bitmap)
        polygonView.setPoints(pointFMap)
        polygonView.visibility = View.VISIBLE
        val padding =
            resources.getDimension(R.dimen.polygonViewPadding).toInt()
        // Adds the padding on every side and centres the view over the image. For example, an
        // 800x600 bitmap with 20px padding gives an 840x640 polygon view.
        val layoutParams =
            FrameLayout.LayoutParams(bitmap.width + 2 * padding, bitmap.height + 2 * padding)
        layoutParams.gravity = Gravity.CENTER
        polygonView.layoutParams = layoutParams
    }

    /**
     * Method for passing points to the polygon view and getting default corners
     * @param bitmap: Bitmap object
     * @param pointFList: List of floating points
     * @return map of default points
     */
    private fun getDefaultCorners(bitmap: Bitmap, pointFList: MutableList<PointF>): Map<Int, PointF> {
        polygonView.d(
            pointFList
        )
        return createDefaultCorners(bitmap)
    }

    /**
     * Method for detecting points and getting default points
     * @param bitmap: Bitmap object
     * @return map of default points
     */
    private fun detectPoints(bitmap: Bitmap): Map<Int, PointF> {
        // The action icon always resets the polygon to the full-bitmap corners from
        // createDefaultCorners.
        val pointFList: MutableList<PointF> =
            getDetectedPoints(bitmap)
        return getDefaultCorners(bitmap, pointFList)
    }

    /**
     * Method for getting detected points from main activity
     * @param bitmap: Bitmap object
     * @return list of detected points
     */
    private fun getDetectedPoints(bitmap: Bitmap): MutableList<PointF> {
        val mainActivity = getActivity() as MainActivity?
        val points = mainActivity!!.getPoints(bitmap)!!
        val x1 = points[0]
        val x2 = points[1]
        val x3 = points[2]
        val x4 = points[3]
        val y1 = points[4]
        val y2 = points[5]
        val y3 = points[6]
        val y4 = points[7]
        val pointFList: MutableList<PointF> = ArrayList()
        pointFList.add(PointF(x1, y1))
        pointFList.add(PointF(x2, y2))
        pointFList.add(PointF(x3, y3))
        pointFList.add(PointF(x4, y4))
        return pointFList
    }

    /**
     * Method for validating points
     * @param bitmap: Bitmap object
     * @return map of points if valid otherwise default points
     */
    private fun detectValidPoints(bitmap: Bitmap): Map<Int, PointF> {
        val pointFList = getDetectedPoints(bitmap)
        return validatePoints(bitmap, pointFList)
    }

    /**
     * Method for validating points and getting default points if points are not valid
     * @param bitmap: Bitmap object
     * @param pointFList: List of points
     */
    private fun validatePoints(bitmap: Bitmap, pointFList: List<PointF>): Map<Int, PointF> {
        val orderedPoints = polygonView.d(
            pointFList
        )
        // When g rejects the ordered points, the polygon falls back to the whole bitmap.
        return if (!polygonView.g(
                orderedPoints
            )
        ) {
            createDefaultCorners(bitmap)
        } else orderedPoints
    }


    /**
     * Method for creating default corners
     * @param bitmap: Bitmap object
     * @return map of default points
     */
    private fun createDefaultCorners(bitmap: Bitmap): Map<Int, PointF> {
        val width = bitmap.width
        val height = bitmap.height
        // Keys 0..3 are top-left, top-right, bottom-left and bottom-right, in that order.
        // cropToPolygon reads the points in the same key order. For an 800x600 bitmap: (0,0),
        // (800,0), (0,600), (800,600).
        val pointFMap: MutableMap<Int, PointF> = HashMap()
        pointFMap[0] = PointF(0f, 0f)
        pointFMap[1] = PointF(width.toFloat(), 0f)
        pointFMap[2] = PointF(0f, height.toFloat())
        pointFMap[3] = PointF(width.toFloat(), height.toFloat())
        return pointFMap
    }

    /**
     * Method for scaling bitmap to fit container
     * @param bitmap: Bitmap object
     * @param containerWidth: Width of container
     * @param containerHeight: Height of container
     * @return scaled bitmap, or null if scaling failed
     */
    private fun scaleBitmap(bitmap: Bitmap?, containerWidth: Int, containerHeight: Int): Bitmap? {
        try {
            val scaledMatrix: Matrix = Matrix()
            bitmap!!
            // CENTER keeps the aspect ratio and uses the smaller of the two scale factors. For
            // example, 4000x3000 into 1080x1200 uses min(0.27, 0.4) = 0.27 and gives 1080x810.
            // createBitmap sizes the result from the mapped bounds, so the centring offset does
            // not change the output size.
            scaledMatrix.setRectToRect(
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                RectF(
                    0f,
                    0f,
                    containerWidth.toFloat(),
                    containerHeight.toFloat()
                ),
                Matrix.ScaleToFit.CENTER
            )
            return Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height, scaledMatrix, true
            )
        } catch (e: Exception) {
            AppLog.logException("KeystoneFragment", e)
        }
        return null
    }

    /**
     * Method for crop bitmap to polygon
     */
    private fun applyCrop() {
        val pointFMap = polygonView.getPoints()
        // Only the size is checked. cropToPolygon still needs keys 0..3 to be present.
        if (!hasFourPoints(pointFMap)) {
            return
        }
        cropInBackground(pointFMap)
    }

    /**
     * Method for checking if points are four
     * @param pointFMap: Map of points
     * @return true if points are four otherwise false
     */
    private fun hasFourPoints(pointFMap: Map<Int, PointF>): Boolean {
        return pointFMap.size == 4
    }

    /**
     * Method for crop bitmap to polygon in background
     * @param pointFMap: Map of points
     */
    private fun cropInBackground(pointFMap: Map<Int, PointF>) {
        // Passes three steps: show the loader, crop, then hand over the result. The task runs in
        // lifecycleScope, which is cancelled when the fragment's lifecycle is destroyed.
        TaskLauncher.launchTask(
            lifecycleScope, arrayOf<String>(), {
                showLoading()
            },
            {
                cropImage(pointFMap)
            },
            { bitmap: Bitmap ->
                onCropped(bitmap)
            },
        )
    }

    /**
     * Method for showing loading dialog
     */
    private fun showLoading() {
        showProgressDialog(activity, resources.getString(R.string.keystone_loader))
    }

    /**
     * Method for cropping image to polygon
     * @param pointFMap: Map of points
     */
    private fun cropImage(pointFMap: Map<Int, PointF>): Bitmap {
        // Crops the full-resolution source, not the scaled preview. The preview points are
        // rescaled to the source in cropToPolygon.
        return cropToPolygon(sourceBitmap!!, pointFMap)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        // The listener is the parent fragment. It is null when there is no parent, and the cast
        // throws if the parent does not implement KeystoneListener.
        listener = parentFragment as KeystoneListener?
    }


    /**
     * Click listeners callback
     * @param view: view
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_accept_icon -> applyCrop()
            R.id.iv_action_icon -> showPolygonOverlay()
            R.id.iv_cancel_icon_keystone -> listener!!.c()
            R.id.iv_info_icon -> showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_message_keystone_correction), DialogType.DIALOG_VALIDATION_ERROR)
        }
    }

    /**
     * Method for showing polygon overlay
     */
    private fun showPolygonOverlay() {
        polygonView.invalidate()
        val bitmapDrawable = keystoneImage.drawable as BitmapDrawable
        val bitmap = bitmapDrawable.bitmap
        val pointFMap = detectPoints(bitmap)
        polygonView.setPoints(pointFMap)
        polygonView.visibility = View.VISIBLE
        val padding =
            resources.getDimension(R.dimen.polygonViewPadding).toInt()
        val layoutParams =
            FrameLayout.LayoutParams(bitmap.width + 2 * padding, bitmap.height + 2 * padding)
        layoutParams.gravity = Gravity.CENTER
        polygonView.layoutParams = layoutParams
    }

    /**
     * Method for cropping image to polygon
     * @param bitmap: Bitmap object
     * @param pointFMap: Map of points
     */
    private fun cropToPolygon(
        bitmap: Bitmap,
        pointFMap: Map<Int, PointF>
    ): Bitmap {
        val previewWidth = keystoneImage.width
        val previewHeight = keystoneImage.height
        // Maps preview coordinates to source pixels. For example, a 4000x3000 source shown at
        // 1080x810 gives a ratio of about 3.70, so (540,405) becomes (2000,1500).
        val ratioX = bitmap.width.toFloat() / previewWidth
        val ratioY = bitmap.height.toFloat() / previewHeight
        val x1 = pointFMap[0]!!.x * ratioX
        val x2 = pointFMap[1]!!.x * ratioX
        val x3 = pointFMap[2]!!.x * ratioX
        val x4 = pointFMap[3]!!.x * ratioX
        val y1 = pointFMap[0]!!.y * ratioY
        val y2 = pointFMap[1]!!.y * ratioY
        val y3 = pointFMap[2]!!.y * ratioY
        val y4 = pointFMap[3]!!.y * ratioY
        AppLog.debug("", "Points($x1,$y1)($x2,$y2)($x3,$y3)($x4,$y4)")
        val mainActivity = getActivity() as MainActivity?
        return mainActivity!!.getScannedBitmap(bitmap, x1, y1, x2, y2, x3, y3, x4, y4)
    }


    /**
     * Method for callback when image is cropped
     */
    private fun onCropped(bitmap: Bitmap) {
        keystoneImage.setImageBitmap(bitmap)
        // The cropped bitmap becomes the new source and is stored before the listener is notified,
        // so the next step reads the cropped image.
        sourceBitmap = bitmap
        AppUtils.setBitmap(bitmap)
        dismissProgressDialog()
        // Resource 0 clears the image view once the bitmap has been handed on.
        keystoneImage.setImageResource(0)
        listener?.x()
    }

    /**
     * Method for inflating layout view
     * @param inflater: LayoutInflater object
     * @param container: ViewGroup object
     * @param savedInstanceState: Bundle object
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_keystore, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the references so that nothing holds the activity or the parent once the fragment
        // is detached.
        activity = null
        listener = null
    }

    companion object
}
