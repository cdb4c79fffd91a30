package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * A Lua function named "registerX": Lua calls it with a function, which it keeps (replacing the
 * one before) until discard. callFunctionWith calls the kept function, if any, with the arguments
 * as Lua values (see LuaCallback).
 */
public class CallbackFunction implements NamedJavaFunction {
	private final String name;
	private volatile LuaCallback callback;

	public CallbackFunction(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int invoke(LuaState L) {
		LuaCallback registered = LuaCallback.fromLua(L, 1);
		discard();
		callback = registered;
		return 0;
	}

	public void callFunctionWith(Object... args) {
		LuaCallback registered = callback;
		if (registered != null) {
			registered.invokeWithDirectly(args);
		}
	}

	public void discard() {
		LuaCallback registered = callback;
		callback = null;
		if (registered != null) {
			registered.discard();
		}
	}
}
