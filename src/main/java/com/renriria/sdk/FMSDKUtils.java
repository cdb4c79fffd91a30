/*
 * Converts pixels to dips with rounding; 300 pixels at density 1.5 give 200.
 */
package com.renriria.sdk;

import android.util.DisplayMetrics;

class FMSDKUtils {
    static int convertToDips(int pixels, DisplayMetrics displayMetrics) {
        return Math.round(pixels / displayMetrics.density);
    }
}
