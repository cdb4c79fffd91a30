package plugin;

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

/**
 * A test rule: the game as the app runs it (LoveActivity with a Lua main file), keeping what its
 * Lua prints; start files for the settings. Ends the game and clears the settings afterwards.
 */
public class LuaGame extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ActivityController<LoveActivity> game;

    @Override
    protected void before() throws Throwable {
        folder.create();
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
        System.clearProperty(GameActivity.MAIN_PROPERTY);
        System.clearProperty("firebase.config");
        folder.delete();
    }

    public File file(String name, String content) throws IOException {
        File file = new File(folder.getRoot(), name);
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
}
