package plugin.firebase_messaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import plugin.tpnlibrarybase.RuntimeEvent;

/**
 * Background job that reads the current FCM token and passes it to the runtime.
 * MessageListenerService enqueues it on each token change under JOB_ID. onHandleWork only starts
 * the token request; the success listener later builds and dispatches the runtime event.
 */
public class RegistrationIntentService extends JobIntentService {

    private static final String TAG = "FirebaseRegIntentServ";
    /**
     * Used for every enqueue of this service, since JobIntentService expects one id per service
     * class.
     */
    public static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, work);
    }

    /**
     * Fetches the current FCM token and dispatches it to the runtime as a "_firebase" registration event.
     */
    private void sendRegistrationToken() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                // A null token dispatches nothing. A failed request never reaches this code,
                // because only a success listener is attached.
                if (token != null) {
                    RuntimeEvent runtimeEvent = new RuntimeEvent("_firebase");
                    runtimeEvent.put("type", "registration");
                    runtimeEvent.put("token", token);

                    TPNEnvironment.dispatchRuntimeEvent(runtimeEvent);
                }
            }
        });
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "Executing work: " + intent);
        // The catch covers only starting the request. The token arrives later on the listener,
        // possibly after onHandleWork has returned.
        try {
            sendRegistrationToken();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

}
