/*
 * Stand-in for the push SDK's service, which needs its maker's push servers: each intent that the
 * service is started with is delivered to onMessageReceived as a data message made of its extras.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushMessage;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start is delivered as a data message whatever the intent's action, unlike the
        // Firebase service, which treats new-token and other intents differently.
        onMessageReceived(new PushMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Handles one data message; here it does nothing. */
    public void onMessageReceived(PushMessage message) {
    }
}
