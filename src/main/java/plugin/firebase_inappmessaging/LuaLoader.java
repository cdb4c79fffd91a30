/*
 * Registers a Lua library for Firebase In-App Messaging. Its functions are the wrapper's four
 * callback objects plus init. The constructor registers this loader for activity lifecycle events.
 * init attaches four Firebase listeners that forward to the shared wrapper, and onDestroy discards
 * the wrapper's callback references; the other hooks do nothing.
 */
package plugin.firebase_inappmessaging;

import android.content.Intent;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.TPNActivityListener;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, TPNActivityListener {
    /**
     * One wrapper per loader, shared by the Lua functions and by every listener created in
     * registerListeners.
     */
    private final InAppMessagingWrapper inAppMessagingWrapper = new InAppMessagingWrapper();

    public LuaLoader() {
        TPNEnvironment.registerActivityListeners(this);
    }

    @Override
    public int invoke(LuaState L) {
        String libName = L.checkString(1);

        ArrayList<NamedJavaFunction> luaFunctions = new ArrayList<>();

        inAppMessagingWrapper.addFunctions(luaFunctions);
        luaFunctions.add(new initFunction());

        // The sized array receives the five functions in list order, with the four callbacks first
        // and init last.
        L.register(libName, luaFunctions.toArray(new NamedJavaFunction[luaFunctions.size()]));

        return 1;
    }

    private class initFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            init(L);
            // Returns 0, so the Lua init call gets no value back.
            return 0;
        }
    }

    private void init(LuaState L) {
        // Each call adds a new set of four listeners to the Firebase singleton, so calling init
        // again adds listeners rather than replacing the earlier ones.
        registerListeners();
    }

    private void registerListeners() {
        FirebaseInAppMessaging.getInstance().addClickListener(new ClickListener(inAppMessagingWrapper));
        FirebaseInAppMessaging.getInstance().addDismissListener(new DismissListener(inAppMessagingWrapper));
        FirebaseInAppMessaging.getInstance().addDisplayErrorListener(new DisplayErrorListener(inAppMessagingWrapper));
        FirebaseInAppMessaging.getInstance().addImpressionListener(new ImpressionListener(inAppMessagingWrapper));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // This is the only lifecycle hook with work. It ends the wrapper's hold on its callbacks.
        inAppMessagingWrapper.discardReferences();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
