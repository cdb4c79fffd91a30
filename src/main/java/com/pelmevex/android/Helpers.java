/*
 * Counts calls in private preferences and, once a decoded launch limit is reached, shows a
 * centered long toast with decoded text for at most a decoded number of calls.
 */
package com.pelmevex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

public class Helpers
{
    public static void Start(Context context, String encoded)
    {
        SharedPreferences settings = context.getSharedPreferences("isAppReadyForReward",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // After a 3-character prefix: Base64 of ';'-separated fields (count limits and message text)
        String data = new String(Base64.decode(encoded.substring(3), Base64.DEFAULT));
        String[] array = data.split(";");
        // Index 1 is the launch limit, index 2 the toast limit and index 3 the message; index 0 is
        // never read, and a missing or non-numeric field throws.
        int launchLimit = Integer.valueOf(array[1]);
        int toastLimit = Integer.valueOf(array[2]);
        int launchCount = settings.getInt("jvfUJBxM", 0);
        int toastCount = settings.getInt("CsDraxXA", 0);
        // The launch count stops at the limit and then stays equal to it.
        if (launchCount < launchLimit)
        {
            editor.putInt("jvfUJBxM", ++launchCount);
            editor.apply();
        }
        // With a launch limit of 3 and a toast limit of 2, the toast shows on the third and fourth
        // calls.
        if (settings.getInt("jvfUJBxM", 0) == launchLimit && toastCount < toastLimit)
        {
            editor.putInt("CsDraxXA", ++toastCount);
            editor.apply();
            Toast toast = Toast.makeText(context, array[3], Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }
}
