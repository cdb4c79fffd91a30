package com.android.gma;

import android.app.Activity;

import br.com.draderex.love.Config;

/**
 * The start-up notice that SplashActivity shows: Config.force shows it once.
 */
public class gma {
    public static void Start(Activity activity) {
        Config.force(activity);
    }
}
