package plugin.firebase_analytics;

import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Lets the other plugins log to Firebase while this plugin is in the app: tpnloomit looks it up by
 * reflection to report ad revenue.
 */
@SuppressWarnings("unused")
public class TPNFirebaseAnalyticsBridge {
    public static void logEvent(String eventName, Bundle bundle) {
        FirebaseAnalytics.getInstance(TPNEnvironment.getActivity()).logEvent(eventName, bundle);
    }
}
