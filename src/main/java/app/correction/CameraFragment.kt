/*
 * Shows a live camera preview with the legacy android.hardware.Camera API, lets the user switch
 * between the back and front cameras, toggle a stored flash preference and take a picture, then
 * reports the saved JPEG path to the parent fragment. onAttach caches the host activity and the
 * parent listener. onViewCreated wires the views and registers the fragment as SurfaceHolder
 * callback, so surfaceCreated drives openCamera. openCamera picks the camera from cameraOpened,
 * sets focus mode, preview size (via getOptimalSize) and orientation (via
 * setCameraDisplayOrientation), then starts the preview. A capture runs takePicture into
 * savePicture, which rotates the bitmap by displayRotation, writes it under DCIM/Camera, adds it
 * to MediaStore, notifies the listener and removes the fragment, while mCapturing keeps the
 * surface callbacks from reopening or restarting the camera.
 */
package app.correction

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.Camera.PictureCallback
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import app.base.ParentFragment
import app.network.SharedPrefDataSupplier
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.ZenrovelApp
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import com.zenrovel.mosaic.utilities.ImageFileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Custom camera fragment.
 */
class CameraFragment : ParentFragment(),SurfaceHolder.Callback,
    View.OnClickListener {
    private var captureButton: ImageView? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var captureLayout: RelativeLayout? = null
    private var cancelButton: ImageView? = null
    private var flipButton : ImageView? = null
    private var flashButton : ImageView? = null
    /**
     * Holds the persisted appCameraFlashOn setting; the flash button flips it and a capture reads
     * it before calling enableFlash.
     */
    private var flashHelper : SharedPrefDataSupplier? = null

    /**
     * Built in onViewCreated and handed to takePicture, so a capture relies on onViewCreated
     * having run first.
     */
    private var pictureCallback: PictureCallback? = null
    /**
     * The parent fragment cast in onAttach and cleared in onDetach; it receives onPictureSaved
     * with the file path or onCancel.
     */
    private var listener: CameraListener? = null
    private var surfaceView: SurfaceView? = null
    /**
     * Host activity cached in onAttach and cleared in onDetach; all view lookups in onViewCreated
     * go through it.
     */
    private var activity: Activity? = null
    private var camera: Camera? = null

    private val tag = "CameraFragment"
    /**
     * Despite its name, true means the back camera is open, so the next openCamera call opens the
     * front one; the back branch sets it true and openFrontCamera sets it false, which makes the
     * flip button alternate cameras.
     */
    private var cameraOpened = false
    /**
     * Preview rotation in degrees from setCameraDisplayOrientation (0, 90, 180 or 270);
     * savePicture uses it to rotate the captured bitmap.
     */
    private var displayRotation = 0
    /**
     * Set when the capture button is pressed; while true, surface callbacks neither start the
     * preview nor flip cameraOpened.
     */
    private var mCapturing = false

    //for capturing the image.
    private fun captureImage() {
        // Only the JPEG callback is passed, with null shutter and raw callbacks, so savePicture
        // gets compressed bytes; a failure, including a null camera, is only logged and nothing is
        // saved.
        AppLog.debug(tag, "captureImage")
        try {
            camera!!.takePicture(null, null, pictureCallback)
        } catch (e: Exception) {
            AppLog.logException(tag, e)
        }
    }

    /**
     * Picks the supported preview size whose height is closest to the target,
     * preferring sizes that match the target aspect ratio.
     */
    private fun getOptimalSize(sizes: List<Camera.Size>?, width: Int, targetHeight: Int): Camera.Size? {
        // The ratio is height over width while each size is measured as width over height, so a
        // portrait target is compared with landscape-listed camera sizes; for example width 1080
        // and targetHeight 1620 give 1.5, which a 1440x960 size matches exactly.
        val targetRatio = targetHeight.toDouble() / width
        var optimalSize: Camera.Size? = null
        // A null list yields null, and both callers then throw on optimalSize!!, which only the
        // front branch catches.
        if (sizes == null) return null
        val size_ratio_tol = 0.1
        var fallback_diff = Double.MAX_VALUE
        var height_diff = Double.MAX_VALUE
        for (size in sizes) {
            val ratio = size.width.toDouble() / size.height
            // Sizes whose ratio differs from the target by more than 0.1 are skipped, so 1.4
            // through 1.6 pass for a 1.5 target.
            if (Math.abs(ratio - targetRatio) > size_ratio_tol) continue
            if (Math.abs(size.height - targetHeight) < height_diff) {
                optimalSize = size
                height_diff = Math.abs(size.height - targetHeight).toDouble()
            }
        }
        // When no size is within the ratio tolerance, the closest height wins regardless of shape.
        if (optimalSize == null) {
            for (size in sizes) {
                if (Math.abs(size.height - targetHeight) < fallback_diff) {
                    optimalSize = size
                    fallback_diff = Math.abs(size.height - targetHeight).toDouble()
                }
            }
        }
        // An empty list also returns null here.
        return optimalSize
    }

    private fun openCamera(holder: SurfaceHolder?) {
        AppLog.debug("surfaceCreated ", "surfaceCreated")
        val displaymetrics = DisplayMetrics()
        this.requireActivity().windowManager.defaultDisplay.getMetrics(displaymetrics)
        val height = displaymetrics.heightPixels
        val width = displaymetrics.widthPixels
        // Releases the current camera before opening another, because Camera.open throws while the
        // device is still held.
        if (camera != null)
            camera!!.release()
        // A true flag means the back camera was in use, so this branch switches to the front
        // camera.
        if (cameraOpened) {//front
            flashButton!!.visibility = View.INVISIBLE
            // openFrontCamera resets cameraOpened to false; if no front camera opens, camera stays
            // null and the steps below throw into their catch blocks.
            camera = openFrontCamera()
            try {
                val parameters = camera!!.parameters
                if (parameters.supportedFocusModes.contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                    )
                ) {
                    AppLog.info(
                        tag,
                        "support FOCUS_MODE_CONTINUOUS_PICTURE"
                    )
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                } else {
                    AppLog.info(
                        tag,
                        "No Support for FOCUS_MODE_CONTINUOUS_PICTURE"
                    )
                }
                if (this.resources
                        .configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
                ) {
                    parameters["orientation"] = "portrait"
                }
                // This branch passes the reduced screen height as the width argument and the
                // screen width as the target height, the reverse of the back branch.
                val optimalSize = getOptimalSize(
                    camera!!.parameters.supportedPreviewSizes, height - (2 * this.requireActivity()
                        .resources.getDimension(R.dimen.abc_action_bar_default_height_material)).toInt(),
                    width
                )
                parameters.setPreviewSize(optimalSize!!.width, optimalSize.height)
                camera!!.parameters = parameters
            } catch (e: Exception) {
                AppLog.logException(tag, e)
            }
            // Orientation is looked up by facing alone, so the first front camera listed sets
            // displayRotation.
            val numberOfCameras = Camera.getNumberOfCameras()
            // Find the front-facing ("selfie") camera
            for (j in 0 until numberOfCameras) {
                val info = Camera.CameraInfo()
                Camera.getCameraInfo(j, info)
                if (info.facing === Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    AppLog.info(tag, "Camera found")
                    setCameraDisplayOrientation(getActivity(), camera, info)
                    break
                }
            }
            try {
                // No preview is started during a capture; the preview uses the surfaceHolder
                // field, not the holder parameter.
                if (!mCapturing) {
                    camera!!.setPreviewDisplay(surfaceHolder)
                    camera!!.startPreview()
                }
            } catch (exception: Exception) {
                System.err.println(exception)
                return
            }
        } else { // back (default)
            // The flag is set before Camera.open, so it already reads back camera even if the open
            // fails and returns.
            cameraOpened = true
            flashButton!!.visibility = View.VISIBLE
            camera = try {
                Camera.open()
            } catch (e: RuntimeException) {
                AppLog.logException(tag, e)
                return
            }
            val parameters = camera!!.parameters
            if (parameters.supportedFocusModes.contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                )
            ) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            if (this.resources
                    .configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
            ) {
                // Portrait also gets a fixed 90 degree rotation, which setCameraDisplayOrientation
                // below replaces with the computed value.
                parameters["orientation"] = "portrait"
                // For Portrait
                camera!!.setDisplayOrientation(90)
            }
            // Target height is the screen height minus two action-bar heights; for example 1920
            // minus 2 times 147 gives 1626 against a width of 1080.
            val optimalSize = getOptimalSize(
                camera!!.parameters.supportedPreviewSizes, width, height - (2 * this.requireActivity()
                    .resources.getDimension(R.dimen.abc_action_bar_default_height_material)).toInt()
            )
            parameters.setPreviewSize(optimalSize!!.width, optimalSize.height)
            camera!!.parameters = parameters
            val numberOfCameras = Camera.getNumberOfCameras()
            // Find the back-facing camera
            for (j in 0 until numberOfCameras) {
                val info = Camera.CameraInfo()
                Camera.getCameraInfo(j, info)
                if (info.facing === Camera.CameraInfo.CAMERA_FACING_BACK) {
                    AppLog.info(tag, "Camera found")
                    setCameraDisplayOrientation(getActivity(), camera, info)
                    break
                }
            }
            try {

                if (!mCapturing) {
                    camera!!.setPreviewDisplay(surfaceHolder)
                    camera!!.startPreview()
                }
            } catch (e: Exception) {
                AppLog.logException(tag, e)
            }
        }
    }


    /**
     * Write bytearray to the external directory.
     */
    private fun savePicture(fr: CameraFragment, data: ByteArray?, camera: Camera?) {

        // Null data does nothing, so the listener is not called and the fragment stays.
        if (data != null) {
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            // The first decode only fills outWidth and outHeight without allocating a bitmap, so
            // the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(data, 0, data.size, options)
            val window =
                fr.requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = window.defaultDisplay
            val outSize = Point()
            display.getSize(outSize)
            val width = outSize.x
            val height = outSize.y
            options.inSampleSize = ImageFileUtils.calculateInSampleSize(options, width, height)
            // Images narrower than ZenrovelApp.getMaxDimension() are decoded at full size,
            // overriding the computed sample size.
            if (options.outWidth < ZenrovelApp.getMaxDimension()) {
                options.inSampleSize = 1
            }
            AppLog.info(
                fr.tag, "Bitmap sample size" + options.inSampleSize +
                        ", Screen Width=" + width + ", Screen height=" + height +
                        ",  ImageWidth=" + options.outWidth + ",ImageHeight=" + options.outHeight
            )
            options.inJustDecodeBounds = false
            var bm = BitmapFactory.decodeByteArray(data, 0, data.size, options)
            // A false flag means the front camera took the picture: 270 becomes a 90 degree turn
            // and 90 becomes 270, while 0 and 180 leave it unrotated; the back camera is turned by
            // displayRotation as is.
            if (!fr.cameraOpened) {
                if (fr.displayRotation == 270) {
                    bm = AppUtils.rotateBitmap(bm!!, 90)
                } else if (fr.displayRotation == 90) {
                    bm = AppUtils.rotateBitmap(bm!!, 270)
                }
            } else {
                bm = AppUtils.rotateBitmap(bm!!, fr.displayRotation)
            }
            // The rotated bitmap is handed to AppUtils before the file write, so it is set even if
            // saving fails.
            AppUtils.setBitmap(bm)


            var path = ""
            try {
                val savedir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                // Nothing is written when DCIM is missing or not a directory, and path stays
                // empty.
                if (savedir.exists() && savedir.isDirectory) {
                    val cameraDir = File(savedir.canonicalPath + File.separator + "Camera")
                    if (!cameraDir.exists()) {
                        cameraDir.mkdirs()
                    }

                    // The file name is the prefix plus the current time in milliseconds, under
                    // DCIM/Camera, which is created when absent.
                    path = savedir.canonicalPath + File.separator + "Camera" +
                            File.separator + "Zenrovel" + System.currentTimeMillis() + ".jpg"
                    var outStream: FileOutputStream? = null
                    try {
                        outStream = FileOutputStream(path)
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                        outStream.flush()
                    } catch (e: Exception) {
                        AppLog.logException(fr.tag, e)
                        // On a write failure path is cleared and the exception rethrown to the
                        // outer catch, which logs it, so the listener later gets an empty path.
                        path = ""
                        throw e
                    } finally {
                        try {
                            // If the FileOutputStream constructor threw, outStream is still null
                            // here and the resulting exception also reaches the outer catch.
                            outStream!!.close()
                        } catch (e: IOException) {

                        }
                    }
                    // Adds the file to the external images table of MediaStore, pointing the DATA
                    // column at the written path.
                    val values =
                        ContentValues()// Set the title, description, and path
                    values.put(
                        MediaStore.MediaColumns.TITLE, File.separator + "Zenrovel" +
                                System.currentTimeMillis() + ".jpg"
                    )
                    values.put(
                        MediaStore.Images.Media.DESCRIPTION,
                        "Zenrovel Mosaic captured file" + System.currentTimeMillis()
                    )
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
                    values.put(MediaStore.Images.Media.DATA, path)
                    AppLog.debug(fr.tag, "Added Image to Gallery:::$path")
                    val cr = fr.activity!!.contentResolver
                    cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                }
            } catch (e: Exception) {
                AppLog.logException(fr.tag, e)
            }

            // Runs whether or not saving succeeded: the preview stops, the listener gets the path
            // or an empty string, and the fragment removes itself.
            fr.camera!!.stopPreview()
            fr.listener!!.onPictureSaved(path) // return the taken image path.
            val fm = fr.requireFragmentManager()
            fm.beginTransaction().remove(fr).commit()
        }
    }

    //open front camera
    private fun openFrontCamera(): Camera? {
        // Every front camera in the list is opened in turn, and the last one that opens is
        // returned; null when none opens.
        var cam: Camera? = null
        val cameraInfo = Camera.CameraInfo()
        val cameraCount = Camera.getNumberOfCameras()
        for (camIdx in 0 until cameraCount) {
            Camera.getCameraInfo(camIdx, cameraInfo)
            if (cameraInfo.facing === Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    // Cleared before the open attempt, so it reads front camera even when opening
                    // fails.
                    cameraOpened = false
                    cam = Camera.open(camIdx)
                } catch (e: RuntimeException) {
                    AppLog.error(tag, "Camera failed to open: " + e.localizedMessage)
                }

            }
        }
        return cam
    }

    /*
     * Initialize the UI components.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views are found through the host activity rather than the inflated view, so the layout
        // must be attached to the activity window by now.
        activity!!.window.setFormat(PixelFormat.UNKNOWN)
        surfaceView = activity!!.findViewById<View>(R.id.surfaceview) as SurfaceView
        captureButton = activity!!.findViewById<View>(R.id.iv_camera_capture_icon) as ImageView
        captureButton!!.setOnClickListener(this)
        surfaceHolder = surfaceView!!.holder
        // Registering the callback is what triggers openCamera through surfaceCreated once the
        // surface exists.
        surfaceHolder?.addCallback(this)
        captureLayout = activity!!.findViewById<View>(R.id.capture) as RelativeLayout
        cancelButton = activity!!.findViewById<View>(R.id.iv_cancel_icon) as ImageView
        flipButton = activity!!.findViewById<View>(R.id.iv_flip_camera) as ImageView
        flashButton = activity!!.findViewById<View>(R.id.iv_camera_flash) as ImageView
        flashHelper = SharedPrefDataSupplier(activity!!)

        // The flash icon starts from the stored preference, not from the camera state.
        if (flashHelper!!.appCameraFlashOn) {
            flashButton!!.setBackgroundResource(R.drawable.flash_on)
        } else {
            flashButton!!.setBackgroundResource(R.drawable.flash_off)
        }
        // The callback always passes this fragment as fr, so savePicture reads this instance's
        // fields.
        pictureCallback = PictureCallback { data, cam ->
            savePicture(
                this, data,
                cam
            )
        }
        captureLayout!!.setOnClickListener(this)
        cancelButton!!.setOnClickListener(this)
        flipButton!!.setOnClickListener(this)
        flashButton!!.setOnClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * on Attach of the context.
     * @param context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must be an Activity and the parent fragment must implement
        // CameraListener or be null; any other parent throws ClassCastException here.
        activity = context as Activity
        listener = parentFragment as CameraListener?
    }

    /**
     * create the view.
     * @param inflater
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }


    /**
     * Click event.
     * @param v
     */
    override fun onClick(v: View) {
        when(v.id){

            R.id.iv_camera_capture_icon ->{
                // Set before takePicture so surface events during the capture leave the camera
                // alone.
                mCapturing = true
                // enableFlash only changes the back camera, so a stored flash setting has no
                // effect on the front camera.
                if(flashHelper!!.appCameraFlashOn ){
                    enableFlash()
                }
                captureImage()
            }

            R.id.iv_camera_flash  ->{
                // Turning flash on needs the device flash feature; otherwise the click leaves the
                // setting off.
                if(!flashHelper!!.appCameraFlashOn ){
                    if (this.requireActivity().packageManager
                            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        flashHelper!!.appCameraFlashOn = true
                        flashButton!!.setBackgroundResource(R.drawable.flash_on)
                    }
                }else{
                    flashHelper!!.appCameraFlashOn = false
                    flashButton!!.setBackgroundResource(R.drawable.flash_off)
                }
            }

            R.id.iv_cancel_icon ->{
                val fm = this.requireFragmentManager()
                // The fragment is removed before the listener hears of the cancel.
                fm.beginTransaction().remove(this).commit()
                listener!!.onCancel()
            }

            R.id.iv_flip_camera ->{
                // Calling openCamera again switches cameras because cameraOpened records which one
                // is open.
                openCamera(surfaceHolder)
            }
        }

    }


    fun enableFlash()
    {
        try {
            if (this.requireActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
            ) {
                val p = camera!!.parameters
                // True here means the back camera is open; the front camera gets no flash mode.
                if (cameraOpened) {
                    p.flashMode = Camera.Parameters.FLASH_MODE_ON
                    camera!!.parameters = p
                }
            }
        } catch (ex: Exception) {
            AppLog.logException(tag, ex)
        }
    }
    override fun onDetach() {
        super.onDetach()
        // Clearing these means savePicture and onClick throw on activity!! or listener!! if they
        // run after detach.
        activity = null
        listener = null

    }

    /**
     * Camera surface change event.
     * Restarts the camera preview.
     * @param holder
     * @param format
     * @param width
     * @param height
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Surface size changes restart the preview on the same camera unless a capture is running.
        if (!mCapturing) {
            restartPreview()
        }
    }

    /**
     * Camera surface creation event.
     * @param holder
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        // During a capture a recreated surface does not reopen the camera.
        if (!mCapturing) {
            openCamera(holder)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        try {
            AppLog.verbose("surfaceDestroyed ", "surfaceDestroyed")
            camera!!.stopPreview()
            camera!!.release()
            camera = null
            if (!mCapturing) {
                // The flag is flipped so that the next surfaceCreated reopens the same camera,
                // since openCamera switches based on it; if camera was null the exception skips
                // this step.
                cameraOpened = !cameraOpened
            }
        }catch (e: Exception){
            AppLog.error("surfaceDestroyed ", "Camnera surfaceDestroyed Exception::"+e.message)
            AppLog.logException(tag, e)
        }
    }


    fun restartPreview() {
        // No surface means nothing to show the preview on, so the restart is skipped.
        if (surfaceHolder!!.surface == null) {
            return
        }
        try {
            // Stop errors are ignored, since no preview may be running; start errors, including a
            // null camera, are ignored too.
            camera!!.stopPreview()
        } catch (e: Exception) {
        }
        try {
            camera!!.setPreviewDisplay(surfaceHolder)
            camera!!.startPreview()
        } catch (e: Exception) {
        }
    }


    fun setCameraDisplayOrientation(
        activity: Activity?,
        camera: Camera?, info: CameraInfo
    ) {

        // Turns the display rotation and the sensor mounting angle into the clockwise preview
        // rotation the Camera API expects.
        val rotation = this.requireActivity().windowManager.defaultDisplay
            .rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees =
                90
            Surface.ROTATION_180 -> degrees =
                180
            Surface.ROTATION_270 -> degrees =
                270
        }

        var result: Int
        // Front example: sensor 270 at ROTATION_0 gives (270 + 0) % 360 = 270, then (360 - 270) %
        // 360 = 90, undoing the mirrored preview.
        if (info.facing === CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360  // compensate the mirror
        } else {  // back-facing
            // Back example: sensor 90 at ROTATION_90 gives (90 - 90 + 360) % 360 = 0; adding 360
            // keeps the result non-negative.
            result = (info.orientation - degrees + 360) % 360
        }
        // Stored for savePicture, which rotates the captured bitmap by this value, and applied to
        // the preview only when camera is not null.
        displayRotation = result
        camera?.setDisplayOrientation(result)
    }

}
