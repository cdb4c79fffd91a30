// Stand-in for Google's User Messaging Platform (com.google.android.ump.ConsentDebugSettings): a geography to act as if the user were in, on test devices only.
package com.google.android.ump;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class ConsentDebugSettings {
	/** 0 none, 1 EEA, any other outside it; 0 unless this device is a test device. */
	final int geography;

	private ConsentDebugSettings(int geography) {
		this.geography = geography;
	}

	public static class Builder {
		private final Context context;
		private final Set<String> testDeviceHashedIds = new HashSet<String>();
		private int debugGeography;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addTestDeviceHashedId(String hashedId) {
			testDeviceHashedIds.add(hashedId);
			return this;
		}

		public Builder setDebugGeography(int geography) {
			debugGeography = geography;
			return this;
		}

		/** A test device is one whose hashed id (the MD5 of its ANDROID_ID, upper-case hex) was added. */
		public ConsentDebugSettings build() {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return new ConsentDebugSettings(androidId != null && testDeviceHashedIds.contains(md5(androidId)) ? debugGeography : 0);
		}

		private static String md5(String text) {
			try {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
					hex.append(String.format("%02X", b));
				}
				return hex.toString();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
