package plugin.tpnlibrarybase;

/**
 * A callback that a plugin hands on without calling it; LuaCallback is the one made from Lua.
 */
public interface Callback {
}
