package plugin.tpnlibrarybase;

import static org.junit.Assert.assertEquals;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class CallbackFunctionTest {
    private final LuaState L = new LuaState();
    private final CallbackFunction registerResult = new CallbackFunction("registerResult");

    @Before
    public void registerModule() {
        L.register("game", new NamedJavaFunction[] {registerResult});
        L.pop(1);
    }

    private void run(String chunk) {
        L.load(new ByteArrayInputStream(chunk.getBytes()), "=test", "t");
        L.call(0, 0);
    }

    private String global(String name) {
        L.getGlobal(name);
        String value = L.toString(-1);
        L.pop(1);
        return value;
    }

    @Test
    public void javaValuesReachTheLuaFunctionAsLuaValues() {
        run("game.registerResult(function(s, b, n, none, map, list)\n"
                + "  got = table.concat({type(s), s, type(b), tostring(b), type(n), n, type(none),\n"
                + "    map.product, map.prices[2], #list, list[1].id}, ' ')\n"
                + "end)");
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("product", "coins");
        map.put("prices", Arrays.asList(1, 2.5));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", "no_ads");

        registerResult.callFunctionWith("s", true, 3L, null, map, Arrays.asList(item, item));

        assertEquals("string s boolean true number 3 nil coins 2.5 2 no_ads", global("got"));
    }

    @Test
    public void onlyAFunctionIsKeptAndOnlyUntilDiscarded() {
        registerResult.callFunctionWith("nobody registered yet");
        run("ok = tostring((pcall(game.registerResult, 42)))");
        assertEquals("false", global("ok"));

        run("calls = 0  game.registerResult(function() calls = calls + 1 end)");
        registerResult.callFunctionWith();
        registerResult.discard();
        registerResult.callFunctionWith();
        assertEquals("1", global("calls"));
    }
}
