// Stand-in for Google's User Messaging Platform (com.google.android.ump.ConsentInformation): whether consent is asked, decided on the device with no server, and the consent that the forms record, as IABTCF_ preferences as a consent platform writes them.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ConsentInformation {
	private static final String REGULATED = "regulated";
	private static final String TC_STRING = "IABTCF_TCString";
	/** The countries where GDPR applies; the AppLovin stand-in's consent dialog state reads them too. */
	public static final Set<String> EEA_AND_UK = new HashSet<String>(Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
			"DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
			"SI", "ES", "SE", "IS", "LI", "NO", "GB"));

	public enum PrivacyOptionsRequirementStatus {
		UNKNOWN, NOT_REQUIRED, REQUIRED
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	/** The stand-in's own state: whether consent is asked here (unknown before an update). */
	private final SharedPreferences state;
	/** Where a consent platform leaves the consent for the app and its ad SDKs. */
	private final SharedPreferences preferences;

	ConsentInformation(Context context) {
		state = context.getSharedPreferences("ump", Context.MODE_PRIVATE);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Consent is asked where GDPR applies: the EEA and the UK, by the debug geography on a test
	 * device, else by the device's country; not for a user tagged under the age of consent.
	 */
	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
			OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
		int geography = parameters.consentDebugSettings != null ? parameters.consentDebugSettings.geography : 0;
		boolean inEea = geography != 0 ? geography == 1 : EEA_AND_UK.contains(Locale.getDefault().getCountry());
		state.edit().putBoolean(REGULATED, inEea && !parameters.tagForUnderAgeOfConsent).apply();
		successListener.onConsentInfoUpdateSuccess();
	}

	/** Where consent is asked, the user can open the privacy options to choose again. */
	public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
		if (!state.contains(REGULATED)) {
			return PrivacyOptionsRequirementStatus.UNKNOWN;
		}
		return state.getBoolean(REGULATED, false) ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
	}

	boolean isConsentRequired() {
		return state.getBoolean(REGULATED, false) && !preferences.contains(TC_STRING);
	}

	/** Forgets whether consent is asked and the consent given. */
	public void reset() {
		state.edit().clear().apply();
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith("IABTCF_")) {
				editor.remove(key);
			}
		}
		editor.apply();
	}

	/** What a consent platform (TCF v2.2, Google's CMP id 300) writes for a user who consents to purposes 1-11. */
	void recordConsent() {
		preferences.edit()
				.putInt("IABTCF_CmpSdkID", 300)
				.putInt("IABTCF_PolicyVersion", 4)
				.putInt("IABTCF_gdprApplies", 1)
				.putString("IABTCF_PurposeConsents", "11111111111")
				.putString(TC_STRING, tcString(System.currentTimeMillis() / 100, Locale.getDefault().getLanguage()))
				.apply();
	}

	/** The TC string's core segment: no vendors, no publisher restrictions, publisher country unknown (AA). */
	private static String tcString(long deciseconds, String language) {
		StringBuilder bits = new StringBuilder();
		append(bits, 2, 6); // version
		append(bits, deciseconds, 36); // created
		append(bits, deciseconds, 36); // last updated
		append(bits, 300, 12); // CMP id
		append(bits, 1, 12); // CMP version
		append(bits, 1, 6); // consent screen
		letters(bits, language);
		append(bits, 1, 12); // vendor list version
		append(bits, 4, 6); // TCF policy version
		append(bits, 1, 1); // service specific
		append(bits, 0, 1); // non-standard texts
		append(bits, 0, 12); // special features
		append(bits, 0xFFE000, 24); // purpose consents: 1-11
		append(bits, 0, 24); // purpose legitimate interests
		append(bits, 0, 1); // purpose one treatment
		letters(bits, "AA"); // publisher country
		append(bits, 0, 17); // vendor consents: max id 0, bit field
		append(bits, 0, 17); // vendor legitimate interests: max id 0, bit field
		append(bits, 0, 12); // publisher restrictions
		while (bits.length() % 8 != 0) {
			bits.append('0');
		}
		byte[] bytes = new byte[bits.length() / 8];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
		}
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static void append(StringBuilder bits, long value, int length) {
		for (int i = length - 1; i >= 0; i--) {
			bits.append((value >> i & 1) == 1 ? '1' : '0');
		}
	}

	private static void letters(StringBuilder bits, String code) {
		for (char letter : code.toUpperCase(Locale.ROOT).substring(0, 2).toCharArray()) {
			append(bits, letter - 'A', 6);
		}
	}
}
