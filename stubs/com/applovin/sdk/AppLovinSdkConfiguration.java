// Stand-in for the AppLovin MAX SDK's configuration (an ad service's init answer): no server, so the country is the device's, and the consent dialog applies there in the EEA and the UK, as the UMP stand-in decides, elsewhere not.
package com.applovin.sdk;

import com.google.android.ump.ConsentInformation;

import java.util.Locale;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }

    public ConsentDialogState getConsentDialogState() {
        return ConsentInformation.EEA_AND_UK.contains(getCountryCode()) ? ConsentDialogState.APPLIES : ConsentDialogState.DOES_NOT_APPLY;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public enum ConsentDialogState {
        APPLIES, DOES_NOT_APPLY
    }
}
