package plugin.tpnactivityindicator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import br.com.draderex.love.LoveActivity;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.love2d.android.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import plugin.tpnlibrarybase.RuntimeEvent;

@RunWith(RobolectricTestRunner.class)
public class ActivityIndicatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String mainBefore = System.getProperty(GameActivity.MAIN_PROPERTY);

    @After
    public void endGame() {
        if (mainBefore == null) {
            System.clearProperty(GameActivity.MAIN_PROPERTY);
        } else {
            System.setProperty(GameActivity.MAIN_PROPERTY, mainBefore);
        }
        TPNEnvironment.setActivity(null);
    }

    @Test
    public void luaTurnsTheIndicatorOnAndOffAndPauseResumeHideAndShowIt() throws Exception {
        File main = folder.newFile("main.lua");
        Files.write(main.toPath(), ("local indicator = require 'plugin.tpnactivityindicator'\n"
                + "indicator.setActivityIndicator(true)\n"
                + "function love.runtimeevent(event) indicator.setActivityIndicator(event.on == 'yes') end\n").getBytes());
        System.setProperty(GameActivity.MAIN_PROPERTY, main.getPath());

        ActivityController<LoveActivity> game = Robolectric.buildActivity(LoveActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNotNull(dialog.findViewById(R.id.progressBar));

        game.pause();
        assertFalse(dialog.isShowing());
        game.resume();
        assertTrue(dialog.isShowing());

        RuntimeEvent off = new RuntimeEvent("indicator");
        off.put("on", "no");
        TPNEnvironment.dispatchRuntimeEvent(off);
        assertFalse(dialog.isShowing());
        game.pause().resume();
        assertFalse(dialog.isShowing());
    }
}
