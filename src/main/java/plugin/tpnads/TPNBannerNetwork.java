package plugin.tpnads;

public interface TPNBannerNetwork {
	void cacheBanner(String location);

	/** position -1 puts the banner at the bottom of the game's layout, any other at the top. */
	void showBanner(String location, int position);

	void destroyBanner();
}
