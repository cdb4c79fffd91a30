package plugin.tpnads;

/**
 * Makes a banner view for a location and hands it to the callback once it has loaded.
 */
public interface BannerProvider {
	void prepareBannerView(String location, AdViewCallback callback);
}
