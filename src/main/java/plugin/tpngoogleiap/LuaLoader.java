/*
 * Lua's entry point: pushes a module table whose functions come from a wrapper around one shared
 * GoogleIAP, plus an init function that reads callbacks from Lua arguments 1 to 4 and passes them,
 * in order purchase, restore, pending transaction and pending subscription, to GoogleIAP.init.
 */
package plugin.tpngoogleiap;

import br.com.draderex.tpnlibrary.DraderexIAPLuaWrapper;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import plugin.tpnlibrarybase.LuaCallback;

public class LuaLoader implements JavaFunction {
    private GoogleIAP iap = new GoogleIAP();
    private DraderexIAPLuaWrapper wrapper = new DraderexIAPLuaWrapper(iap);

    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        return L.pushModuleTable(wrapper.createModuleFunctions(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                return init(L);
            }
        }));
    }

    private int init(LuaState L) {
        iap.init(
                LuaCallback.fromLua(L, 1),
                LuaCallback.fromLua(L, 2),
                LuaCallback.fromLua(L, 3),
                LuaCallback.fromLua(L, 4)
        );
        return 0;
    }
}
