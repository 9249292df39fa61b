/*
 * Builds status-bar notifications for image download, image upload and login progress.
 * buildNotification chooses a channel id and message from the action code and registers that
 * channel through createNotificationChannel. It then builds a notification that opens MainActivity
 * when tapped, or SplashActivity for the login code. Download and login use the same channel id,
 * so they share one channel.
 */
package com.zenrovel.mosaic.utilities

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.ZenrovelApp
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.activities.SplashActivity

object NotificationUtils {

    /**
     * Creates a low-importance channel that shows no badge and is fully visible on the lock
     * screen. It uses the application context from ZenrovelApp rather than the caller's context,
     * and the cast throws if that context is null.
     */
    private fun createNotificationChannel(channelId: String, name: String, descriptionText: String) {
        val ctx: Context? = ZenrovelApp.getAppcontext()
        val notificationManager =
            ctx?.applicationContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW)
        channel.description = descriptionText
        channel.setShowBadge(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)
    }

    fun buildNotification(context: Context, action: Int): Notification {
        var channelID : String = ""
        var description: String = ""
        when (action) {
            // image download
            121 -> {
                description = context.resources.getString(R.string.notification_image_download)
                channelID = "download_zn"
            }
            // image upload
            120 -> {
                description = context.resources.getString(R.string.notification_image_upload)
                channelID = "upload_zn"
            }
            // login in progress
            122 -> {
                description = context.resources.getString(R.string.login_progress)
                channelID = "download_zn"
            }
        }
        val notificationIntent = Intent(context, MainActivity::class.java)
        // Both targets use request code 0. Because their components differ, the MainActivity and
        // SplashActivity intents get separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes an
        // existing one instead of adding another.
        val pendingIntent = PendingIntent.getActivity(context, 0, if (action == 122) Intent(context, SplashActivity::class.java) else notificationIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val name = context.resources.getString(R.string.app_name)

        // The channel has to exist before a notification posted on it can show. Calling this again
        // for an id that already exists keeps that channel's earlier importance.
        createNotificationChannel(channelID, name, description)

        return NotificationCompat.Builder(context, channelID).apply {
            setSmallIcon(R.drawable.ic_launcher)
            setContentTitle(context.resources.getString(R.string.app_name))
            setContentText(description)
            setContentIntent(pendingIntent)
        }.build()
    }
}
