// Stand-in for Google's User Messaging Platform (com.google.android.ump.ConsentForm): only the listener told when a form closes.
package com.google.android.ump;

public interface ConsentForm {
	interface OnConsentFormDismissedListener {
		/** The error is null when the form was shown and closed. */
		void onConsentFormDismissed(FormError formError);
	}
}
