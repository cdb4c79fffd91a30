/*
 * Connects a banner ad network to Lua. addFunctions adds three action functions (cacheBanner,
 * showBanner and destroyBanner) that forward to the network, and three CallbackFunction objects
 * that Lua uses to register handlers. The notify methods call those handlers when Java code
 * reports availability, clicks or closing. discardReferences makes all three callbacks discard
 * their references.
 */
package plugin.tpnads;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

public final class BannerWrapper implements WrapperBase, AvailabilityListener {

	/**
	 * Each CallbackFunction is both a registration function for Lua and the object that later
	 * calls the registered handler.
	 */
	private CallbackFunction availabilityChangedCallback;
	private CallbackFunction clickedCallback;
	private CallbackFunction closedCallback;
	private TPNBannerNetwork network;
	
	public BannerWrapper(TPNBannerNetwork network) {
		// The constructor argument is the name under which the callback function appears in Lua.
		this.availabilityChangedCallback = new CallbackFunction("registerBannerAvailabilityChanged");
		this.clickedCallback = new CallbackFunction("registerBannerClicked");
		this.closedCallback = new CallbackFunction("registerBannerClosedCallback");
		this.network = network;
	}
	
	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> namedJavaFunctions) {
		namedJavaFunctions.add(new cacheBannerFunction());
		namedJavaFunctions.add(new showBannerFunction());
		namedJavaFunctions.add(new destroyBannerFunction());
		// These are the same instances that the notify methods use, so handlers registered from
		// Lua are the ones that get called.
		namedJavaFunctions.add(this.availabilityChangedCallback);
		namedJavaFunctions.add(this.clickedCallback);
		namedJavaFunctions.add(this.closedCallback);
	}
	
	@Override
	public void discardReferences() {
		// All three callbacks are discarded; a callback left out would keep its Lua handler.
		this.availabilityChangedCallback.discard();
		this.clickedCallback.discard();
		this.closedCallback.discard();
	}
	
	@Override
	public void notifyAvailabilityChanged(String location, boolean available) {
		// Passes the location and its availability flag to the handler registered through
		// registerBannerAvailabilityChanged.
		this.availabilityChangedCallback.callFunctionWith(location, available);
	}
	
	public void notifyClicked() {
		this.clickedCallback.callFunctionWith();
	}
	
	public void notifyClosed(String location) {
		this.closedCallback.callFunctionWith(location);
	}
	
	private class cacheBannerFunction implements NamedJavaFunction {
		
		@Override
		public String getName() {
			return "cacheBanner";
		}
	
		@Override
		public int invoke(LuaState state) {
			BannerWrapper.this.network.cacheBanner(state.checkString(1));
			return 0;
		}
	}

	private class showBannerFunction implements NamedJavaFunction {
		
		@Override
		public String getName() {
			return "showBanner";
		}
	
		@Override
		public int invoke(LuaState state) {
			// Argument 1 must be a string and argument 2 an integer; checkString and checkInteger
			// raise a Lua error otherwise, before the network is called.
			String location = state.checkString(1);
			int position = state.checkInteger(2);
			BannerWrapper.this.network.showBanner(location, position);
			return 0;
		}
	}
	
	private class destroyBannerFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "destroyBanner";
		}
		
		@Override
		public int invoke(LuaState state) {
			// Takes no arguments and destroys whichever banner the network is showing.
			BannerWrapper.this.network.destroyBanner();
			return 0;
		}
	}

}
