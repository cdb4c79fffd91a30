/*
 * Exposes network settings and debug actions to Lua as named Java functions that forward to a
 * LuaLoader. addFunctions registers seven argument-reading or action functions plus a revenue
 * callback. Each function reads at most one argument from the Lua stack, checks its type, stores
 * boolean flags in public fields and calls the matching LuaLoader method. Revenue reports flow the
 * other way, from notifyRevenueReport into the registered callback.
 */
package plugin.tpnapplovin;

import android.os.Bundle;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnads.WrapperBase;
import plugin.tpnlibrarybase.CallbackFunction;

public class TPNAppLovinWrapper implements WrapperBase {
    /**
     * These flags hold the last value received from Lua and stay false until the matching setter
     * is called.
     */
    public Boolean isAgeRestrict = false;
    public Boolean isAudioMuted = false;
    public Boolean isCreativeDebuggerEnabled = false;
    private LuaLoader network;
    /**
     * The same instance is registered with Lua in addFunctions and used by notifyRevenueReport, so
     * reports reach whatever Lua registers under "registerRevenueReport".
     */
    private CallbackFunction revenueReportCallback = new CallbackFunction("registerRevenueReport");

    public TPNAppLovinWrapper(LuaLoader loader) { this.network = loader; }

    public void addFunctions(ArrayList<NamedJavaFunction> functions) {
        functions.add(new setIsAgeRestrictFunction());
        functions.add(new setMutedAudioFunction());
        functions.add(new showMediationDebuggerFunction());
        functions.add(new enableCreativeDebuggerFunction());
        functions.add(new setRewardedScreenFunction());
        functions.add(new setInterstitialScreenFunction());
        functions.add(new addSegmentTargetingFunction());
        // The callback is added as a function itself, so Lua can hand it a listener.
        functions.add(revenueReportCallback);
    }

    public void discardReferences() { revenueReportCallback.discard(); }

    /**
     * notifies Lua about a revenue report
     */
    public void notifyRevenueReport(ArrayList<String> revenueDetails) {
        // The list goes to the callback as given, with no filtering or copying here.
        revenueReportCallback.callFunctionWith(revenueDetails);
    }

    private class showMediationDebuggerFunction implements NamedJavaFunction {
        @Override
        public String getName() { return "showMediationDebugger"; }
        @Override
        public int invoke(LuaState L) {
            network.showMediationDebugger();
            // Returning 0 means no values are pushed back to Lua.
            return 0;
        }
    }
    private class setRewardedScreenFunction implements NamedJavaFunction {
        @Override
        public String getName() { return "setRewardedScreen"; }
        @Override
        public int invoke(LuaState L) {
            // set the top limit on the stack to first item
            L.setTop(1);
            // confirm the type of argument
            L.checkType(1, LuaType.STRING);
            // setTop(1) drops extra arguments, or pads with nil when none are given, so a missing
            // argument fails the type check above instead of reading other stack values.
            String screen = L.checkString(1);
            network.setRewardedScreen(screen);
            return 0;
        }
    }
    private class setMutedAudioFunction implements NamedJavaFunction {
        @Override
        public String getName() { return "setMutedAudio"; }
        @Override
        public int invoke(LuaState L) {
            // set the top limit on the stack to first item
            L.setTop(1);
            // confirm the type of argument
            L.checkType(1, LuaType.BOOLEAN);
            // The field is set before the network call, so it records the requested value even if
            // that call throws.
            isAudioMuted = L.checkBoolean(1);
            network.setMutedAudio(isAudioMuted);
            return 0;
        }
    }
    private class setIsAgeRestrictFunction implements NamedJavaFunction {
        @Override
        public String getName() { return "setIsAgeRestrict"; }
        @Override
        public int invoke(LuaState L) {
            // set the top limit on the stack to first item
            L.setTop(1);
            // confirm the type of argument
            L.checkType(1, LuaType.BOOLEAN);
            isAgeRestrict = L.checkBoolean(1);
            // The stored flag is passed on unchanged to setIsAgeRestrictUser.
            network.setIsAgeRestrictUser(isAgeRestrict);
            return 0;
        }
    }
    private class setInterstitialScreenFunction implements NamedJavaFunction {
        @Override
        public String getName() { return "setInterstitialScreen"; }
        @Override
        public int invoke(LuaState L) {
            // set the top limit on the stack to first item
            L.setTop(1);
            // confirm the type of argument
            L.checkType(1, LuaType.STRING);
            String screen = L.checkString(1);
            network.setInterstitialScreen(screen);
            return 0;
        }
    }
    private class enableCreativeDebuggerFunction implements NamedJavaFunction {
        @Override
        public String getName() { return "enableCreativeDebugger"; }
        @Override
        public int invoke(LuaState L) {
            // set the top limit on the stack to first item
            L.setTop(1);
            // confirm the type of argument
            L.checkType(1, LuaType.BOOLEAN);
            // A non-boolean argument raises a Lua error before either the field or the network
            // changes.
            isCreativeDebuggerEnabled = L.checkBoolean(1);
            network.enableCreativeDebugger(isCreativeDebuggerEnabled);
            return 0;
        }
    }
    private class addSegmentTargetingFunction implements NamedJavaFunction {
        @Override
        public String getName() { return "addSegmentTargeting"; }
        @Override
        public int invoke(LuaState L) {
            L.setTop(1);
            L.checkType(1, LuaType.TABLE);
            // The table at index 1 is read into an Android Bundle, which is passed to
            // addSegmentTargeting.
            Bundle arguments = L.checkBundle(1);
            network.addSegmentTargeting(arguments);
            return 0;
        }
    }
}
