// Part of the Facebook Audience Network stand-in (an ad service): the network's answers and the full-screen ad on screen, no network used.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class AdNetwork {
    /** The code of a load that finds no ad: a placement id that is null or empty has none. */
    static final int NO_FILL_ERROR_CODE = 1001;

    /** The tap on the full-screen ad that shows, null when none shows. */
    private static Runnable showingAdClick;

    private AdNetwork() {
    }

    /** The user taps the full-screen ad on screen; false when none shows. */
    public static boolean tapShowingAd() {
        if (showingAdClick == null) return false;
        showingAdClick.run();
        return true;
    }

    static void setShowingAdClick(Runnable click) {
        showingAdClick = click;
    }

    /** Answers later on the main thread, as the SDK does: a placement fills, no placement gets an error. */
    static void load(String placementId, Runnable onFilled, Consumer<AdError> onError) {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                onError.accept(new AdError(NO_FILL_ERROR_CODE, "No fill"));
            } else {
                onFilled.run();
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
