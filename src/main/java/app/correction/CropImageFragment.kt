/*
 * Shows the shared bitmap held by AppUtils in a square, fixed-ratio crop view and reports the
 * user's choice to the parent fragment through CropResultListener. onAttach takes the parent as
 * the listener. onResume looks up the views in the activity, wires the four icons to onClick and
 * sets the header from the only_crop argument, and onPause drops the bitmap from the view. Accept
 * writes the cropped bitmap back into AppUtils, recycles the old one, removes this fragment and
 * calls I(). Cancel removes the fragment and calls c() or D(), depending on only_crop.
 */
package app.correction

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.ParentFragment
import app.codes.DialogType
import com.theartofdev.edmodo.cropper.CropImageView
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils

class CropImageFragment : ParentFragment(), View.OnClickListener {

    private var activity: Activity? = null
    private var listener: CropResultListener? = null
    private var infoIcon: ImageView? = null
    private var acceptIcon: ImageView? = null
    private var cancelIcon: ImageView? = null
    private var actionIcon: ImageView? = null
    private var captureContainer: RelativeLayout? = null
    private var cropImageView: CropImageView? = null

    private var onlyCrop: Boolean = false

    companion object {}

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        // The parent fragment must implement CropResultListener or this cast throws. With no
        // parent the listener stays null, and the !! calls in onClick would then fail.
        listener = parentFragment as CropResultListener?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_crop_image, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Views are found through the activity, so the inflated layout must already be attached.
        // The whole setup runs on every resume, because onPause clears the image from the view.
        cropImageView = activity!!.findViewById<View>(R.id.CropImageView) as CropImageView
        // A 1:1 fixed ratio keeps the crop window square whatever the source image size.
        cropImageView!!.setAspectRatio(1, 1)
        cropImageView!!.setFixedAspectRatio(true)
        cropImageView!!.setAutoZoomEnabled(false)
        cropImageView!!.setImageBitmap(AppUtils.getBitmap())
        captureContainer = activity!!.findViewById<View>(R.id.rl_capture_container) as RelativeLayout
        infoIcon = activity!!.findViewById<View>(R.id.iv_info_icon) as ImageView
        acceptIcon = activity!!.findViewById<View>(R.id.iv_accept_icon) as ImageView
        actionIcon = activity!!.findViewById<View>(R.id.iv_action_icon) as ImageView
        cancelIcon = activity!!.findViewById<View>(R.id.iv_cancel_icon) as ImageView

        infoIcon!!.setOnClickListener(this)
        acceptIcon!!.setOnClickListener(this)
        cancelIcon!!.setOnClickListener(this)
        actionIcon!!.setOnClickListener(this)

        val args = arguments

        // Without the only_crop key, onlyCrop stays false and the header text is left as the
        // layout sets it.
        if (args != null && args.containsKey("only_crop")) {
            onlyCrop = args.getBoolean("only_crop")
            if(onlyCrop){
                val headerTxtView = activity!!.findViewById<View>(R.id.tv_camera_tool_bar_header) as TextView
                headerTxtView.text = getString(R.string.tv_fragment_header_tile_cropping_alone)
            }else {
                val headerTxtView = activity!!.findViewById<View>(R.id.tv_camera_tool_bar_header) as TextView
                headerTxtView.text = getString(R.string.tv_fragment_header_tile_cropping)
            }
        }

        cropImageView?.setImageBitmap(AppUtils.getBitmap())
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        //Release Memory by clearing the bitmap from the view
        cropImageView?.setImageBitmap(null)
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
        listener = null
        cropImageView = null

    }

    override fun onClick(v: View) {

        when (v.id) {

            R.id.iv_info_icon -> super.showErrorDialog(getString(R.string.dialog_validation_error_header),
                getString(R.string.dialog_message_pinch_zoom_drag),
                DialogType.DIALOG_VALIDATION_ERROR)

            R.id.iv_accept_icon -> cropImage()

            R.id.iv_cancel_icon -> {
                // commit() only schedules the removal, so the listener below runs before this
                // fragment is actually gone. onlyCrop false leads to c() and true leads to D().
                requireFragmentManager().beginTransaction().remove(this).commit()
                if(!onlyCrop) {
                    listener!!.c()
                }else{
                    listener!!.D()
                }
            }
        }
    }

    private fun cropImage() {
        // The result is the area inside the square window set up in onResume.
        val croppedBitmap = cropImageView!!.getCroppedImage()

        /*Recycling Previous Bitmap To Save The Memory*/
        val prevBitmap = AppUtils.getBitmap()
        // The new bitmap goes into AppUtils first, so AppUtils no longer refers to the old one
        // when it is recycled.
        AppUtils.setBitmap(croppedBitmap)
        // The view is cleared so it never draws the bitmap that is recycled below.
        cropImageView?.setImageBitmap(null)

        // A failure while recycling is logged and swallowed, so the result is still delivered to
        // the listener.
        try {
            if (prevBitmap != null && !prevBitmap.isRecycled) {
                prevBitmap.recycle()
            }
        } catch (ex: Exception) {
            AppLog.error("CropImageFragment", "Exception in recycle bitmap after crop" + ex.message)
            AppLog.logException("CropImageFragment", ex)
        }
        // With the reference gone, the ?. call in onPause skips the view.
        cropImageView = null

        requireFragmentManager().beginTransaction().remove(this).commit()

        // I() runs with the cropped bitmap already stored in AppUtils.
        listener?.I()
    }
}
