/*
 * Relays Firebase Cloud Messaging callbacks to the rest of the app through LocalBroadcastManager.
 * A new token is saved as "regId" in the private "rc_firebase" preferences before
 * "registrationComplete" is sent. A data message's "message" value is rebroadcast as
 * "pushNotification".
 */
package com.ralvinor.capitalmovie;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // guardamos el token para que Splash lo lea
        SharedPreferences pref = getApplicationContext().getSharedPreferences("rc_firebase", Context.MODE_PRIVATE);
        // apply() writes to disk later but updates the in-memory preferences at once, so a
        // receiver of the broadcast below can already read the token.
        pref.edit().putString("regId", token).apply();

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent pushNotification = new Intent("pushNotification");
        // The extra is null when the data payload has no "message" key.
        pushNotification.putExtra("message", message.getData().get("message"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }
}
