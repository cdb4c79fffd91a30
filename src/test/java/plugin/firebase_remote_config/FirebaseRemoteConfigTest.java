/*
 * Checks that the Lua remote-config plugin reads its values from the JSON file named by the
 * "firebase.config" system property, through init, fetch and activateFetched. It also checks that
 * a file that can't be read makes the fetch, the activation and the later init all report false.
 * Both tests run the shared LUA script and compare what was printed from the first "fetched"
 * onward. That cut drops the first init line, which is printed before any fetch.
 */
package plugin.firebase_remote_config;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plugin.LuaGame;

@RunWith(RobolectricTestRunner.class)
public class FirebaseRemoteConfigTest {
    @Rule
    public LuaGame game = new LuaGame();

    /**
     * The second init print comes after the fetch and activation callbacks have printed, so it
     * shows whether they succeeded: true with a readable file, false without one.
     */
    private static final String LUA = "local config = require 'plugin.firebase_remote_config'\n"
            + "print('init', config.init())\n"
            + "config.setDeveloperMode()\n"
            + "config.fetch(function(ok) print('fetched', ok) end)\n"
            + "config.activateFetched(function(changed) print('activated', changed) end)\n"
            + "print('init', config.init())\n";

    @Test
    public void luaFetchesActivatesAndReadsTheProjectsValues() throws Exception {
        System.setProperty("firebase.config", game.file("firebase.json",
                "{\"remoteConfig\": {\"greeting\": \"hi\", \"coins\": 25, \"sale\": \"yes\"}}").getPath());
        game.start(LUA + "print(config.getString('greeting'), config.getNumber('coins'), config.getBoolean('sale'),"
                + " config.getString('absent'), config.getBoolean('absent'))\n"
                + "config.activateFetched(function(changed) print('activated again', changed) end)\n");

        // From the file, "hi" and 25 come back as they are, and "yes" reads as boolean true. A key
        // that is absent gives nil for both getString and getBoolean. A second activateFetched,
        // with nothing newly fetched, reports false.
        assertEquals("fetched\ttrue\nactivated\ttrue\ninit\ttrue\nhi\t25\ttrue\tnil\tnil\nactivated again\tfalse\n",
                game.printed().substring(game.printed().indexOf("fetched")));
    }

    @Test
    public void aFetchThatCantReadTheConfigFailsAndInitSaysSo() throws Exception {
        // A path that does not exist makes the fetch callback get false, and so the activation and
        // init that follow report false too.
        System.setProperty("firebase.config", "no-such-file.json");
        game.start(LUA);

        assertEquals("fetched\tfalse\nactivated\tfalse\ninit\tfalse\n",
                game.printed().substring(game.printed().indexOf("fetched")));
    }
}
