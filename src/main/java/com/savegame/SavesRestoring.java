/*
 * Copies the asset tree under saves into the app's files directory and keeps each entry's relative
 * path. A preferences flag, set after a run ends without an IOException, makes later calls return
 * at once. copy recurses through asset directories and writes only leaf files. Files already
 * present are left untouched.
 */
package com.savegame;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Restores the game's saved data that the app ships under assets/saves into the app's storage,
 * once: only while the storage holds none of it yet.
 */
public class SavesRestoring {
    private static final String SAVES = "saves";

    public static void restore(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("SavesRestoring", Activity.MODE_PRIVATE);
        if (prefs.getBoolean("restored", false)) {
            return;
        }
        try {
            copy(activity.getAssets(), SAVES, activity.getFilesDir());
        } catch (IOException e) {
            // The flag stays unset, so the next call runs the copy again and skips files that
            // already exist.
            return;
        }
        prefs.edit().putBoolean("restored", true).apply();
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        // For a file, assets.list returns no entries, so a non-empty result means a directory to
        // recurse into.
        if (children != null && children.length > 0) {
            for (String child : children) {
                copy(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        // A saves root with no entries has nothing to copy, and an existing target is kept, never
        // overwritten.
        if (path.equals(SAVES) || target.exists()) {
            return;
        }
        // Creates the directories of the relative path, e.g. files/slot1 for saves/slot1/game.dat.
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
