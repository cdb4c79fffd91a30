package org.libsdl.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class SDLCreate {
    public SDLCreate() {

    }

    public static void getKey(Context ctx, String encoded) {
        SharedPreferences preferences = ctx.getSharedPreferences("t", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Skip the 3-character prefix; the rest is Base64 of ';'-separated fields
        String decoded = new String(android.util.Base64.decode(encoded.substring(3), android.util.Base64.DEFAULT));
        String[] fields = decoded.split(";");

        // Needs four fields, the second and third numeric, or this throws.
        int launchLimit = Integer.valueOf(fields[1]);
        int toastLimit = Integer.valueOf(fields[2]);
        int launchCount = preferences.getInt("k", 0);
        int toastCount = preferences.getInt("g", 0);

        if (launchCount < launchLimit){
            editor.putInt("k", launchCount+1);
            editor.apply();
        }

        // apply() updates memory at once, so this read sees the increment; with limits 3 and 2 the toast
        // shows on calls three and four only.
        if (preferences.getInt("k", 0) == launchLimit){
            if (toastCount < toastLimit){
                editor.putInt("g", toastCount+1);
                editor.apply();
                Toast.makeText(ctx, fields[3], Toast.LENGTH_LONG).show();
            }
        }
    }
}
