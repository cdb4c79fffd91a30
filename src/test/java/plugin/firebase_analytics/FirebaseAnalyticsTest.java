/*
 * Runs a Lua main file that uses the Firebase Analytics plugin through the LuaGame rule. It then
 * checks the events logged under the FirebaseAnalytics tag and the lines the Lua printed. Both are
 * read only after the main looper has run, so that the instance id callback has printed.
 */
package plugin.firebase_analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.installations.FirebaseInstallations;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import plugin.LuaGame;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsTest {
    @Rule
    public LuaGame game = new LuaGame();

    @Test
    public void luaLogsEventsWithTheUserAndGetsTheInstanceId() throws Exception {
        game.start("local analytics = require 'plugin.firebase_analytics'\n"
                + "print('init', analytics.init())\n"
                + "analytics.setUserId('player-1')\n"
                + "analytics.setUserProperty('food', 'pizza')\n"
                + "analytics.logEvent('level_end', {level = 2, hero = 'kim'})\n"
                + "analytics.setUserProperty('food', nil)\n"
                + "analytics.setScreenName('menu')\n"
                + "analytics.getInstanceId(function(id) print('id', id) end)\n"
                + "print('no table', pcall(analytics.logEvent, 'level_end'))\n");
        // Runs the posted work, including the getInstanceId callback.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("event ")).collect(Collectors.toList());
        // The number 2 is logged as 2.0, and the food property, set before the event, is attached
        // to it.
        assertEquals("event level_end {hero=kim, level=2.0} user_id=player-1 user_properties={food=pizza}", events.get(0));
        // Clearing food with nil empties the user properties, and the screen view records the game
        // activity's class.
        assertEquals("event screen_view {screen_class=br.com.draderex.love.LoveActivity, screen_name=menu}"
                + " user_id=player-1 user_properties={}", events.get(1));
        // Only the two events above are expected, so the call with no table logged nothing.
        assertEquals(2, events.size());
        String id = FirebaseInstallations.getInstance().getId().getResult();
        // pcall returns false when logEvent gets no table, and the error mentions the expected
        // table. The message argument shows the printed text if this fails.
        assertTrue(game.printed(), game.printed().startsWith("init\ttrue\nid\t" + id + "\nno table\tfalse\t"));
        assertTrue(game.printed().contains("table expected"));
    }
}
