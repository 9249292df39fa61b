package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's messaging service base class: Google's servers deliver no push here, so a
 * push reaches the app when onMessageReceived is called with a RemoteMessage.
 */
public abstract class FirebaseMessagingService extends Service {
    /**
     * Abstract here, unlike Firebase, whose versions of both do nothing by default.
     */
    public abstract void onMessageReceived(RemoteMessage message);

    public abstract void onNewToken(String token);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
