/*
 * Shows a one-time toast by keeping a boolean flag in private shared preferences; a missing flag
 * reads as true.
 */
package br.com.draderex.love;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class Config {

    // Shows the decoded message only the first time this is called
    public static void force(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("MTIz", Context.MODE_PRIVATE);
        boolean check = prefs.getBoolean("TVRJeg", true);
        if(check){
            // The flag is cleared synchronously before the toast, so every later call reads false
            // and skips this block.
            prefs.edit().putBoolean("TVRJeg", false).commit();
            byte[] data = Base64.decode(" ", Base64.DEFAULT);
            Toast.makeText(mContext, new String(data), Toast.LENGTH_LONG).show();
        }
    }


}
