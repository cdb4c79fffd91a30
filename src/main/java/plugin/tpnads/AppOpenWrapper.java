/*
 * Connects an app open ad network to Lua. addFunctions adds two action functions, which take a
 * location string from Lua and pass it to the network, and four CallbackFunction objects through
 * which Lua registers its handlers. Java code reports events through the notify methods, and each
 * of these calls the matching registered handler. discardReferences tells all four callbacks to
 * discard their references, which ends the link between Lua and Java.
 */
package plugin.tpnads;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.CallbackFunction;

/**
 * This class wraps everything Lua-related for an App Open Ad Network, so its callbacks can be discarded at appropriate moments
 */

public class AppOpenWrapper implements WrapperBase, AvailabilityListener {
	

	/**
	 * Each CallbackFunction is two things at once: a function that Lua can call to register a
	 * handler, and the Java-side object that calls that handler.
	 */
	private CallbackFunction availabilityChangedCallback;
	private CallbackFunction clickedCallback;
	private CallbackFunction closedCallback;
	private CallbackFunction eventTriggeredCallback;
	private TPNAppOpenNetwork network;	
	
	public AppOpenWrapper(TPNAppOpenNetwork network) {
		// The string given to each CallbackFunction is the name that Lua sees.
		this.availabilityChangedCallback = new CallbackFunction("registerAppOpenAvailabilityChanged");
		this.clickedCallback = new CallbackFunction("registerAppOpenClicked");
		this.closedCallback = new CallbackFunction("registerAppOpenClosed");
		this.eventTriggeredCallback = new CallbackFunction("registerApplicationEventTriggered");
		this.network = network;
	}

	@Override
	public void addFunctions(ArrayList<NamedJavaFunction> namedJavaFunctions) {
		namedJavaFunctions.add(new showAppOpenFunction());
		namedJavaFunctions.add(new cacheAppOpenFunction());
		// The same instances are added that the notify methods use, so a handler registered from
		// Lua is the one those methods reach.
		namedJavaFunctions.add(this.availabilityChangedCallback);
		namedJavaFunctions.add(this.clickedCallback);
		namedJavaFunctions.add(this.closedCallback);
		namedJavaFunctions.add(this.eventTriggeredCallback);
	}
	
	@Override
	public void discardReferences() {
		// All four callbacks must be discarded here. A callback left out would keep its Lua
		// reference.
		this.availabilityChangedCallback.discard();
		this.clickedCallback.discard();
		this.closedCallback.discard();
		this.eventTriggeredCallback.discard();
	}

	/**
	 * Forwards the event name to the handler registered through registerApplicationEventTriggered.
	 */
	public void notifyApplicationEvent(String eventName) {
		this.eventTriggeredCallback.callFunctionWith(eventName);
	}
	
	@Override
	public void notifyAvailabilityChanged(String location, boolean available) {
		this.availabilityChangedCallback.callFunctionWith(location, available);
	}
	
	public void notifyClicked() {
		this.clickedCallback.callFunctionWith();
	}
	
	public void notifyClosed(String location) {
		this.closedCallback.callFunctionWith(location);
	}
	
	private class showAppOpenFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "showAppOpen";
		}

		@Override
		public int invoke(LuaState state) {
			// checkString raises a Lua error when argument 1 is not a string, so the network
			// receives only string locations.
			AppOpenWrapper.this.network.showAppOpen(state.checkString(1));
			return 0;
		}
		
	}
	
	private class cacheAppOpenFunction implements NamedJavaFunction {

		@Override
		public String getName() {
			return "cacheAppOpen";
		}

		@Override
		public int invoke(LuaState state) {
			AppOpenWrapper.this.network.cacheAppOpen(state.checkString(1));
			return 0;
		}
	}

}
