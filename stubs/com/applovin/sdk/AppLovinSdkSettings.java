// Stand-in for the AppLovin MAX SDK's settings (an ad service): it keeps what it is told.
package com.applovin.sdk;

import android.util.Log;

public final class AppLovinSdkSettings {
    private boolean muted;
    private boolean creativeDebuggerEnabled;

    AppLovinSdkSettings() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** The creative debugger: its request is recorded and logged. */
    public void setCreativeDebuggerEnabled(boolean enabled) {
        creativeDebuggerEnabled = enabled;
        Log.i("AppLovinSdk", "creative debugger " + (enabled ? "enabled" : "disabled"));
    }
}
