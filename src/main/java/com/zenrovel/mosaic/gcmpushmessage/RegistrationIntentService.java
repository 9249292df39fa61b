/*
 * Runs as a foreground service that takes a messaging token from the start intent, subscribes to
 * the fixed topic list and records the token in the default SharedPreferences, then announces
 * completion. onCreate puts the service in the foreground, and onStartCommand hands each start
 * request to a new background thread. That thread runs handleRegistration under a lock and then
 * stops the service. The preference keys device_registration_id and sentTokenToServer, plus the
 * local broadcast registrationComplete, are what the rest of the app sees of this work.
 */
package com.zenrovel.mosaic.gcmpushmessage;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zenrovel.mosaic.utilities.NotificationUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RegistrationIntentService extends Service {

    /**
     * Single shared instance of the empty nested Companion class.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Also serves as the lock object in handleRegistration, so every registration thread in the
     * process contends on this same constant.
     */
    private static final String TAG = "RegIntentService";

    /**
     * Topics passed to {@link FirebaseMessaging} on every registration.
     */
    private static final String[] topics = {
            "global"
    };

    /**
     * Binding is not supported; returning null means clients can only start the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The overload that takes a foreground service type exists only from API 29, so older
        // devices use the two-argument form with the same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(12, NotificationUtils.INSTANCE.buildNotification(this, 122), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(12, NotificationUtils.INSTANCE.buildNotification(this, 122));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs off the main thread so the preference and messaging calls do not block it; each
        // start request gets its own thread, which is why handleRegistration synchronizes.
        new Thread(() -> handleRegistration(this, intent)).start();
        // If the process is killed before the thread finishes, the system neither recreates the
        // service nor redelivers the intent.
        return START_NOT_STICKY;
    }

    /**
     * Hook for handling the token; currently does nothing.
     *
     * @param token The new token.
     */
    private void storeToken(String token) {
    }

    /**
     * Passes each entry of {@link #topics} to {@link FirebaseMessaging}.
     *
     * @param token The FCM Token (not used).
     */
    private void subscribeTopics(String token) {
        // subscribeToTopic returns a Task without waiting for it, so this loop finishes before the
        // subscriptions do, and their results are not checked here.
        for (String topic : topics) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    /**
     * Reads the token extra, runs the store and subscribe hooks, then writes the token and
     * sentTokenToServer=true. Any exception thrown inside the try, including one from a null
     * intent, writes sentTokenToServer=false instead. The completion broadcast and stopSelf run in
     * both cases.
     */
    private static void handleRegistration(RegistrationIntentService service, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(service);
        try {
            // Registrations running at the same time are handled one after another.
            synchronized (TAG) {
                // A missing extra yields null, which is then saved as the registration id.
                String token = intent.getStringExtra("zenfcmtoken");
                Log.i(TAG, "FCM Registration Token received");
                service.storeToken(token);
                service.subscribeTopics(token);
                // Save registration token to SharedPreferences.
                sharedPreferences.edit().putString("device_registration_id", token).apply();
                // Written only after the subscribe calls return without throwing, so a true flag
                // always follows a stored token.
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Announce that registration has finished.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on success and on failure alike, so receivers must read sentTokenToServer to learn
        // the outcome.
        LocalBroadcastManager.getInstance(service).sendBroadcast(registrationComplete);
        service.stopSelf();
    }

    /**
     * Declares no members and can be built only through its constructors; the marker-taking
     * constructor delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
