package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.util.List;
import java.util.Map;

/**
 * Keeps a Lua function (in the state's registry) so that Java can call it later, from any thread.
 * Java values reach it as Lua values: String, Boolean and Number as such, null as nil, a Map as a
 * table, a List as an array table (from 1); anything else as its string.
 */
public class LuaCallback implements Callback {
	private final LuaState L;
	private final int reference;

	private LuaCallback(LuaState L, int reference) {
		this.L = L;
		this.reference = reference;
	}

	/** Raises a Lua error when the value at index is not a function. */
	public static LuaCallback fromLua(LuaState L, int index) {
		L.checkType(index, LuaType.FUNCTION);
		L.pushValue(index);
		return new LuaCallback(L, L.ref(LuaState.REGISTRYINDEX));
	}

	/** Calls the function now, on this thread, once the Lua state is free. */
	public void invokeWithDirectly(Object... args) {
		synchronized (L) {
			L.rawGet(LuaState.REGISTRYINDEX, reference);
			for (Object arg : args) {
				push(arg);
			}
			L.call(args.length, 0);
		}
	}

	/** Lets the Lua function go; the callback is not called again. */
	void discard() {
		synchronized (L) {
			L.unref(LuaState.REGISTRYINDEX, reference);
		}
	}

	private void push(Object value) {
		if (value == null) {
			L.pushNil();
		} else if (value instanceof String) {
			L.pushString((String) value);
		} else if (value instanceof Boolean) {
			L.pushBoolean((Boolean) value);
		} else if (value instanceof Number) {
			L.pushNumber(((Number) value).doubleValue());
		} else if (value instanceof Map) {
			L.newTable();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				push(entry.getKey());
				push(entry.getValue());
				L.rawSet(-3);
			}
		} else if (value instanceof List) {
			L.newTable();
			int index = 1;
			for (Object item : (List<?>) value) {
				L.pushNumber(index++);
				push(item);
				L.rawSet(-3);
			}
		} else {
			L.pushString(value.toString());
		}
	}
}
