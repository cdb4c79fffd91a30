/*
 * Checks how the push service feeds the game and the notification tray, using a Lua runtime event
 * handler that prints each event's fields sorted as key=value. Pushes and new tokens arrive by
 * starting MessageListenerService with an intent, as FCM does. A new token schedules a job, and
 * the test runs that job's work by hand to deliver the token event.
 */
package plugin.firebase_messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import plugin.LuaGame;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {
    @Rule
    public LuaGame game = new LuaGame();

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * Sorting the fields keeps each printed line stable whatever order pairs yields.
     */
    private static final String EVENTS = "function love.runtimeevent(event)\n"
            + "  local fields = {}\n"
            + "  for k, v in pairs(event) do fields[#fields + 1] = k .. '=' .. tostring(v) end\n"
            + "  table.sort(fields)\n"
            + "  print(table.concat(fields, ' '))\n"
            + "end\n";

    /** Starts the push service as FCM does, with the intent's action and extras. */
    private static void start(String action, String... extras) {
        Intent intent = new Intent(action);
        // Extras come as name and value pairs, and an odd count makes extras[i + 1] go out of
        // bounds.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(MessageListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aPushReachesTheGameAndTheTrayAndANewTokenReachesTheGame() throws Exception {
        game.start(EVENTS);
        start("com.google.firebase.MESSAGING_EVENT", "push_id", "p1", "game_data", "{\"gift\":10}", "from", "123",
                "notification", "{\"title\":\"Gift\",\"body\":\"10 coins\"}");

        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals("Gift", shadowOf(notification).getContentTitle());
        assertEquals("10 coins", shadowOf(notification).getContentText());
        assertEquals("default", notification.getChannelId());
        // The notification goes to the channel with id default, named Notifications.
        assertEquals("Notifications", notifications.getNotificationChannel("default").getName());
        // Receiving the push also logs a tp_push_received analytics event with its push id.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event tp_push_received {push_id=p1}")));

        start("com.google.firebase.messaging.NEW_TOKEN", "token", "t1");
        // A new token only schedules the registration job, and its work runs on the next line.
        assertEquals(RegistrationIntentService.JOB_ID, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent());

        // The push gives a dataNotification event with its game data and push id, and the token
        // gives a registration event with the current token.
        assertEquals("gameData={\"gift\":10} id=1 name=dataNotification pushId=p1\n"
                + "name=_firebase token=" + FirebaseMessaging.getInstance().getToken().getResult() + " type=registration\n",
                game.printed());
    }

    @Test
    public void pushesThatLackDataOrCarryABadNotificationGoOnlyAsFarAsTheyCan() throws Exception {
        game.start(EVENTS);
        // p2 has no game data and p3 carries af-uinstall-tracking, and neither reaches the game.
        // p4's notification lacks a body, so p4 reaches the game but not the tray.
        start("com.google.firebase.MESSAGING_EVENT", "push_id", "p2");
        start("com.google.firebase.MESSAGING_EVENT", "push_id", "p3", "game_data", "{}", "af-uinstall-tracking", "1");
        start("com.google.firebase.MESSAGING_EVENT", "push_id", "p4", "game_data", "{}", "notification", "{\"title\":\"no body\"}");

        assertEquals("gameData={} id=1 name=dataNotification pushId=p4\n", game.printed());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
