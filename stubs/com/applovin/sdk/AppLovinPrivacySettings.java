// Stand-in for the AppLovin MAX SDK's privacy settings (an ad service): they are kept in the app's preferences.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        save(context, "has_user_consent", hasUserConsent);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        save(context, "do_not_sell", doNotSell);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        save(context, "is_age_restricted_user", isAgeRestrictedUser);
    }

    private static void save(Context context, String key, boolean value) {
        context.getSharedPreferences("com.applovin.sdk.privacy", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
