// Stand-in for JNLua (com.naef.jnlua), the engine's Lua bridge: the Lua types that checkType tells apart.
package com.naef.jnlua;

import org.luaj.vm2.LuaValue;

public enum LuaType {
	BOOLEAN(LuaValue.TBOOLEAN),
	STRING(LuaValue.TSTRING),
	TABLE(LuaValue.TTABLE),
	FUNCTION(LuaValue.TFUNCTION);

	final int code;

	LuaType(int code) {
		this.code = code;
	}
}
