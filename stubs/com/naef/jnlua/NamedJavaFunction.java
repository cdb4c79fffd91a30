// Stand-in for JNLua (com.naef.jnlua), the engine's Lua bridge: a Java function with the name it is registered under.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
