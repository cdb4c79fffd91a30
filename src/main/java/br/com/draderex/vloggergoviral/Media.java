/*
 * Counts calls in the private preferences file "t": each call raises counter "k" up to a limit
 * taken from the payload, then calls at that limit raise counter "g" and show the payload's
 * message, up to a second limit.
 */
package br.com.draderex.vloggergoviral;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class Media {
    public static void getVideo(Context context, String data){
        SharedPreferences prefs = context.getSharedPreferences("t", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // After a 3-character prefix: Base64 of ';'-separated fields ([1] "k" limit, [2] "g" limit, [3] message)
        String [] datas = new String(Base64.decode(data.substring(3),Base64.DEFAULT)).split(";");
        int kLimit = Integer.valueOf(datas[1]);
        int gLimit = Integer.valueOf(datas[2]);
        int kCount = prefs.getInt("k", 0);
        int gCount = prefs.getInt("g", 0);
        if(kCount < kLimit){
            editor.putInt("k", kCount + 1);
            editor.apply();
        }
        // Reads "k" back after apply, so the call that lifts "k" to its limit already shows the
        // message; e.g. limits 3 and 2: calls 3 and 4 show it, later calls do nothing.
        if(prefs.getInt("k", 0) == kLimit && gCount < gLimit){
            editor.putInt("g", gCount + 1);
            editor.apply();
            Toast.makeText(context, datas[3], Toast.LENGTH_LONG).show();
        }
    }
}
