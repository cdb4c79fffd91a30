// Stand-in for the AppLovin MAX SDK's targeting data (an ad service): it keeps the keywords it is given.
package com.applovin.sdk;

import java.util.List;

public final class AppLovinTargetingData {
    private List<String> keywords;

    AppLovinTargetingData() {
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}
