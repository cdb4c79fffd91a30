package plugin.firebase_messaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import br.com.draderex.love.LoveActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's push example, not a test (the default test run leaves it out). The game runs (the
 * setting love.main names its Lua), then FCM's part: it starts the push service with a new token
 * and runs the job that this enqueues, then with a push, as Android does; prints what the tray shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    private static void startPushService(Intent intent) {
        Robolectric.buildService(MessageListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        // The device's id, which Robolectric's device lacks (the consent's debug geography reads it).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Robolectric.buildActivity(LoveActivity.class).setup();

        String token = FirebaseMessaging.getInstance().getToken().getResult();
        startPushService(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent());

        startPushService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("push_id", "push-7")
                .putExtra("game_data", "{\"reward\":\"coins\",\"amount\":50}")
                .putExtra("notification", "{\"title\":\"Your video is trending!\",\"body\":\"Collect 50 coins\"}"));
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("tray notification: " + shadowOf(notification).getContentTitle() + " / "
                    + shadowOf(notification).getContentText() + " (channel " + notification.getChannelId() + ")");
        }
    }
}
