/*
 * Shows the stored bitmap scaled to fit its container and lets the user rotate it in 90-degree
 * steps before accepting. On each resume it finds the views in the host activity, routes the four
 * icons to onClick, reads the bitmap from AppUtils and waits for layout before showing it.
 * Rotation replaces the held full-size bitmap and redraws a scaled preview. Accept writes the held
 * bitmap back to AppUtils and then calls the parent listener.
 */
package app.correction

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.base.ParentFragment
import app.codes.DialogType
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppUtils

class RotationFragment : ParentFragment(), View.OnClickListener {
    private lateinit var infoIcon: ImageView
    private lateinit var acceptIcon: ImageView
    private lateinit var actionIcon: ImageView
    private lateinit var cancelIcon: ImageView
    private lateinit var imageContainer: FrameLayout
    private lateinit var rotationImage: ImageView
    private var activity: Activity? = null
    private var listener: CaptureResultListener? = null
    private var bitmap: Bitmap? = null
    private var rotationAngle: Int = 0

    private fun rotateImage() {
        rotationAngle = getRotationAngle()
        // With no bitmap held this returns without redrawing. The rotated result replaces the held
        // bitmap, so repeated clicks build on each other rather than starting again from the
        // stored image.
        bitmap = bitmap?.let { AppUtils.rotateBitmap(it, rotationAngle) } ?: return
        showRotatedImage(bitmap)
    }

    /**
     * Everything is rebuilt on every resume, and loadBitmap rereads AppUtils, so coming back to
     * this fragment drops any rotation that was not accepted.
     */
    override fun onResume() {
        super.onResume()
        activity = getActivity()
        listener = parentFragment as CaptureResultListener?
        initializeViews()
        initializeClickListeners()
        loadBitmap()
    }


    private fun initializeViews() {
        infoIcon = activity?.findViewById(R.id.iv_info_icon)!!
        rotationImage = activity?.findViewById(R.id.iv_rotation_image)!!
        acceptIcon = activity?.findViewById(R.id.iv_accept_icon)!!
        actionIcon = activity?.findViewById(R.id.iv_action_icon)!!
        cancelIcon = activity?.findViewById(R.id.iv_cancel_icon)!!
        imageContainer = activity?.findViewById(R.id.fl_image_container)!!
    }

    private fun initializeClickListeners() {
        acceptIcon.setOnClickListener(this)
        cancelIcon.setOnClickListener(this)
        actionIcon.setOnClickListener(this)
        infoIcon.setOnClickListener(this)
    }

    private fun loadBitmap() {
        bitmap = AppUtils.getBitmap()
        if (bitmap != null) {
            // Posting defers the first display until the pending layout pass, so the container has
            // been measured before scaleBitmap reads its width and height.
            imageContainer.post {
                onRotateReady()
            }
        }
    }

    private fun getRotationAngle(): Int {
        // The step is fixed, so four clicks bring the image back to its starting orientation.
        return 90
    }

    private fun onRotateReady() {
        showRotatedImage(bitmap)
    }

    private fun showRotatedImage(bitmap: Bitmap?) {
        val containerWidth = imageContainer.width
        val containerHeight = imageContainer.height
        val scaledBitmap = scaleBitmap(bitmap!!, containerWidth, containerHeight)
        rotationImage.setImageBitmap(scaledBitmap)
    }

    private fun scaleBitmap(bitmap: Bitmap, containerWidth: Int, containerHeight: Int): Bitmap {
        val scaledMatrix: Matrix = Matrix()
        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()
        val containerWidthFloat = containerWidth.toFloat()
        val containerHeightFloat = containerHeight.toFloat()
        // CENTER keeps the aspect ratio and uses the smaller of the two scale factors. For
        // example, a 2000x1000 bitmap in a 1000x800 container scales by min(0.5, 0.8) = 0.5,
        // giving 1000x500.
        scaledMatrix.setRectToRect(
            RectF(0f, 0f, bitmapWidth, bitmapHeight),
            RectF(0f, 0f, containerWidthFloat, containerHeightFloat),
            Matrix.ScaleToFit.CENTER
        )
        val mappedBitmap : Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, scaledMatrix, true)
        return mappedBitmap
    }

    private fun acceptRotation() {
        // This stores the full-size held bitmap, not the scaled preview shown on screen.
        AppUtils.setBitmap(bitmap)
        listener?.j()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        listener = parentFragment as CaptureResultListener?
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_accept_icon -> acceptRotation()
            R.id.iv_action_icon -> rotateImage()
            R.id.iv_cancel_icon -> listener!!.c()
            R.id.iv_info_icon -> showErrorDialog(getString(R.string.dialog_validation_error_header), getString(R.string.dialog_message_rotate_camera_image), DialogType.DIALOG_VALIDATION_ERROR)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_rotation, container, false)
        return view
    }

    /**
     * The references are cleared here, and onResume sets them again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity = null
        listener = null
    }


    companion object {
        private var TAG = "RotationFragment"
    }
}
