/*
 * Keeps track of banner views for providers that deliver a ready View object. prepareBanner asks
 * the provider for a view on the UI thread, and the provider returns it through onAdViewLoaded,
 * which stores it per location. showBanner moves a stored view into displayedView and adds it to
 * the activity. destroyBanner clears displayedView and removes the view. Changes to the fields
 * happen under the object's lock, while adding and removing views is posted to the UI thread.
 * Breaking the one-shown-banner rule, or preparing a location that already has a view, throws.
 */
package plugin.tpnads;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import plugin.tpnlibrarybase.GameActivityInterface;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class BannerHelper implements TPNBannerNetwork, AdViewCallback {
	private static final String TAG = "BannerHelper";
	
	/**
	 * Maps each location to a loaded view that is waiting to be shown. A view leaves this map once
	 * it is displayed.
	 */
	private Map<String, View> preparedViews = new HashMap<String, View>();
	private BannerProvider bannerProvider;
	/**
	 * The banner now on screen, or null when none is shown.
	 */
	private View displayedView;
	
	public BannerHelper(BannerProvider bannerProvider) {
		this.bannerProvider = bannerProvider;
	}
	
	@Override
	public void cacheBanner(String location) {
		// Nothing to do, nop
	}

	@Override
	public synchronized void destroyBanner() {
		if(this.displayedView != null) {
			// The view is copied to a final local and the field is cleared before posting, so the
			// next showBanner is not blocked while removal is pending.
			final View viewToRemove = this.displayedView;
			this.displayedView = null;
			
			TPNEnvironmentBase.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameActivityInterface activity = TPNEnvironmentBase.getActivity();
					if(activity != null) {
						activity.removeView(viewToRemove);
					}
				}
				
			});
			
		} else {
			throw new RuntimeException("Trying to destroy a banner, but we don't have a visible banner.");
		}
		
	}
	
	@Override
	public synchronized void onAdViewLoaded(String location, View view) {
		// put replaces any earlier view stored for the same location.
		this.preparedViews.put(location, view);
	}
	
	/**
	 * Clears the bookkeeping only; no view is removed from the activity here.
	 */
	public void onDestroy() {
		this.preparedViews.clear();
		this.displayedView = null;
	}
	
	public synchronized void prepareBanner(final String location) {
		if (this.preparedViews.containsKey(location)) {
			throw new RuntimeException(String.format("prepareBanner called, but we already have a preparedView for location %s", location));
		} else {
			TPNEnvironmentBase.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The provider receives this helper as its AdViewCallback, so the loaded view
					// arrives in onAdViewLoaded.
					bannerProvider.prepareBannerView(location, BannerHelper.this);
				}
				
			});
		}
	}
	
	@Override
	public synchronized void showBanner(String location, final int position) {
		if(this.displayedView != null) {
			throw new RuntimeException("Trying to show a banner, but we already have a visible banner.");
		}
		
		// The prepared view is taken out of the map, so each prepared view can be shown once;
		// showing again needs another prepareBanner.
		final View viewToDisplay = this.preparedViews.get(location);
		if(viewToDisplay != null) {
			this.displayedView = viewToDisplay;
			this.preparedViews.remove(location);
			
			TPNEnvironmentBase.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameActivityInterface activity = TPNEnvironmentBase.getActivity();
					if(activity != null) {
						// position is passed through unchanged to the activity's addView.
						activity.addView(viewToDisplay, position);
					}
				}
			});
			
		} else {
			throw new RuntimeException("Trying to show a banner, but we don't have a prepared banner.");
		}
	}
}
