// Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging): a registration token made on the device from the installation id, with no server.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {
	private static FirebaseMessaging instance;

	private String token;

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	/** The token is the installation id and a random part, made once (an FCM token's form). */
	public synchronized Task<String> getToken() {
		if (token == null) {
			byte[] bytes = new byte[105];
			new SecureRandom().nextBytes(bytes);
			token = FirebaseInstallations.getInstance().getId().getResult() + ":"
					+ Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		}
		return Tasks.forResult(token);
	}
}
