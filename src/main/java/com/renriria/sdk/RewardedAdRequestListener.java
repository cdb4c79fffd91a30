/*
 * Adds a signal to reward the user to the ad request events.
 */
package com.renriria.sdk;

interface RewardedAdRequestListener extends AdRequestListener {
    void shouldRewardUser();
}
