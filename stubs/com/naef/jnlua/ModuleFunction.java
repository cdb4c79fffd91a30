// Stand-in for JNLua (com.naef.jnlua), the engine's Lua bridge (the fork's module function: a name and a Java function).
package com.naef.jnlua;

public class ModuleFunction implements NamedJavaFunction {
	private final String name;
	private final JavaFunction function;

	public ModuleFunction(String name, JavaFunction function) {
		this.name = name;
		this.function = function;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int invoke(LuaState luaState) {
		return function.invoke(luaState);
	}
}
