/*
 * Receives Firebase Cloud Messaging pushes and token changes. A push carrying af-uinstall-tracking
 * is ignored. Otherwise both push_id and game_data are required, and then a tp_push_received
 * analytics event is logged, the payload is dispatched to the runtime as a DataNotification and,
 * if a notification JSON string is present, a tray notification is posted. onNewToken queues
 * RegistrationIntentService to hand the token to the runtime, then fetches the token again for the
 * base class.
 */
package plugin.firebase_messaging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import br.com.draderex.notifications.NotificationSystem;
import br.com.draderex.notifications.TrayNotification;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.tpnlibrarybase.DataNotification;

public class MessageListenerService extends FirebaseMessagingService {
    private static final String TAG = "MessageListenerService";

    /**
     * On success the token goes only to the base implementation. Failures are logged and dropped.
     */
    private void registerValidSenderIDToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getToken failed", task.getException());
                    return;
                }

                // Get new registration token
                String token = task.getResult();

                superOnNewToken(token);
            }
        });
    }

    /**
     * Calls the base onNewToken rather than this class's override, so the fetched token does not
     * queue another job and start another fetch.
     */
    private void superOnNewToken(String token) {
        super.onNewToken(token);
    }

    /**
     * Returns null after logging when the JSON cannot be parsed or lacks title or body, since
     * getString throws for a missing key. The caller then skips the tray notification.
     */
    private TrayNotification trayNotificationFromJsonString(String json, DataNotification dataNotification) {
        TrayNotification trayNotification = null;

        try {
            JSONObject jsonObject = new JSONObject(json);

            // Only title and body come from the JSON. Every other field is passed as null or
            // false.
            trayNotification = new TrayNotification(dataNotification,
                    jsonObject.getString("title"),
                    jsonObject.getString("body"),
                    null, null, false,
                    null);
        } catch (JSONException e) {
            TPNEnvironment.logException(e);
        }

        return trayNotification;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "Got Message: " + message);
        Log.d(TAG, "Got Message Data: " + message.getData());
        Log.d(TAG, "Got Message Notification: " + message.getNotification());

        // Such messages return before any analytics event, dispatch or tray notification.
        if (message.getData().containsKey("af-uinstall-tracking")) {
            return;
        }

        String pushId = message.getData().get("push_id");
        String gameData = message.getData().get("game_data");
        String notificationJSONObject = message.getData().get("notification");

        if (pushId != null && gameData != null) {
            // The same DataNotification feeds both the runtime dispatch and any tray notification,
            // so both carry the same push id and game data.
            DataNotification dataNotification = new DataNotification(1, gameData, pushId);

            Bundle bundle = new Bundle();
            bundle.putString("push_id", pushId);

            // Logged before dispatch, with push_id as its only parameter.
            FirebaseAnalytics.getInstance(this).logEvent("tp_push_received", bundle);

            TPNEnvironment.dispatchDataNotificationEvent(this, dataNotification);

            if (notificationJSONObject != null) {
                TrayNotification trayNotification = trayNotificationFromJsonString(notificationJSONObject, dataNotification);

                if (trayNotification != null) {
                    // The notification is built with the shared base builder from the tray data
                    // and posted through NotificationSystem.
                    NotificationSystem.getInstance().notify(this,
                            NotificationSystem.baseNotificationBuilder(trayNotification, this).build(), 2);
                }
            }
        } else {
            // If either key is missing, the whole data map is sent to the exception log and
            // nothing is dispatched or shown.
            TPNEnvironment.logException(new Exception("Missing push_id and/or game_data in the data field from the Push Notification. Got: " + message.getData()));
        }
    }

    @Override
    public void onNewToken(String token) {
        // The base class receives the new token before the registration job is queued and the
        // token is fetched again.
        super.onNewToken(token);

        Intent intent = new Intent(this, RegistrationIntentService.class);
        RegistrationIntentService.enqueueWork(this, intent);
        registerValidSenderIDToken();
    }
}
