/*
 * Connects an interstitial ad network to Lua in the same way as the rewarded wrapper. The
 * difference is an extra hasInterstitialReady function that answers Lua at once. Lua's show and
 * cache calls go straight to the network. The network's delegate reports back through the notify
 * methods, which call whatever function Lua last registered in the matching slot. Nothing is
 * called when no function is registered, or after discardReferences.
 */
package plugin.tpnads;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * This class wraps everything Lua-related for an Interstitial Ad Network, so its callbacks can be discarded at appropriate moments
 */

public class InterstitialWrapper implements WrapperBase, AvailabilityListener {

	/**
	 * Each slot is a Lua module function in its own right; Lua calls it with a handler, which the
	 * matching notify method later invokes.
	 */
	private CallbackFunction availabilityChangedCallback;
	private CallbackFunction clickedCallback;
	private CallbackFunction closedCallback;
	private TPNInterstitialNetwork network;

	public InterstitialWrapper(TPNInterstitialNetwork network) {
		this.availabilityChangedCallback = new CallbackFunction("registerInterstitialAvailabilityChanged");
		this.clickedCallback = new CallbackFunction("registerInterstitialClicked");
		this.closedCallback = new CallbackFunction("registerInterstitialClosed");
		this.network = network;
	}

	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> namedJavaFunctions) {
		namedJavaFunctions.add(new showInterstitialFunction());
		namedJavaFunctions.add(new cacheInterstitialFunction());
		// Unlike the rewarded wrapper, this adds a query whose answer goes back to Lua directly
		// instead of through a callback.
		namedJavaFunctions.add(new hasInterstitialReadyFunction());
		namedJavaFunctions.add(this.availabilityChangedCallback);
		namedJavaFunctions.add(this.clickedCallback);
		namedJavaFunctions.add(this.closedCallback);
	}

	@Override
	public void discardReferences() {
		// Releases the registered Lua functions, so later notifications are dropped until Lua
		// registers again.
		this.availabilityChangedCallback.discard();
		this.clickedCallback.discard();
		this.closedCallback.discard();
	}

	@Override
	public void notifyAvailabilityChanged(String location, boolean available) {
		this.availabilityChangedCallback.callFunctionWith(location, available);
	}

	/**
	 * The clicked callback gets no arguments. The closed callback receives the location.
	 */
	public void notifyClicked() {
		// The registered function is called with no arguments, so this callback does not tell Lua
		// which location was clicked.
		this.clickedCallback.callFunctionWith();
	}

	public void notifyClosed(String location) {
		this.closedCallback.callFunctionWith(location);
	}

	private class showInterstitialFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showInterstitial";
		}

		@Override
		public int invoke(LuaState state) {
			// checkString raises a Lua error when the first argument cannot be read as a string.
			InterstitialWrapper.this.network.showInterstitial(state.checkString(1));
			return 0;
		}
	}

	private class cacheInterstitialFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "cacheInterstitial";
		}

		@Override
		public int invoke(LuaState state) {
			InterstitialWrapper.this.network.cacheInterstitial(state.checkString(1));
			return 0;
		}
	}

	private class hasInterstitialReadyFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "hasInterstitialReady";
		}

		@Override
		public int invoke(LuaState state) {
			// Pushes the network's answer for the given location onto the Lua stack.
			state.pushBoolean(InterstitialWrapper.this.network.hasInterstitialReady(state.checkString(1)));
			// Returning 1 hands Lua that one boolean, for example true when the location has an ad
			// ready.
			return 1;
		}
	}

}
