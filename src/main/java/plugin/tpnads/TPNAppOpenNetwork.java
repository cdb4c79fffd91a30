/*
 * The calls an app-open ad network offers: loading an ad for a location and showing it.
 */
package plugin.tpnads;

public interface TPNAppOpenNetwork {
	void cacheAppOpen(String location);

	void showAppOpen(String location);
}
