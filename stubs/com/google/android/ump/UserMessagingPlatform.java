// Stand-in for Google's User Messaging Platform (com.google.android.ump.UserMessagingPlatform): the consent forms, shown without a screen: the user consents.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class UserMessagingPlatform {
	private static final String TAG = "UserMessagingPlatform";

	private UserMessagingPlatform() {
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation(context);
	}

	/** Shows the consent form when consent is required and not yet given. */
	public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		ConsentInformation consentInformation = getConsentInformation(activity);
		if (consentInformation.isConsentRequired()) {
			Log.i(TAG, "consent form: the user chose Consent");
			consentInformation.recordConsent();
		}
		listener.onConsentFormDismissed(null);
	}

	/** Shows the privacy options form, where the user may choose again; only where it is required. */
	public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
		ConsentInformation consentInformation = getConsentInformation(activity);
		if (consentInformation.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
			listener.onConsentFormDismissed(new FormError(3, "Privacy options form is not required."));
			return;
		}
		Log.i(TAG, "privacy options form: the user chose Consent");
		consentInformation.recordConsent();
		listener.onConsentFormDismissed(null);
	}
}
