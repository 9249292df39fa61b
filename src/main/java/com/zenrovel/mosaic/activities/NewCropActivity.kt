/*
 * Square-crop screen built on the newer cropper view: it decodes the file from the "fileName"
 * extra, capping the longer side at 4096 pixels. On a click it saves the crop through
 * TaskLauncher, which is given three lambdas: one shows a progress dialog, one writes a PNG into
 * the app's files directory, and one returns that path in the "crop_file_path" extra and finishes.
 * The isCropping flag blocks re-entry from the click until the save completes. croppedBitmap is
 * taken from the view before the task starts and is shared with the save step.
 */
package com.zenrovel.mosaic.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import com.theartofdev.edmodo.cropper.CropImageView
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.ZenrovelApp
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils
import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import tasks.TaskLauncher

class NewCropActivity : BaseActivity() {
    private var fileName: String? = null
    private var croppedBitmap: Bitmap? = null
    private var cropImageView: CropImageView? = null
    private var cropButton: ImageView? = null
    /**
     * True from the crop click until onSaveFinished; while it is set, further clicks do nothing.
     */
    private var isCropping = false

    private fun getFileExtension(path: String?): String {
        var tempUrl = path
        try {
            val encodedUrl = URLEncoder.encode(tempUrl, "UTF-8")
            tempUrl = encodedUrl.replace("+", "%20")
        } catch (ignored: UnsupportedEncodingException) {
        }
        return MimeTypeMap.getFileExtensionFromUrl(tempUrl).lowercase(Locale.getDefault())
    }

    private fun onCropButtonClick() {
        if (!isCropping) {
            isCropping = true
            // Both views are disabled so that the crop area cannot change and a second save cannot
            // start while this one runs.
            cropImageView!!.isEnabled = false
            cropButton!!.isEnabled = false
            // The crop is captured here, before the task is launched, so the save step only reads
            // the stored bitmap.
            croppedBitmap = cropImageView!!.croppedImage
            cropAndSave()
        }
    }

    /**
     * The local outputFileName is written by the save lambda and read by the completion lambda, so
     * it depends on TaskLauncher calling them in that order; the completion lambda ignores its own
     * parameter.
     */
    private fun cropAndSave() {
        var outputFileName: String? = null
        TaskLauncher.launchTask(lifecycleScope,
            arrayOf<String>(),
            { showSavingProgress() },
            { outputFileName = saveCroppedBitmap() },
            {_->
                onSaveFinished(outputFileName)})
    }

    private fun showSavingProgress() {
        showProgressDialog(this, getString(R.string.progress_dialog_loading_message))
    }

    // Writes the cropped bitmap into the app's files directory and returns the target path
    private fun saveCroppedBitmap(): String? {
        // The path is cleared again if writing fails, so null is returned in that case.
        var outputFileName: String? = null
        val timeInSeconds = System.currentTimeMillis() / 1000
        val fileNameToSave: String = "$timeInSeconds." + getFileExtension(fileName)

        try {
            outputFileName = ZenrovelApp.getInstance()?.applicationContext?.filesDir.toString()+File.separator+fileNameToSave
            val fOut = FileOutputStream(File(outputFileName))
            // PNG is lossless, so the quality value of 85 has no effect.
            croppedBitmap!!.compress(Bitmap.CompressFormat.PNG, 85, fOut)
            fOut.flush()
            fOut.close()
            // The bitmap is recycled once it is written, so croppedBitmap cannot be drawn again
            // after a save.
            if (!croppedBitmap!!.isRecycled) {
                croppedBitmap!!.recycle()
            }
        } catch (e: Exception) {
            // Clearing the path makes onSaveFinished put a null "crop_file_path" extra in the
            // result.
            outputFileName = null

            // The Toast is posted through runOnUiThread so the error message is shown on the UI
            // thread.
            runOnUiThread { Toast.makeText(
                this@NewCropActivity,
                "An error occurred while loading the image.",
                Toast.LENGTH_LONG
            ).show() }
            AppLog.logException(TAG, e)
        }
        return outputFileName
    }


    /**
     * The result is RESULT_OK whether or not the save worked, so the caller has to check the path
     * extra for null.
     */
    private fun onSaveFinished(outputFileName: String?) {
        isCropping = false
        dismissDialogs()
        cropImageView!!.isEnabled = true
        val intent = Intent()
        intent.putExtra("crop_file_path", outputFileName)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        try {
            super.onCreate(bundle)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.activity_crop_new)

            val intent = intent
            val bundleExtras = intent.extras
            // Launching without extras throws here, and the outer catch leaves the screen without
            // a crop-button handler.
            fileName = bundleExtras!!.getString("fileName")
            cropImageView = findViewById<View>(R.id.CropImageView) as CropImageView

            cropImageView!!.setAspectRatio(1, 1)
            cropImageView!!.setFixedAspectRatio(true)
            cropImageView!!.setAutoZoomEnabled(false)
            // This bitmap is shown first and is replaced below when the file exists.
            cropImageView!!.setImageBitmap(AppUtils.getBitmap())
            val f1 = File(fileName)

            // Does the file exist?
            if (f1.exists()) {
                val options = BitmapFactory.Options()
                // Four bytes per pixel, halved until the longer side is at most 4096 pixels.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(f1.absolutePath, options)
                options.inSampleSize = 1
                // A 10000 by 6000 file gives a sample size of 4, since 10000 and 5000 exceed 4096
                // but 2500 does not, and decodes at about 2500 by 1500; if the bounds could not be
                // read, the loop does not run.
                while (maxOf(options.outWidth, options.outHeight) / options.inSampleSize > 4096) options.inSampleSize *= 2
                options.inJustDecodeBounds = false
                val bitmap = BitmapFactory.decodeFile(f1.absolutePath, options)
                cropImageView!!.setImageBitmap(bitmap)
            }
            cropButton = findViewById<View>(R.id.Button_crop) as ImageView
            cropButton!!.setOnClickListener { onCropButtonClick() }
            AppLog.info(TAG, "Crop activity on create finished")
        } catch (e: Exception) {

            AppLog.logException(TAG, e)

        }
    }

    companion object {
        private const val TAG = "Crop"
    }
}
