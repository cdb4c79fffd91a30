/*
 * Checks that the Lua activity-indicator plugin shows a dialog that can't be cancelled and holds a
 * progress bar. The dialog hides while the activity is paused and shows again on resume. A runtime
 * event whose "on" field is not "yes" turns the indicator off, and after that a pause and resume
 * cycle leaves it hidden.
 */
package plugin.tpnactivityindicator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import br.com.draderex.love.LoveActivity;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import plugin.LuaGame;
import plugin.tpnlibrarybase.RuntimeEvent;

@RunWith(RobolectricTestRunner.class)
public class ActivityIndicatorTest {
    @Rule
    public LuaGame lua = new LuaGame();

    @Test
    public void luaTurnsTheIndicatorOnAndOffAndPauseResumeHideAndShowIt() throws Exception {
        ActivityController<LoveActivity> game = lua.start("local indicator = require 'plugin.tpnactivityindicator'\n"
                + "indicator.setActivityIndicator(true)\n"
                + "function love.runtimeevent(event) indicator.setActivityIndicator(event.on == 'yes') end\n");
        // The latest dialog Robolectric recorded is the indicator that the script turned on at
        // start.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNotNull(dialog.findViewById(R.id.progressBar));

        game.pause();
        assertFalse(dialog.isShowing());
        game.resume();
        assertTrue(dialog.isShowing());

        // The Lua handler passes event.on == 'yes' to setActivityIndicator, so "no" turns the
        // indicator off.
        RuntimeEvent off = new RuntimeEvent("indicator");
        off.put("on", "no");
        TPNEnvironment.dispatchRuntimeEvent(off);
        assertFalse(dialog.isShowing());
        // Resume brings back only an indicator that is still on, so the dialog stays hidden here.
        game.pause().resume();
        assertFalse(dialog.isShowing());
    }
}
