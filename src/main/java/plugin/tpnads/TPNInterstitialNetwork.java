/*
 * The interstitial network calls behind InterstitialWrapper's Lua functions, including its
 * readiness query.
 */
package plugin.tpnads;

public interface TPNInterstitialNetwork {
	void cacheInterstitial(String location);

	void showInterstitial(String location);

	boolean hasInterstitialReady(String location);
}
