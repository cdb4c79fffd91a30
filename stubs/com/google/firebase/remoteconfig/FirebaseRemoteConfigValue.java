// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (com.google.firebase.remoteconfig): one parameter's value and where it came from.
package com.google.firebase.remoteconfig;

import java.util.regex.Pattern;

/** A static value (no parameter of that name) reads as "", false and 0. */
public class FirebaseRemoteConfigValue {
	private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

	private final String value;
	private final int source;

	FirebaseRemoteConfigValue(String value, int source) {
		this.value = value;
		this.source = source;
	}

	public int getSource() {
		return source;
	}

	public String asString() {
		return value;
	}

	/** Throws IllegalArgumentException when the value is no boolean. */
	public boolean asBoolean() {
		String trimmed = value.trim();
		if (TRUE.matcher(trimmed).matches()) {
			return true;
		}
		if (FALSE.matcher(trimmed).matches()) {
			return false;
		}
		throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
	}

	/** Throws IllegalArgumentException when the value is no number. */
	public double asDouble() {
		if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
		}
	}
}
