/*
 * Receives Firebase push messages, takes the "z_msg" data field, turns it into display text and
 * posts a high-importance notification. Before posting, it sets a received flag and increments a
 * stored count in shared preferences. The notification's tap opens MainActivity when
 * ZenrovelApp.isAppNotRunning() returns false, and SplashActivity otherwise. Messages whose text
 * cannot be built are dropped without touching preferences. New FCM tokens are passed to
 * RegistrationIntentService as an intent extra.
 */
package com.zenrovel.mosaic.gcmpushmessage

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.ZenrovelApp
import com.zenrovel.mosaic.activities.MainActivity
import com.zenrovel.mosaic.activities.SplashActivity
import com.zenrovel.mosaic.utilities.AppLog
import app.network.SharedPrefDataSupplier

class ZenrovelGcmListenerService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val from = message.from
        val data = message.data
        // A message without "z_msg" yields null here, which later suppresses the notification
        // entirely.
        val msg = data["z_msg"] as String?
        AppLog.debug(TAG, "From: $from")
        AppLog.debug(TAG, "Message: $msg")

        showNotification(msg)
    }

    override fun onNewToken(token: String) {
        val intent = Intent(this, RegistrationIntentService::class.java)
        // RegistrationIntentService must read the token back under this same extra key.
        intent.putExtra("zenfcmtoken", token)
        startService(intent)
    }

    // Message format is "<name>%<notification type>"; the type is turned into a localized text.
    private fun formatNotificationText(msg: String?): String? {
        if (msg == null) return null
        try {
            // Kotlin's Regex.split keeps trailing empty strings, so "Ann%ADD_TILE_NOTIFICATION%"
            // gives ["Ann", "ADD_TILE_NOTIFICATION", ""].
            val tokens = Regex("%").split(msg, 0)
            // Walks back past trailing empty tokens; for the example above, i stops at 1.
            var i = tokens.size - 1
            while (i >= 0) {
                if (tokens[i].length == 0) i-- else break
            }

            // An input made only of separators, such as "%%", leaves i at -1 and produces an empty
            // list.
            val tokens2 = if (i < 0) emptyList() else tokens.take(i + 1)
            val rawArray = tokens2.toTypedArray<String>()

            // Only the first two tokens are used. A single token, such as "hello", skips this
            // block and falls through to return msg unchanged.
            if (rawArray.size > 1) {
                val name = rawArray[0]
                val notificationType = rawArray[1]

                var message: String? = null
                // Matching is exact and case-sensitive; any unlisted type leaves message null.
                when (notificationType) {
                    "MESSAGE_USER_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_message_message)
                    "TILE_APPRECIATION_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_message_tile_appreciation)
                    "MOSAIC_APPRECIATION_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_message_mosaic_appreciation)
                    "COMMENT_USER_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_message_tile_comment)
                    "MOSAIC_COMMENT_USER_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_message_mosaic_comment)
                    "USER_APPRECIATION_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_message_user_appreciation)
                    "ADD_TILE_COMMENT_REF_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_message_mentioned_tile_comment)
                    "ADD_MOSAIC_COMMENT_REF_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_message_mentioned_mosaic_comment)
                    "ADD_TILE_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_message_artwork)
                    "ADD_MOSAIC_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_mosaic_created)
                    "ADMIN_PUBLISED_TANGLE" -> message = applicationContext.getString(R.string.tv_push_notification_message_artwork_tangle)
                    "ADD_TILE_REF_NOTIFICATION" -> message = applicationContext.getString(R.string.tv_push_notification_message_mentioned_tile_decription)
                }

                // An unknown type shows just the name, so "Ann%OTHER" becomes "Ann".
                if (message == null) {
                    return name
                }

                val sb = StringBuilder()
                // Only direct messages put the name after the text: "<text> Ann". Every other type
                // gives "Ann <text>".
                if (notificationType.equals("MESSAGE_USER_NOTIFICATION", ignoreCase = true)) {
                    sb.append(message)
                    sb.append(" ")
                    sb.append(name)
                } else {
                    sb.append(name)
                    sb.append(" ")
                    sb.append(message)
                }
                return sb.toString()
            }
        } catch (e: Exception) {
            // Any failure is logged and returns null, so no notification is shown.
            AppLog.logException("MyGcmListenerService", e)
            return null
        }

        return msg
    }

    private fun showNotification(msg: String?) {
        val sharedPref = SharedPrefDataSupplier(applicationContext)
        // Formatting runs before the preference writes, so a null result leaves the flag and count
        // unchanged.
        val newMsg = formatNotificationText(msg) ?: return
        sharedPref.setAppNotificationReceived(true)
        // Read-modify-write that raises the stored count by one for each notification shown.
        sharedPref.setAppNotificationCount(sharedPref.getAppNotificationCount() + 1)
        val intent = if (!ZenrovelApp.isAppNotRunning()) {
            val i = Intent(this, MainActivity::class.java)
            val bundle = Bundle()
            // Both branches attach the same extra, with key and value from string resources, so
            // the opened activity can tell it was launched from the notification bar.
            bundle.putString(getResources()
                .getString(R.string.is_from_notificationbar),
                getResources()
                    .getString(R.string.is_from_notificationbar_status))
            i.putExtras(bundle)
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            i
        } else {
            val i = Intent(this, SplashActivity::class.java)
            val bundle = Bundle()
            bundle.putString(getResources()
                .getString(R.string.is_from_notificationbar),
                getResources()
                    .getString(R.string.is_from_notificationbar_status))
            i.putExtras(bundle)
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            i
        }

        // Combined with SINGLE_TOP, an instance of the target activity already in the task has the
        // activities above it cleared and receives the intent without being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_ONE_SHOT means the intent can be sent only once. FLAG_IMMUTABLE
        // stops its extras from being altered.
        val pendingIntent = PendingIntent.getActivity(this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val mBuilder = NotificationCompat.Builder(this,
            "CHANNEL_ONE_ID")
            .setSmallIcon(R.drawable.zenrovel_txt_logo)
            .setContentTitle("Zenrovel Message")
            .setContentText(newMsg)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // The channel ID must match the one given to the builder. Re-creating an existing channel
        // does not reset its importance, so doing this on every message is harmless.
        val channel = NotificationChannel("CHANNEL_ONE_ID",
            "CHANNEL_ONE_NAME",
            NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(channel)
        // The fixed ID 0 makes each new notification replace the previous one rather than stack.
        notificationManager.notify(0, mBuilder.build())
    }

    companion object {
        private val TAG = "MyGcmListenerService"
    }
}
