package plugin;

import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.draderex.love.LoveActivity;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.love2d.android.GameActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import plugin.tpnlibrarybase.RuntimeEvent;

/**
 * A test rule: the game as the app runs it (LoveActivity with a Lua main file), keeping what its
 * Lua prints; start files for the settings. Ends the game and clears the settings afterwards (the
 * main file's setting goes back to what it was).
 */
public class LuaGame extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ActivityController<LoveActivity> game;
    private String mainBefore;
    private int played;

    @Override
    protected void before() throws Throwable {
        folder.create();
        mainBefore = System.getProperty(GameActivity.MAIN_PROPERTY);
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @Override
    protected void after() {
        System.setOut(stdout);
        if (game != null && !game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
        TPNEnvironment.setActivity(null);
        if (mainBefore == null) {
            System.clearProperty(GameActivity.MAIN_PROPERTY);
        } else {
            System.setProperty(GameActivity.MAIN_PROPERTY, mainBefore);
        }
        System.clearProperty("firebase.config");
        folder.delete();
    }

    /** A file of the game's folder, not written yet. */
    public File path(String name) {
        return new File(folder.getRoot(), name);
    }

    public File file(String name, String content) throws IOException {
        File file = path(name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    public ActivityController<LoveActivity> start(String lua) throws IOException {
        System.setProperty(GameActivity.MAIN_PROPERTY, file("main.lua", lua).getPath());
        game = Robolectric.buildActivity(LoveActivity.class).setup();
        return game;
    }

    /** The printed lines so far, with tabs between a print's values. */
    public String printed() {
        return printed.toString();
    }

    /**
     * Runs each chunk in the started game as a runtime event with lua (the game's love.runtimeevent
     * runs it), and what it posts; gives the lines printed since the last call.
     */
    public List<String> play(String... chunks) {
        for (String chunk : chunks) {
            RuntimeEvent event = new RuntimeEvent("test");
            event.put("lua", chunk);
            TPNEnvironment.dispatchRuntimeEvent(event);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        String all = printed();
        String since = all.substring(played).trim();
        played = all.length();
        return asList(since.split("\n"));
    }
}
