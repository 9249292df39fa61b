/*
 * Lets the user cut a fixed 1:1 square out of the image file named by the "fileName" intent extra
 * and saves the crop as a PNG in the external storage root. onCreate reads the path and loads it
 * through loadOrientedBitmap. That method decodes the bounds first and stores the width and aspect
 * ratio in fields, downsamples against the window width through calculateInSampleSize, and turns
 * the pixels upright from the EXIF orientation. Those fields must be filled before onCreate
 * computes the view scale. The crop button writes the file, sets RESULT_OK with no data on
 * success, and finishes the activity in every case.
 */
package com.zenrovel.mosaic.activities

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.media.ExifInterface
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.Window
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast
import com.edmodo.cropper.CropImageView
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.ImageOrientation
import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

class CropActivity : Activity() {
    private var fileName: String? = null
    private var croppedBitmap: Bitmap? = null
    private var loadedBitmap: Bitmap? = null
    /**
     * Source width divided by source height, as a float; it stays 1 until loadOrientedBitmap reads
     * the file bounds.
     */
    private var aspectRatio = 1f
    /**
     * Pixel width of the file before sampling; it stays 0 until loadOrientedBitmap runs, which
     * turns off the view scaling in onCreate.
     */
    private var imageWidth = 0

    /**
     * Decodes in two passes, bounds first and pixels second, so the sample size is known before
     * memory is allocated; for example a 4000-pixel-wide file with windowWidth 1080 gets sample
     * size 2 and is decoded 2000 pixels wide.
     */
    fun loadOrientedBitmap(imagePath: String, windowWidth: Int): Bitmap {
        val options = BitmapFactory.Options()

        // Decode just the boundaries
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(imagePath, options)
        imageWidth = options.outWidth
        // The float conversion keeps the fraction: 4000 by 3000 gives 1.333 rather than 1.
        aspectRatio = options.outWidth / options.outHeight.toFloat()
        // Now decode the image.
        options.inSampleSize = calculateInSampleSize(options, windowWidth)
        options.inJustDecodeBounds = false
        var bitmap = BitmapFactory.decodeFile(imagePath, options)
        // Is the Orientation set?
        try {
            val orientation = ImageOrientation.getOrientation(imagePath)
            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                // If the pixel decode failed, `!!` throws here and the catch below only logs it.
                return bitmap!!
            }


            // Fix the Orientation
            val matrix = Matrix()
            // Maps each EXIF orientation to the transform that makes the image upright; the
            // mirrored cases apply postScale(-1, 1) after the rotation, and unknown or undefined
            // orientations return the decoded bitmap as it is.
            when (orientation) {
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> { // Reversed mirrored about y axis
                    matrix.setScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> { // rotated through 180.
                    matrix.setRotate(180f)
                }
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    matrix.setRotate(180f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    matrix.setRotate(90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    matrix.setRotate(90f)
                }
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    matrix.setRotate(-90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    matrix.setRotate(-90f)
                }
                else -> {
                    return bitmap!!
                }
            }

            // Create a new bitmap, with the correct Orientation
            val orientedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            // The sampled source is no longer needed once the transformed copy exists, so its
            // pixel memory is freed at once.
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            bitmap = orientedBitmap
        } catch (e: Exception) {
            // Any failure while reading the orientation or transforming leaves the sampled but
            // unrotated bitmap as the result.
            AppLog.logException(TAG, e)
        }
        return bitmap
    }

    /**
     * The path is URL-encoded first so that spaces and other characters do not stop MimeTypeMap
     * from finding the extension; the encoder's "+" is turned into "%20". "/sdcard/My Photo.JPG"
     * yields "jpg", and a path with no extension yields an empty string.
     */
    fun getFileExtension(path: String?): String {
        var tempUrl = path
        try {
            val encodedUrl = URLEncoder.encode(tempUrl, "UTF-8")
            tempUrl = encodedUrl.replace("+", "%20")
        } catch (ignored: UnsupportedEncodingException) {
        }
        return MimeTypeMap.getFileExtensionFromUrl(tempUrl).lowercase(Locale.getDefault())
    }


    override fun onCreate(bundle: Bundle?) {
        try {
            super.onCreate(bundle)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.activity_crop)

            val intent = intent
            val bundleExtras = intent.extras
            // Launching without extras throws here; the outer catch then logs it and the screen
            // stays up without a crop-button handler.
            fileName = bundleExtras!!.getString("fileName")
            val imageChurch = findViewById<View>(R.id.CropImageView) as CropImageView
            imageChurch.setAspectRatio(1, 1)
            imageChurch.setFixedAspectRatio(true)
            val f1 = File(fileName)

            // Does the file exist?
            if (f1.exists()) {
                // Find the window width.
                var windowWidth = 0
                // If the display size cannot be read, a width of 500 pixels is used instead.
                try {
                    @Suppress("DEPRECATION")
                    val display = windowManager.defaultDisplay
                    val size = Point()
                    display.getSize(size)
                    windowWidth = size.x
                } catch (e: Exception) {
                    AppLog.logException(TAG, e)
                    windowWidth = 500
                }

                // Must run before the scale check, because it sets imageWidth and aspectRatio.
                loadedBitmap = loadOrientedBitmap(f1.absolutePath, windowWidth)
                var scale: Float
                var round: Float
                // The view is enlarged only when the file is narrower than the window; for
                // example, windowWidth 1080, imageWidth 540 and aspectRatio 1.5 give scaleX 2.0
                // and scaleY 3.0.
                if (windowWidth > 0 && imageWidth > 0 && imageWidth < windowWidth) {
                    scale = windowWidth / imageWidth.toFloat()
                    round = scale * aspectRatio
                } else {
                    scale = 1F
                    round = 1F
                }
                AppLog.info(TAG, "Width:$windowWidth,actualImageWidth${imageWidth}Scale X:$scale")
                // The scale is above 1 only when the branch above ran, so wide images keep the
                // view at its normal size.
                if (scale > 1F) {
                    imageChurch.scaleX = scale
                    imageChurch.scaleY = round
                }

                imageChurch.setImageBitmap(loadedBitmap)
            }
            val cropButton = findViewById<View>(R.id.Button_crop) as ImageView
            cropButton.setOnClickListener {
                // Disabling the button ignores repeated taps until the activity finishes.
                cropButton.isEnabled = false
                val timeInSeconds = System.currentTimeMillis() / 1000
                // The name is the current time in epoch seconds followed by the lowercased
                // extension of the source path.
                val fileNameToSave: String = "$timeInSeconds.${getFileExtension(fileName)}"
                val mCurrentPhotoPath = Environment.getExternalStorageDirectory()
                    .toString() + "/" + fileNameToSave
                val croppedImageUri = mCurrentPhotoPath ?: fileName
                try {
                    croppedBitmap = imageChurch.croppedImage
                    val fOut = FileOutputStream(File(croppedImageUri))
                    // PNG is lossless, so Android ignores the quality value of 85.
                    croppedBitmap?.compress(Bitmap.CompressFormat.PNG, 85, fOut)
                    fOut.flush()
                    fOut.close()
                    if (croppedBitmap != null && !croppedBitmap!!.isRecycled) {
                        croppedBitmap?.recycle()
                    }
                    // No intent is attached, so the caller receives only the result code.
                    setResult(RESULT_OK, null)
                } catch (e: Exception) {

                    Toast.makeText(
                        this@CropActivity,
                        "An error occurred while loading the image.",
                        Toast.LENGTH_LONG
                    ).show()

                    AppLog.logException(TAG, e)
                }
                // Runs after both success and failure; on failure no result was set, so the caller
                // gets the default RESULT_CANCELED.
                finish()
            }
            AppLog.info(TAG, "Crop activity oncreate finished")
        } catch (e: Exception) {

            AppLog.logException(TAG, e)

        }
    }

    companion object {
        private const val TAG = "Crop"

        /**
         * Doubles the sample size while half the width, divided by it, is still above reqWidth, so
         * the decoded width stays above reqWidth. A width of 4000 with reqWidth 1080 gives 2,
         * because 2000 is above 1080 and 1000 is not. Height plays no part, and widths at or below
         * reqWidth give 1.
         */
        fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int): Int {
            val reqHeight = options.outHeight
            var inSampleSize = 1
            if (options.outWidth > reqWidth) {
                val halfWidth = options.outWidth / 2
                while (halfWidth / inSampleSize > reqWidth) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }
    }
}
