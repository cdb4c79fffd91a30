/*
 * Exposes Firebase Analytics to Lua as a library of six functions, registered under the name given
 * as the first Lua argument. init must run before setScreenName, setUserId, setUserProperty and
 * logEvent, because it stores the FirebaseAnalytics instance in the analytics field that those
 * four read. getInstanceId uses the Firebase installation id instead and answers asynchronously
 * through a Lua callback. setScreenName posts its work to the UI thread, so its event is logged
 * after the Lua call has returned.
 */
package plugin.firebase_analytics;

import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.tpnlibrarybase.LuaCallback;

@SuppressWarnings({"WeakerAccess", "unused"})
public class LuaLoader implements JavaFunction {
    // Set only by init. Every function object created in invoke reads it, because they are inner
    // classes of this loader.
    private FirebaseAnalytics analytics;

    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new initFunction(),
                new logEventFunction(),
                new setUserPropertyFunction(),
                new setUserIdFunction(),
                new getInstanceIdFunction(),
                new setScreenNameFunction()
        };

        String libName = L.toString(1);
        // register builds the library table from the six functions. Returning 1 passes one value
        // from the stack top back to the Lua caller.
        L.register(libName, luaFunctions);

        return 1;
    }

    private class setScreenNameFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setScreenName";
        }

        @Override
        public int invoke(LuaState L) {
            // checkString raises a Lua error when argument 1 is not a string, so nothing is posted
            // in that case.
            final String screenName = L.checkString(1);

            // screenName is final so that the Runnable can still read it after invoke has returned
            // 0.
            TPNEnvironment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                    // The screen class is the current activity's class name relative to its
                    // package, read on the UI thread when the Runnable runs.
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, TPNEnvironment.getActivity().getLocalClassName());

                    // The screen is reported as the standard screen_view event with both
                    // parameters in one Bundle.
                    analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
                }
            });

            return 0;
        }
    }

    private class getInstanceIdFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getInstanceId";
        }

        @Override
        public int invoke(final LuaState L) {
            // The id comes when the task completes, so it reaches Lua through the callback at
            // index 1, never as a return value.
            L.setTop(1);
            // setTop(1) above drops any extra arguments, so the callback is built from the only
            // remaining value.
            final LuaCallback callback = LuaCallback.fromLua(L, 1);
            FirebaseInstallations installations = FirebaseInstallations.getInstance();

            // Each path calls the callback once: the id on success, nil when the task fails or no
            // installations instance is returned.
            if (installations != null) {
                installations.getId().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            callback.invokeWithDirectly((Object) null);
                            return;
                        }

                        String result = task.getResult();
                        callback.invokeWithDirectly(result);
                    }
                });
            } else {
                callback.invokeWithDirectly((Object) null);
            }

            return 0;
        }
    }

    private class setUserIdFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setUserId";
        }

        @Override
        public int invoke(LuaState L) {
            // A non-string argument raises a Lua error. The id is passed straight to
            // FirebaseAnalytics.
            String userId = L.checkString(1);
            analytics.setUserId(userId);
            return 0;
        }
    }

    private class setUserPropertyFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setUserProperty";
        }

        @Override
        public int invoke(LuaState L) {
            String name = L.checkString(1);
            String value = null;

            // A nil second argument leaves value null, which Firebase Analytics treats as removing
            // the property. Any other non-string value raises a Lua error.
            if (!L.isNil(2)) {
                value = L.checkString(2);
            }

            analytics.setUserProperty(name, value);
            return 0;
        }
    }

    private class logEventFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "logEvent";
        }

        @Override
        public int invoke(LuaState L) {
            String eventName = L.checkString(1);
            // Argument 2 is converted by checkBundle into the event's parameter Bundle.
            Bundle dataBundle = L.checkBundle(2);

            analytics.logEvent(eventName, dataBundle);

            return 0;
        }
    }

    private class initFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // Uses the current activity as context. Calling init again stores whatever getInstance
            // returns. Pushing true and returning 1 gives Lua one result.
            analytics = FirebaseAnalytics.getInstance(TPNEnvironment.getActivity());
            L.pushBoolean(true);
            return 1;
        }
    }
}
