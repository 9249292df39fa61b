/*
 * Foreground service that downloads one tile image for each start request on its own thread,
 * stores it in the app's files directory under the tile id, and broadcasts the resulting path.
 * Each request adds its tile id to activeTileIds. Per-tile lock objects serialize work on the same
 * tile, so two requests never write the same temp file at once. Downloads resume from a partial
 * temp file using a Range header. The temp file is renamed to the final name only after the whole
 * body has been copied. The service stops itself once activeTileIds is empty.
 */
package com.zenrovel.mosaic.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.NotificationUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class DownloadImageService : Service() {
    /**
     * One entry per in-flight request, guarded by its own monitor; the same tile id can appear
     * more than once.
     */
    private val activeTileIds = ArrayList<Int>()
    /**
     * An entry is created on a tile's first request and kept for the service's lifetime, so later
     * requests for that tile share one lock.
     */
    private val tileLocks = HashMap<Int, Any>()

    /**
     * getOrPut runs under the map's monitor, so racing threads asking for a new tile id receive
     * the same lock object.
     */
    private fun tileLock(tileId: Int): Any = synchronized(tileLocks) { tileLocks.getOrPut(tileId) { Any() } }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Enters the foreground with notification id 11 as soon as the service is created. On API
        // 29 and above it also declares the data-sync type.
        if (android.os.Build.VERSION.SDK_INT >= 29) startForeground(11, NotificationUtils.buildNotification(this, 121), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC) else startForeground(11, NotificationUtils.buildNotification(this, 121))
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        AppLog.debug(TAG, "onStartCommand")
        val service = this
        // onStartCommand returns immediately, and each request does its work on a new thread.
        Thread(object : Runnable { public override fun run() {
            synchronized(service.activeTileIds, {
                // A missing "tile_id" extra reads as 0.
                service.activeTileIds.add(intent.getIntExtra("tile_id", 0))
            });

            val filePath = synchronized(this@DownloadImageService.tileLock(intent.getIntExtra("tile_id", 0))) {
                this@DownloadImageService.downloadImage(intent.getStringExtra("large_img_url"), intent.getIntExtra("tile_id", 0))
            }
            AppLog.debug(TAG, "File downloaded path=" + filePath)

            // Receivers filter on the packageName constant as the action. After a failure,
            // file_path is the empty string.
            val intent1 = Intent(DownloadImageService.packageName)
            intent1.putExtra("file_path", filePath)
            intent1.putExtra("tile_id", intent.getIntExtra("tile_id", 0))
            this@DownloadImageService.sendBroadcast(intent1)
            // Stop the service once no download is pending
            synchronized(service.activeTileIds, {
                // Removes only one occurrence, so a duplicate request for the same tile keeps the
                // service alive until its own thread finishes.
                if (service.activeTileIds.indexOf(intent.getIntExtra("tile_id", 0))!=-1) {
                    service.activeTileIds.removeAt(service.activeTileIds.indexOf(intent.getIntExtra("tile_id", 0)))
                }
                if (service.activeTileIds.isEmpty()) service.stopSelf()
            })
        }
        }).start()

        // START_NOT_STICKY: the system does not recreate the service with these requests if it is
        // killed.
        return START_NOT_STICKY
    }

    fun downloadImage(airImage: String?, tileId: Int): String {
        var fos: FileOutputStream? = null
        var input: InputStream? = null

        try {
            // When free space falls below the configured cache size, cache cleanup is started; a
            // failure to start it is only logged.
            if (applicationContext.filesDir.freeSpace < DownloadsCleanupService.Companion.getMaxCacheSize()) try {
                DownloadsCleanupService.Companion
                    .startImageCacheCleanup(applicationContext)
            } catch (ex: Exception) {
                AppLog.logException(TAG, ex)
            }

            try {
                // Waits four seconds before any file work; an interrupt is logged and the download
                // continues.
                Thread.sleep(4000)
            } catch (ex: Exception) {
                AppLog.logException(TAG, ex)
            }

            // Takes the text after the last dot, so ".../b.jpg" gives "jpg". A null URL throws
            // here and ends in the catch that returns "".
            val extension = airImage!!.substring(airImage.lastIndexOf(".") + 1)
            var tempFileName = ""
            var fileName = ""
            try {
                // For tile 42 with "jpg", these become "temp42.jpg" and "42.jpg".
                tempFileName = "temp" + tileId + "." + extension
                fileName = tileId.toString() + "." + extension
            } catch (ex: Exception) {
                AppLog.logException(TAG, ex)
            }
            val imageFile = File(applicationContext.filesDir, fileName)

            // Cache hit: refreshes the modified time and returns without network access.
            if (imageFile.exists()) {
                imageFile.setLastModified(System.currentTimeMillis())
                return imageFile.canonicalPath
            }

            val url = URL(airImage)
            val urlConnection = url.openConnection() as HttpURLConnection

            // Resume from an earlier partial download if the temp file exists
            val outputFile = File(applicationContext.filesDir, tempFileName)
            if (outputFile.exists()) {
                // A 5000-byte temp file produces the header "bytes=5000-".
                urlConnection.setRequestProperty("Range", "bytes=" + outputFile.length().toInt() + "-")
            } else {
                urlConnection.setRequestProperty("Range", "bytes=" + 0 + "-")
            }

            urlConnection.doInput = true
            urlConnection.connectTimeout = 30000
            urlConnection.readTimeout = 30000
            urlConnection.connect()
            input = urlConnection.inputStream
            // HTTP 206 means the server honoured the range, so bytes are appended. Any other
            // response overwrites the temp file from the start.
            val mode = if (urlConnection.responseCode == HttpURLConnection.HTTP_PARTIAL) Context.MODE_APPEND else Context.MODE_PRIVATE
            fos = this@DownloadImageService.openFileOutput(tempFileName, mode)
            val buffer = ByteArray(1024 * 8)
            var bufferLength = 0
            // Copies in 8 KB chunks until read returns -1.
            while ((input.read(buffer)).also { bufferLength = it } != -1) {
                fos.write(buffer, 0, bufferLength)
            }
            // If an earlier step fails, only the temp file remains, and the next request resumes
            // from it.
            outputFile.renameTo(imageFile)
            imageFile.setLastModified(System.currentTimeMillis())
            return imageFile.canonicalPath
        } catch (ex: Exception) {
            AppLog.error(TAG, "" + ex)
            AppLog.logException(TAG, ex)
            // Any failure returns "", leaving the partial temp file on disk.
            return ""
        } finally {
            // Both streams are closed on every path; errors while closing are ignored.
            try {
                fos?.close()
            } catch (ex: Exception) {
            }

            try {
                input?.close()
            } catch (ex: Exception) {
            }
        }
    }

    companion object {
        @JvmField
        val packageName = "com.zenrovel.mosaic"
        private val TAG = "DownloadImageService"
    }
}
