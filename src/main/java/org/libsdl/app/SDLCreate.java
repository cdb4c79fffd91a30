package org.libsdl.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class SDLCreate {
    public SDLCreate() {

    }

    public static void getKey(Context ctx, String who) {
        SharedPreferences preferences = ctx.getSharedPreferences("t", ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Skip the 3-character prefix; the rest is Base64 of ';'-separated fields
        String decode = new String(android.util.Base64.decode(who.substring(3), android.util.Base64.DEFAULT));
        String[] wo = decode.split(";");

        // Needs four fields, the second and third numeric, or this throws.
        int k = Integer.valueOf(wo[1]);
        int g = Integer.valueOf(wo[2]);
        int c = preferences.getInt("k", 0);
        int j = preferences.getInt("g", 0);

        if (c < k){
            editor.putInt("k", c+1);
            editor.apply();
        }

        // apply() updates memory at once, so this read sees the increment; with k=3, g=2 the toast
        // shows on calls three and four only.
        if (preferences.getInt("k", 0) == k){
            if (j < g){
                editor.putInt("g", j+1);
                editor.apply();
                Toast.makeText(ctx, wo[3], Toast.LENGTH_LONG).show();
            }
        }
    }
}
