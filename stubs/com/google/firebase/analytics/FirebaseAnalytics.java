// Stand-in for Firebase Analytics (com.google.firebase.analytics): keeps the user id and properties and logs each event with them to logcat, with no upload.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import java.util.Map;
import java.util.TreeMap;

/**
 * One instance per app. Like Firebase, each event carries the user id and properties set before it,
 * and is a trigger for in-app messages.
 */
public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics instance;

	private String userId;
	private final Map<String, String> userProperties = new TreeMap<String, String>();

	public static final class Event {
		public static final String SCREEN_VIEW = "screen_view";
	}

	public static final class Param {
		public static final String SCREEN_NAME = "screen_name";
		public static final String SCREEN_CLASS = "screen_class";
	}

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		Map<String, Object> values = new TreeMap<String, Object>();
		if (params != null) {
			for (String key : params.keySet()) {
				values.put(key, params.get(key));
			}
		}
		synchronized (this) {
			Log.i(TAG, "event " + name + " " + values + " user_id=" + userId + " user_properties=" + userProperties);
		}
		FirebaseInAppMessaging.getInstance().triggerEvent(name);
	}

	public synchronized void setUserId(String id) {
		userId = id;
		Log.i(TAG, "user_id=" + id);
	}

	/** A null value clears the property. */
	public synchronized void setUserProperty(String name, String value) {
		if (value == null) {
			userProperties.remove(name);
		} else {
			userProperties.put(name, value);
		}
		Log.i(TAG, "user_properties=" + userProperties);
	}
}
