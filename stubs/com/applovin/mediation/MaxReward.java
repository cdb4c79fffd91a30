// Stand-in for the AppLovin MAX SDK's MaxReward (an ad service's reward): the ad unit's default reward, of which the plugin reads nothing.
package com.applovin.mediation;

public final class MaxReward {
}
