// Stand-in for Firebase Installations (com.google.firebase.installations): makes this installation's id on the device, as the client does, with no server.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstallations {
	private static FirebaseInstallations instance;

	/** A Firebase installation id: 17 random bytes whose first four bits are 0111, base64url, 22 characters. */
	private final String id;

	private FirebaseInstallations() {
		byte[] bytes = new byte[17];
		new SecureRandom().nextBytes(bytes);
		bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
		id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes).substring(0, 22);
	}

	public static synchronized FirebaseInstallations getInstance() {
		if (instance == null) {
			instance = new FirebaseInstallations();
		}
		return instance;
	}

	public Task<String> getId() {
		return Tasks.forResult(id);
	}
}
