// Stand-in for Firebase Cloud Messaging's service base (com.google.firebase.messaging.FirebaseMessagingService): hands the intents that FCM starts it with to onMessageReceived and onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * FCM starts the app's service with the action com.google.firebase.MESSAGING_EVENT and the push
 * as extras, or com.google.firebase.messaging.NEW_TOKEN with the extra "token".
 */
public class FirebaseMessagingService extends Service {
	private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
			onNewToken(intent.getStringExtra("token"));
		} else if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}
}
