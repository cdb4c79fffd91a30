/*
 * Checks that Lua callbacks registered through the in-app messaging plugin hear each message's
 * outcome, and that they stop once the game activity is destroyed. A firebase.config file holds
 * four messages, three of them triggered by level_up. The system property points the plugin at
 * that file before the game starts.
 */
package plugin.firebase_inappmessaging;

import static org.junit.Assert.assertEquals;

import br.com.draderex.love.LoveActivity;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import plugin.LuaGame;

@RunWith(RobolectricTestRunner.class)
public class InAppMessagingTest {
    @Rule
    public LuaGame game = new LuaGame();

    @Test
    public void luaHearsWhatBecomesOfEachMessageUntilTheGameEnds() throws Exception {
        System.setProperty("firebase.config", game.file("firebase.json", "{\"inAppMessages\": ["
                + "{\"trigger\": \"level_up\", \"title\": \"Level up\", \"actionUrl\": \"game://shop\"},"
                + "{\"trigger\": \"level_up\", \"title\": \"Sale\"}, {\"trigger\": \"level_up\", \"body\": \"no title\"},"
                + "{\"trigger\": \"other\", \"title\": \"Other\"}]}").getPath());
        ActivityController<LoveActivity> activity = game.start("local messaging = require 'plugin.firebase_inappmessaging'\n"
                + "messaging.init()\n"
                + "for _, event in ipairs({'Clicked', 'Dismissed', 'DisplayedError', 'Impression'}) do\n"
                + "  messaging['register' .. event](function(...) print(event, ...) end)\n"
                + "end\n");
        // One level_up trigger reaches three messages. One is shown and clicked with its action
        // URL, one is shown and dismissed, and the one without a title fails to display.
        FirebaseInAppMessaging.getInstance().triggerEvent("level_up");
        // The output is captured before the game ends, and a second trigger afterwards must add no
        // lines.
        String printed = game.printed();
        activity.pause().stop().destroy();
        FirebaseInAppMessaging.getInstance().triggerEvent("level_up");

        assertEquals("Impression\nClicked\tgame://shop\nImpression\nDismissed\nDisplayedError\n", printed);
        assertEquals(printed, game.printed());
    }
}
