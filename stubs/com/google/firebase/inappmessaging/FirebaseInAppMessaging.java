// Stand-in for Firebase In-App Messaging (com.google.firebase.inappmessaging): shows the messages of a local JSON file when their trigger happens, without a screen, and tells the listeners what became of them.
package com.google.firebase.inappmessaging;

import android.util.Log;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The campaigns are the array "inAppMessages" ({trigger, title, body, actionUrl}) of the JSON file
 * that the system property "firebase.config" names (the file stands for the Firebase project).
 * A trigger is an event name: triggerEvent's, or an analytics event's, as in Firebase.
 */
public class FirebaseInAppMessaging {
	private static final String TAG = "FirebaseInAppMessaging";
	private static FirebaseInAppMessaging instance;

	private final List<FirebaseInAppMessagingClickListener> clickListeners = new CopyOnWriteArrayList<>();
	private final List<FirebaseInAppMessagingDismissListener> dismissListeners = new CopyOnWriteArrayList<>();
	private final List<FirebaseInAppMessagingDisplayErrorListener> displayErrorListeners = new CopyOnWriteArrayList<>();
	private final List<FirebaseInAppMessagingImpressionListener> impressionListeners = new CopyOnWriteArrayList<>();

	public static synchronized FirebaseInAppMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseInAppMessaging();
		}
		return instance;
	}

	public void addClickListener(FirebaseInAppMessagingClickListener listener) {
		clickListeners.add(listener);
	}

	public void addDismissListener(FirebaseInAppMessagingDismissListener listener) {
		dismissListeners.add(listener);
	}

	public void addDisplayErrorListener(FirebaseInAppMessagingDisplayErrorListener listener) {
		displayErrorListeners.add(listener);
	}

	public void addImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
		impressionListeners.add(listener);
	}

	/**
	 * Shows each message that the event triggers. One without a title can't be drawn: a display
	 * error. Else an impression, then the user follows its action, or closes it when it has none.
	 */
	public void triggerEvent(String eventName) {
		String path = System.getProperty("firebase.config");
		if (path == null) {
			return;
		}
		try {
			JSONArray campaigns = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
					.optJSONArray("inAppMessages");
			for (int i = 0; campaigns != null && i < campaigns.length(); i++) {
				JSONObject campaign = campaigns.getJSONObject(i);
				if (eventName.equals(campaign.optString("trigger"))) {
					display(new InAppMessage(campaign.optString("title", null), campaign.optString("body", null)),
							campaign.optString("actionUrl", null));
				}
			}
		} catch (IOException | JSONException e) {
			Log.w(TAG, "no campaigns: " + e);
		}
	}

	private void display(InAppMessage message, String actionUrl) {
		if (message.getTitle() == null) {
			Log.i(TAG, "can't display " + message);
			for (FirebaseInAppMessagingDisplayErrorListener listener : displayErrorListeners) {
				listener.displayErrorEncountered(message, FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason.UNSPECIFIED_RENDER_ERROR);
			}
			return;
		}
		Log.i(TAG, "displaying " + message);
		for (FirebaseInAppMessagingImpressionListener listener : impressionListeners) {
			listener.impressionDetected(message);
		}
		if (actionUrl != null) {
			for (FirebaseInAppMessagingClickListener listener : clickListeners) {
				listener.messageClicked(message, new Action(actionUrl));
			}
		} else {
			for (FirebaseInAppMessagingDismissListener listener : dismissListeners) {
				listener.messageDismissed(message);
			}
		}
	}
}
