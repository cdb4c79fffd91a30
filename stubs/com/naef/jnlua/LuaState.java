// Stand-in for JNLua (com.naef.jnlua), the engine's Lua bridge: JNLua's stack API, handed on to LuaJ.
package com.naef.jnlua;

import android.os.Bundle;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One Lua state with the standard libraries, less LuaJ's ways to reach Java classes by name, which
 * the engine's Lua has none of: the luajava library and require's Java class searcher. Indexes
 * count from 1 at the bottom of the stack, or from -1 at its top. A Java function called from Lua
 * gets a stack of its own that holds its arguments. One thread at a time: callers from outside Lua
 * hold the state's lock (synchronized (luaState)).
 */
public class LuaState {
	public static final int REGISTRYINDEX = -10000;

	private final Globals globals = JsePlatform.standardGlobals();
	{
		globals.set("luajava", LuaValue.NIL);
		globals.get("package").get("loaded").set("luajava", LuaValue.NIL);
		globals.get("package").get("searchers").set(3, LuaValue.NIL); // after preload and Lua files
	}
	private final LuaTable registry = new LuaTable();
	private int nextReference = 1;
	private ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	private LuaValue get(int index) {
		if (index == REGISTRYINDEX) {
			return registry;
		}
		int position = index > 0 ? index - 1 : stack.size() + index;
		return position >= 0 && position < stack.size() ? stack.get(position) : LuaValue.NIL;
	}

	private LuaValue pop() {
		return stack.remove(stack.size() - 1);
	}

	private static LuaError argumentError(int index, String expected, LuaValue value) {
		return new LuaError("bad argument #" + index + " (" + expected + " expected, got " + value.typename() + ")");
	}

	private LuaValue function(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs arguments) {
				ArrayList<LuaValue> callerStack = stack;
				stack = new ArrayList<LuaValue>();
				for (int i = 1; i <= arguments.narg(); i++) {
					stack.add(arguments.arg(i));
				}
				try {
					int results = function.invoke(LuaState.this);
					List<LuaValue> top = stack.subList(Math.max(0, stack.size() - results), stack.size());
					return LuaValue.varargsOf(top.toArray(new LuaValue[0]));
				} catch (LuaError e) {
					throw e;
				} catch (RuntimeException e) {
					throw new LuaError(e);
				} finally {
					stack = callerStack;
				}
			}
		};
	}

	private LuaTable table(NamedJavaFunction[] functions, LuaTable table) {
		for (NamedJavaFunction function : functions) {
			table.set(function.getName(), function(function));
		}
		return table;
	}

	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	public boolean toBoolean(int index) {
		return get(index).toboolean();
	}

	public boolean isNil(int index) {
		return get(index).isnil();
	}

	public String checkString(int index) {
		LuaValue value = get(index);
		if (!value.isstring()) {
			throw argumentError(index, "string", value);
		}
		return value.tojstring();
	}

	public int checkInteger(int index) {
		LuaValue value = get(index);
		if (!value.isnumber()) {
			throw argumentError(index, "number", value);
		}
		return value.tonumber().toint();
	}

	public boolean checkBoolean(int index) {
		checkType(index, LuaType.BOOLEAN);
		return get(index).toboolean();
	}

	public void checkType(int index, LuaType type) {
		LuaValue value = get(index);
		if (value.type() != type.code) {
			throw argumentError(index, type.name().toLowerCase(), value);
		}
	}

	/**
	 * The fork's table argument: string, boolean and number fields become a Bundle's strings,
	 * booleans and doubles; other fields are left out.
	 */
	public Bundle checkBundle(int index) {
		checkType(index, LuaType.TABLE);
		LuaValue table = get(index);
		Bundle bundle = new Bundle();
		LuaValue key = LuaValue.NIL;
		while (true) {
			Varargs entry = table.next(key);
			if ((key = entry.arg1()).isnil()) {
				return bundle;
			}
			LuaValue value = entry.arg(2);
			switch (value.type()) {
				case LuaValue.TSTRING:
					bundle.putString(key.tojstring(), value.tojstring());
					break;
				case LuaValue.TBOOLEAN:
					bundle.putBoolean(key.tojstring(), value.toboolean());
					break;
				case LuaValue.TNUMBER:
					bundle.putDouble(key.tojstring(), value.todouble());
					break;
				default:
					break;
			}
		}
	}

	public void setTop(int index) {
		int size = index >= 0 ? index : stack.size() + index + 1;
		while (stack.size() > size) {
			pop();
		}
		while (stack.size() < size) {
			stack.add(LuaValue.NIL);
		}
	}

	public void pop(int count) {
		setTop(-count - 1);
	}

	public void pushNil() {
		stack.add(LuaValue.NIL);
	}

	public void pushString(String value) {
		stack.add(LuaValue.valueOf(value));
	}

	public void pushBoolean(boolean value) {
		stack.add(LuaValue.valueOf(value));
	}

	public void pushNumber(double value) {
		stack.add(LuaValue.valueOf(value));
	}

	public void pushValue(int index) {
		stack.add(get(index));
	}

	public void pushJavaFunction(JavaFunction function) {
		stack.add(function(function));
	}

	public void newTable() {
		stack.add(new LuaTable());
	}

	/** Sets t[k] = v on the table at index, with k and v the two values on top; pops both. */
	public void rawSet(int index) {
		LuaValue table = get(index);
		LuaValue value = pop();
		table.rawset(pop(), value);
	}

	public void rawGet(int index, int key) {
		stack.add(get(index).rawget(key));
	}

	/** Pops the top value into the table at index (REGISTRYINDEX) and returns its key there. */
	public int ref(int index) {
		LuaValue table = get(index);
		int reference = nextReference++;
		table.rawset(reference, pop());
		return reference;
	}

	public void unref(int index, int reference) {
		get(index).rawset(reference, LuaValue.NIL);
	}

	public void getGlobal(String name) {
		stack.add(globals.get(name));
	}

	public void getField(int index, String key) {
		stack.add(get(index).get(key));
	}

	/** Pushes the compiled chunk as a function. */
	public void load(InputStream inputStream, String chunkName, String mode) {
		stack.add(globals.load(inputStream, chunkName, mode, globals));
	}

	/** Calls the function below the argCount arguments on top; pops them and pushes returnCount results. */
	public void call(int argCount, int returnCount) {
		int base = stack.size() - argCount - 1;
		List<LuaValue> call = stack.subList(base, stack.size());
		LuaValue function = call.get(0);
		LuaValue[] arguments = call.subList(1, call.size()).toArray(new LuaValue[0]);
		call.clear();
		Varargs results = function.invoke(LuaValue.varargsOf(arguments));
		for (int i = 1; i <= returnCount; i++) {
			stack.add(results.arg(i));
		}
	}

	/**
	 * Like luaL_register: sets the module table at the dotted name in the globals (reusing
	 * package.loaded[name] when that is a table), fills in the functions and pushes the table.
	 */
	public void register(String moduleName, NamedJavaFunction[] namedJavaFunctions) {
		LuaValue loaded = globals.get("package").get("loaded");
		LuaValue module = loaded.get(moduleName);
		if (!module.istable()) {
			module = new LuaTable();
			LuaValue parent = globals;
			String[] names = moduleName.split("\\.");
			for (int i = 0; i < names.length - 1; i++) {
				if (!parent.get(names[i]).istable()) {
					parent.set(names[i], new LuaTable());
				}
				parent = parent.get(names[i]);
			}
			parent.set(names[names.length - 1], module);
			loaded.set(moduleName, module);
		}
		stack.add(table(namedJavaFunctions, (LuaTable) module));
	}

	/** The fork's module table: pushes a new table of the functions; returns 1, the values pushed. */
	public int pushModuleTable(ModuleFunction[] moduleFunctions) {
		stack.add(table(moduleFunctions, new LuaTable()));
		return 1;
	}
}
