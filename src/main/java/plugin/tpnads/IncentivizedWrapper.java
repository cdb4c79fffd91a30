/*
 * Connects a rewarded ad network to Lua. When require runs, addFunctions collects this wrapper's
 * functions, and Lua's showIncentivized and cacheIncentivized calls go straight to the network.
 * The network's delegate reports back through notifyAvailabilityChanged, notifyClicked and
 * notifyClosed. Each report reaches the Lua function last registered under the matching register
 * name. Nothing is called when no function is registered, or after discardReferences.
 */
package plugin.tpnads;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * This class wraps everything Lua-related for an Incentivized (rewarded) Ad Network, so its callbacks can be discarded at appropriate moments
 */

public class IncentivizedWrapper implements WrapperBase, AvailabilityListener {

	/**
	 * Each slot is itself a Lua module function, so Lua registers its handler by calling it; the
	 * slot then holds that handler for the notify methods.
	 */
	private CallbackFunction availabilityChangedCallback;
	private CallbackFunction clickedCallback;
	private CallbackFunction closedCallback;
	private TPNIncentivizedNetwork network;

	public IncentivizedWrapper(TPNIncentivizedNetwork network) {
		this.availabilityChangedCallback = new CallbackFunction("registerIncentivizedAvailabilityChanged");
		this.clickedCallback = new CallbackFunction("registerIncentivizedClicked");
		this.closedCallback = new CallbackFunction("registerIncentivizedClosed");
		this.network = network;
	}

	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> namedJavaFunctions) {
		namedJavaFunctions.add(new showIncentivizedFunction());
		namedJavaFunctions.add(new cacheIncentivizedFunction());
		namedJavaFunctions.add(this.availabilityChangedCallback);
		namedJavaFunctions.add(this.clickedCallback);
		namedJavaFunctions.add(this.closedCallback);
	}

	@Override
	public void discardReferences() {
		// After this the notify methods do nothing until Lua registers new functions.
		this.availabilityChangedCallback.discard();
		this.clickedCallback.discard();
		this.closedCallback.discard();
	}

	@Override
	public void notifyAvailabilityChanged(String location, boolean available) {
		this.availabilityChangedCallback.callFunctionWith(location, available);
	}

	/**
	 * Both callbacks receive the location; the closed callback also whether the reward was earned.
	 */
	public void notifyClicked(String location) {
		this.clickedCallback.callFunctionWith(location);
	}

	public void notifyClosed(String location, boolean rewarded) {
		this.closedCallback.callFunctionWith(location, rewarded);
	}

	private class showIncentivizedFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showIncentivized";
		}

		@Override
		public int invoke(LuaState state) {
			// checkString raises a Lua error when the first argument cannot be read as a string,
			// so the network is not reached without a location.
			IncentivizedWrapper.this.network.showIncentivized(state.checkString(1));
			// Returns no values to Lua; the outcome arrives later through the registered
			// callbacks.
			return 0;
		}
	}

	private class cacheIncentivizedFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "cacheIncentivized";
		}

		@Override
		public int invoke(LuaState state) {
			IncentivizedWrapper.this.network.cacheIncentivized(state.checkString(1));
			return 0;
		}
	}

}
