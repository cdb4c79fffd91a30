/*
 * Holds four CallbackFunction objects named registerClicked, registerDismissed,
 * registerDisplayedError and registerImpression, one each for in-app message clicks, dismissals,
 * display errors and impressions. addFunctions puts those same objects into the Lua function list.
 * The notify methods call through them later, and discardReferences discards all four.
 */
package plugin.firebase_inappmessaging;

import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnads.WrapperBase;
import plugin.tpnlibrarybase.CallbackFunction;

public class InAppMessagingWrapper implements WrapperBase {

    public InAppMessagingWrapper() {
    }

    private final CallbackFunction clickedCallback = new CallbackFunction("registerClicked");
    private final CallbackFunction dismissedCallback = new CallbackFunction("registerDismissed");
    private final CallbackFunction displayedErrorCallback = new CallbackFunction("registerDisplayedError");
    private final CallbackFunction impressionCallback = new CallbackFunction("registerImpression");

    @Override
    public void addFunctions(ArrayList<NamedJavaFunction> list) {
        list.add(clickedCallback);
        list.add(dismissedCallback);
        list.add(displayedErrorCallback);
        list.add(impressionCallback);
    }

    @Override
    public void discardReferences() {
        // Mirrors addFunctions: each of the four objects added there is discarded here.
        clickedCallback.discard();
        dismissedCallback.discard();
        displayedErrorCallback.discard();
        impressionCallback.discard();
    }

    public void notifyClicked(String extraInfo) {
        // Only the click carries data, the extra info string. The other three notifications call
        // with no arguments.
        clickedCallback.callFunctionWith(extraInfo);
    }

    public void notifyDismissed() {
        dismissedCallback.callFunctionWith();
    }

    public void notifyDisplayedError() {
        displayedErrorCallback.callFunctionWith();
    }

    public void notifyImpression() {
        impressionCallback.callFunctionWith();
    }
}
