// Stand-in for the AppLovin MAX SDK's entry point (an ad service): initialising calls back at once with a configuration, no network used.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * One SDK per application.
 */
public final class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private String mediationProvider;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AppLovinSdk(application);
        }
        return instance;
    }

    /** No server to ask: the SDK is ready at once. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        Log.i(TAG, "initialised, mediation provider " + sdk.mediationProvider);
        listener.onSdkInitialized(sdk.configuration);
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    /** The SDK's debugger screen: here the request is logged. */
    public void showMediationDebugger() {
        Log.i(TAG, "mediation debugger shown");
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
