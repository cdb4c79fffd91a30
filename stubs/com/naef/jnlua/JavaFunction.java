// Stand-in for JNLua (com.naef.jnlua), the engine's Lua bridge: a Java function that Lua can call.
package com.naef.jnlua;

/**
 * Sees its arguments on the state's stack (index 1 is the first) and returns how many values it
 * left on top of the stack as results.
 */
public interface JavaFunction {
	int invoke(LuaState luaState);
}
