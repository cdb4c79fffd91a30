/*
 * Drives the page's mraidbridge JavaScript object from native code. Each method builds a
 * JavaScript call with its arguments written into the string and runs it through eval. eval
 * returns false only when no WebView was given, and script results are ignored, so true means the
 * script was submitted, not that it succeeded. The interstitial flag fixed at construction selects
 * the placement type, and setState also stores the parsed EMRAIDState as a tag on the view.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

// implement all mraid functions to be execute from MessageHandler.
// This class is created for handling the JS code on mraidbridge object.
class MRAIDBridge {
    private static final String TAG = "MRAIDBRIDGE";
    private final WebView view;
    private boolean visibility;
    private boolean interstitial;

    final static String PLACEMENT_TYPE_INST = "interstitial";
    final static String PLACEMENT_TYPE_NONINTS = "inline";

    MRAIDBridge(WebView view_, boolean interstitial_) {
        this.view = view_;
        this.interstitial = interstitial_;
    }

    @VisibleForTesting
    @TargetApi(19)
    private boolean eval(final String s) {
        // evaluateJavascript needs API 19 and runs asynchronously, so true is returned before the
        // script has executed.
        boolean result = false;
        if (null == this.view) {
            Log.v(TAG, AdZoneError.E_30604.toString() + " Failed to execute as webkit is empty.");
        } else {
            Log.v(TAG, "Executing " + s);
            view.evaluateJavascript(s, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
            result = true;
        }
        return result;
    }

    boolean fireReady() {
        Log.d(TAG, "Firing ready event");
        return eval("mraidbridge.notifyReadyEvent();");
    }

    boolean isInterstitial() {
        return this.interstitial;
    }

    boolean isVisible() {
        return visibility;
    }

    boolean nativeCallComplete(final String command) {
        boolean result = false;
        // An empty or null command sends nothing and returns false.
        if (!TextUtils.isEmpty(command)) {
            Log.d(TAG, "Completed native processing " + command);
            result = eval("mraidbridge.nativeCallComplete(\"" + command + "\");");
        }
        return result;
    }

    boolean notifyErrorEvent(final String message, final String action) {
        return eval("mraidbridge.notifyErrorEvent('" + message + "', '" + action + "');");
    }

    boolean notifySizeChangeEvent(final int width, final int height) {
        return eval("mraidbridge.notifySizeChangeEvent(" + width + "," + height + ");");
    }

    boolean setCurrentAdPosition(final int x1, final int y1, final int w, final int h) {
        return eval("mraidbridge.setCurrentPosition(" + x1 + "," + y1 + "," + w + "," + h + ");");
    }

    boolean setDefaultAdPosition(final int x1, final int y1, final int w, final int h) {
        return eval("mraidbridge.setDefaultPosition(" + x1 + "," + y1 + "," + w + "," + h + ");");
    }

    boolean setExpandSizeChanges(final int x, final int y, final int w, final int h) {
        // The screen and max size are set to the same w and h as the current position, and the
        // size-change event goes last so page listeners see the updated values. Unlike
        // setSizeChanges, the default position is left untouched. For example (0,0,320,480) sends
        // setScreenSize(320,480), setMaxSize(320,480), setCurrentPosition(0,0,320,480),
        // notifySizeChangeEvent(320,480).
        StringBuilder s = new StringBuilder();
        s.append("mraidbridge.setScreenSize(" + w + "," + h + ");")
                .append("mraidbridge.setMaxSize(" + w + "," + h + ");")
                .append("mraidbridge.setCurrentPosition(" + x + "," + y + "," + w + "," + h + ");")
                .append("mraidbridge.notifySizeChangeEvent(" + w + "," + h + ");");
        return eval(s.toString());
    }

    boolean setMaxSize(final int w, final int h) {
        return eval("mraidbridge.setMaxSize(" + w + "," + h + ");");
    }

    boolean setPlacementType() {
        return isInterstitial() ? eval("mraidbridge.setPlacementType('interstitial');") :
                eval("mraidbridge.setPlacementType('inline');");
    }

    boolean setScreenSize(final int w, final int h) {
        return eval("mraidbridge.setScreenSize(" + w + "," + h + ");");
    }

    boolean setSizeChanges(final int x, final int y, final int w, final int h) {
        // Same sequence as setExpandSizeChanges, but the default position is also reset to x,y,w,h
        // before the current position, and the size-change event again fires after all sizes and
        // positions are set.
        StringBuilder s = new StringBuilder();
        s.append("mraidbridge.setScreenSize(" + w + "," + h + ");")
                .append("mraidbridge.setMaxSize(" + w + "," + h + ");")
                .append("mraidbridge.setDefaultPosition(" + x + "," + y + "," + w + "," + h + ");")
                .append("mraidbridge.setCurrentPosition(" + x + "," + y + "," + w + "," + h + ");")
                .append("mraidbridge.notifySizeChangeEvent(" + w + "," + h + ");");
        return eval(s.toString());
    }

    boolean setState (final String state_) {
        boolean result = false;
        if ( !TextUtils.isEmpty(state_)) {
            // The tag stores the parsed enum, so an unrecognised name is stored as DEFAULT while
            // the script still receives the lowercased original. For example "Expanded" tags
            // EXPANDED and sends setState('expanded').
            if (null != view) view.setTag(R.id.FM_MRAIDState, EMRAIDState.fromName(state_));
            Log.d(TAG, "Setting State to " + state_);
            result = eval("mraidbridge.setState('" + state_.toLowerCase() + "');");
        }
        return result;
    }

    boolean setVisibility (final boolean value) {

        boolean result = false;
        // The visibility flag changes only when a view exists, yet eval is still attempted and
        // then returns false.
        if (null != view) {
            this.visibility = value;
        }
        Log.d(TAG, "visibility is set to " + value);
        result = eval("mraidbridge.setIsViewable(" + value + ");");
        return result;
    }
}
