/*
 * Hosts the image correction steps one at a time in a child container and hands the outcome to its
 * target fragment. onViewCreated reads the arguments and starts with either CameraFragment or
 * KeystoneFragment. The listener methods move between steps: a saved picture leads to
 * KeystoneFragment only for the UploadTileFragment caller, x() swaps in RotationFragment and j()
 * swaps in CropImageFragment. The keystone, rotation and crop steps need a bitmap in AppUtils.
 * When that bitmap is missing, and on cancel or finish, finishWithResult sends RESULT_OK to the
 * target fragment.
 */
package app.correction

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppUtils

/**
 * Class created to cascade all the correction fragments
 * All images are Editable Here
 */

class ImageEditorFragment : Fragment(), CameraListener,
    KeystoneListener,
    CropResultListener,
    CaptureResultListener {
    private var activity: Activity? = null
    private var fragmentContainer: FrameLayout? = null
    private var callerFragmentName: String? = null
    private var callerFromCamera: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host context is not an Activity.
        this.activity = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_editor_parent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fragmentContainer = view.findViewById<View>(R.id.fl_image_fragment_container) as FrameLayout
        val args = arguments

        // With no arguments no child fragment is shown and the container stays empty.
        if (args != null) {
            callerFromCamera = args.getBoolean("caller_fragment_camera")
            callerFragmentName = args.getString("caller_fragment_name")
            showImageFragment(callerFromCamera)
        }
    }

    private fun showImageFragment(fromCamera: Boolean) {
        val fragmentManager = childFragmentManager

        if (fromCamera) {
            val fragment = CameraFragment()
            // Only the camera step goes on the back stack; the keystone, rotation and crop steps
            // replace the container without adding an entry.
            val transaction = fragmentManager.beginTransaction().replace(R.id.fl_image_fragment_container, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
        } else {
            showEditorFragment()
        }
    }

    /**
     * Closing the Image Editor With Results ( Send Captured File Path To Parent Fragment)
     *
     * @param filePath captured file path, or null
     */
    private fun finishWithResult(filePath: String?) {
        val intent = Intent()
        if (filePath != null) {
            intent.putExtra("capture_file_path", filePath)
        }
        // The result code is RESULT_OK even when no path is passed, so the receiver tells the
        // cases apart by whether capture_file_path is present. With no target fragment the result
        // is dropped; finishWithResult itself removes no fragment.
        val parentFragment = targetFragment

        if (parentFragment != null) {
            parentFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        }

    }

    /*CAMERA LISTENERS*/
    override fun c() {
        // Clearing the bitmap first means no later step sees the discarded image. From the camera
        // flow it reopens CameraFragment; otherwise it removes itself from its parent's manager
        // and reports no path.
        AppUtils.setBitmap(null)
        if (callerFromCamera) {
            showImageFragment(true)
        } else {
            fragmentManager?.beginTransaction()?.remove(this@ImageEditorFragment)?.commit()
            finishWithResult(null)
        }
    }

    /*Cropping Image Fragment Callbacks*/
    private fun showCropFragment(onlyCrop: Boolean) {
        val croppedBitmap = AppUtils.getBitmap()

        if (croppedBitmap != null) {
            val cropFragment = CropImageFragment()
            val args = Bundle()
            // j() is the only caller shown, and it passes false. That makes CropImageFragment show
            // the plain cropping header and call c() on cancel.
            args.putBoolean("only_crop", onlyCrop)

            cropFragment.arguments = args
            val fm = childFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(R.id.fl_image_fragment_container, cropFragment)
            ft.commit()
        } else {
            finishWithResult(null)
        }
    }

    private fun showFilterFragment() {

        if (AppUtils.getBitmap() != null) {
            // The step shown here is RotationFragment, and it is only shown while AppUtils still
            // holds a bitmap.
            val correctionFragment = RotationFragment()
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.fl_image_fragment_container, correctionFragment)
            transaction.commit()
        } else {
            finishWithResult(null)
        }
    }

    private fun showEditorFragment() {

        if (AppUtils.getBitmap() != null) {
            val keystoneFragment = KeystoneFragment()
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction?.replace(R.id.fl_image_fragment_container, keystoneFragment)
            transaction?.commit()
        } else {
            finishWithResult(null)
        }
    }

    override fun onCancel() {
        // The shared bitmap is dropped before the target is told there is no path.
        AppUtils.setBitmap(null)
        finishWithResult(null)
    }

    override fun x() {
        showFilterFragment()
    }

    override fun j() {
        showCropFragment(false)
    }

    override fun onPictureSaved(filePath: String?) {
        // For this caller the picture goes through keystone correction instead of returning its
        // path straight away. Because case is ignored, a caller name of "uploadtilefragment" also
        // matches.
        if (callerFragmentName != null
            && callerFragmentName.equals("UploadTileFragment", ignoreCase = true)) {
            showEditorFragment()
        } else {
            finishWithResult(filePath)
        }
    }

    override fun D() {
        // Like onCancel(), this discards the shared bitmap and reports no path.
        AppUtils.setBitmap(null)
        finishWithResult(null)
    }

    /**
     * Unlike onCancel() and D(), this keeps the bitmap in AppUtils, so the receiver can read the
     * cropped image there.
     */
    override fun I() {
        finishWithResult(null)
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
}
