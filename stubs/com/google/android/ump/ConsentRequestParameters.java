// Stand-in for Google's User Messaging Platform (com.google.android.ump.ConsentRequestParameters): what a consent update is asked with.
package com.google.android.ump;

public class ConsentRequestParameters {
	final boolean tagForUnderAgeOfConsent;
	final ConsentDebugSettings consentDebugSettings;

	private ConsentRequestParameters(boolean tagForUnderAgeOfConsent, ConsentDebugSettings consentDebugSettings) {
		this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
		this.consentDebugSettings = consentDebugSettings;
	}

	public static class Builder {
		private boolean tagForUnderAgeOfConsent;
		private ConsentDebugSettings consentDebugSettings;

		public Builder setTagForUnderAgeOfConsent(boolean underAge) {
			tagForUnderAgeOfConsent = underAge;
			return this;
		}

		public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
			consentDebugSettings = debugSettings;
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters(tagForUnderAgeOfConsent, consentDebugSettings);
		}
	}
}
