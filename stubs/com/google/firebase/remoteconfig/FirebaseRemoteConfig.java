// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): a fetch reads the parameters from a local JSON file instead of Firebase's servers.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The project's parameters are the object "remoteConfig" of the JSON file that the system property
 * {@value #CONFIG_PROPERTY} names (the file stands for the Firebase project); without the property
 * the project has none, and a file that can't be read fails the fetch. A fetch keeps the values,
 * activation makes them the ones that getValue gives. As in Firebase, a fetch within the minimum
 * interval of the last one keeps the values it has, and fetchAndActivate uses the interval of the
 * settings (12 hours unless set).
 */
public class FirebaseRemoteConfig {
	private static final String CONFIG_PROPERTY = "firebase.config";
	public static final int VALUE_SOURCE_STATIC = 0;
	public static final int VALUE_SOURCE_REMOTE = 2;
	public static final int LAST_FETCH_STATUS_SUCCESS = -1;
	private static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
	private static final int LAST_FETCH_STATUS_FAILURE = 1;
	public static final int LAST_FETCH_STATUS_THROTTLED = 2;

	private static FirebaseRemoteConfig instance;

	private long minimumFetchIntervalInSeconds = 12 * 60 * 60;
	private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;
	private long lastFetchMillis;
	private Map<String, String> fetched;
	private Map<String, String> active = Collections.emptyMap();

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	public synchronized FirebaseRemoteConfigInfo getInfo() {
		final int status = lastFetchStatus;
		return () -> status;
	}

	public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		minimumFetchIntervalInSeconds = settings.minimumFetchIntervalInSeconds;
		return Tasks.forResult(null);
	}

	public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
		long now = System.currentTimeMillis();
		if (fetched != null && now - lastFetchMillis < minimumFetchIntervalInSeconds * 1000) {
			return Tasks.forResult(null);
		}
		try {
			Map<String, String> values = new HashMap<String, String>();
			String path = System.getProperty(CONFIG_PROPERTY);
			if (path != null) {
				String json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
				JSONObject parameters = new JSONObject(json).optJSONObject("remoteConfig");
				for (Iterator<String> keys = parameters != null ? parameters.keys() : Collections.<String>emptyIterator(); keys.hasNext(); ) {
					String key = keys.next();
					values.put(key, parameters.getString(key));
				}
			}
			fetched = values;
			lastFetchMillis = now;
			lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
			return Tasks.forResult(null);
		} catch (IOException | JSONException e) {
			lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
			return Tasks.forException(e);
		}
	}

	/** True when the fetched values were not active yet. */
	public synchronized Task<Boolean> fetchAndActivate() {
		Task<Void> fetch = fetch(minimumFetchIntervalInSeconds);
		if (!fetch.isSuccessful()) {
			return Tasks.forException(fetch.getException());
		}
		boolean activated = fetched != active;
		active = fetched;
		return Tasks.forResult(activated);
	}

	public synchronized FirebaseRemoteConfigValue getValue(String key) {
		String value = active.get(key);
		return value != null ? new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE)
				: new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
	}
}
