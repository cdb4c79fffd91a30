/*
 * Exposes Lua functions that forward to LuaLoader, and fans each revenue report out to optional
 * analytics bridges and a Lua callback. notifyRevenueReport maps the positional list from
 * RevenueListener into one Bundle. It logs that Bundle as two events through each bridge class
 * found by reflection, then passes the raw list to the callback named registerRevenueReport. The
 * screen setters only store names on LuaLoader, which reads them when an ad is shown.
 */
package plugin.tpnloomit;

import android.os.Bundle;
import android.util.Log;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import plugin.tpnads.WrapperBase;
import plugin.tpnlibrarybase.CallbackFunction;

public class TPNLoomitWrapper implements WrapperBase {
    /**
     * Added to the Lua function list as registerRevenueReport and released in discardReferences.
     */
    private final CallbackFunction revenueReportCallback;
    private final LuaLoader network;

    public TPNLoomitWrapper(LuaLoader network) {
        this.revenueReportCallback = new CallbackFunction("registerRevenueReport");
        this.network = network;

    }

    public void notifyRevenueReport(final ArrayList<String> revenueDetails) {
        String adImpressionEventName = "ad_impression";
        Object[] adImpression = new Object[2];

        String adRevenueEventName = "tp_ad_impression_revenue";
        Object[] adRevenue = new Object[2];

        Bundle bundle = new Bundle();

        adRevenue[0] = adRevenueEventName;
        adRevenue[1] = bundle;
        // Indexes follow RevenueListener's order: index 8 lands in country_code, and index 0 is
        // not copied into the Bundle.
        bundle.putString("ad_format", revenueDetails.get(1));
        bundle.putString("ad_platform", revenueDetails.get(2));
        bundle.putString("ad_source", revenueDetails.get(3));
        bundle.putString("ad_unit_name", revenueDetails.get(4));
        bundle.putDouble("value", Double.parseDouble(revenueDetails.get(5)));
        bundle.putString("ad_location", revenueDetails.get(6));
        bundle.putString("currency", revenueDetails.get(7));
        bundle.putString("country_code", revenueDetails.get(8));

        try {
            Class<?> c = Class.forName("plugin.firebase_analytics.TPNFirebaseAnalyticsBridge");
            Method logEvent = c.getMethod("logEvent", String.class, Bundle.class);

            // log to firebase (only if the plugin is added)
            adImpression[0] = adImpressionEventName;
            adImpression[1] = bundle;
            // Each two-element array is the whole argument list for the static logEvent (null
            // receiver), matching the explicit arguments the second bridge uses. The revenue event
            // is logged before the impression event, and both share the same Bundle.
            logEvent.invoke(null, adRevenue);
            logEvent.invoke(null, adImpression);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.d("TPNLoomitWrapper", e.toString());
        }
        try {
            // log to singular (only if the plugin is added)
            Class<?> c = Class.forName("plugin.tpnsingular.TPNSingularBridge");
            Method logEvent = c.getMethod("logEvent", String.class, Bundle.class);
            logEvent.invoke(null, adRevenueEventName, bundle);
            logEvent.invoke(null, adImpressionEventName, bundle);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.d("TPNLoomitWrapper", e.toString());
        }
        // The Lua callback receives the full list, index 0 included.
        revenueReportCallback.callFunctionWith(revenueDetails);
    }

    private class showMediationDebuggerFunction implements NamedJavaFunction {

        @Override
        public int invoke(LuaState luaState) {
            network.showMediationDebugger();
            return 0;
        }

        @Override
        public String getName() {
            return "showMediationDebugger";
        }
    }

    private class setRewardedScreenFunction implements NamedJavaFunction {

        @Override
        public int invoke(LuaState luaState) {
            // setTop(1) drops extra arguments or pads with nil, so a call with no argument fails
            // the string check with a Lua error. The interstitial and app-open setters work the
            // same way and return no values to Lua.
            luaState.setTop(1);
            luaState.checkType(1, LuaType.STRING);
            String screen = luaState.checkString(1);
            network.setRewardedScreen(screen);
            return 0;
        }

        @Override
        public String getName() {
            return "setRewardedScreen";
        }
    }

    private class setInterstitialScreenFunction implements NamedJavaFunction {

        @Override
        public int invoke(LuaState luaState) {
            luaState.setTop(1);
            luaState.checkType(1, LuaType.STRING);
            String screen = luaState.checkString(1);
            network.setInterstitialScreen(screen);
            return 0;
        }

        @Override
        public String getName() {
            return "setInterstitialScreen";
        }
    }

    private class setAppOpenScreenFunction implements NamedJavaFunction {

        @Override
        public int invoke(LuaState luaState) {
            luaState.setTop(1);
            luaState.checkType(1, LuaType.STRING);
            String screen = luaState.checkString(1);
            network.setAppOpenScreen(screen);
            return 0;
        }

        @Override
        public String getName() {
            return "setAppOpenScreen";
        }
    }

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> list) {
        list.add(new showMediationDebuggerFunction());
        list.add(new setRewardedScreenFunction());
        list.add(new setInterstitialScreenFunction());
        list.add(new setAppOpenScreenFunction());
        // The revenue callback is registered alongside the four functions, so the list gains five
        // entries.
        list.add(revenueReportCallback);
    }

    @Override
    public void discardReferences() {
        revenueReportCallback.discard();
    }
}
