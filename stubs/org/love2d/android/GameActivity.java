// Stand-in for the LÖVE game engine's activity (org.love2d.android.GameActivity): the host of the game.
package org.love2d.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.LuaError;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Owns the game's Lua state. When created it runs the game's main Lua file, the one that the
 * system property "love.main" names (none runs without it). require "plugin.X" calls
 * plugin.X.LuaLoader with the state. Events reach the Lua function love.runtimeevent(event), if
 * the game defines it. Lua runs on one thread at a time: calls from other threads wait for it.
 */
public class GameActivity extends Activity {
	public static final String MAIN_PROPERTY = "love.main";
	private static final String TAG = "GameActivity";

	private volatile LuaState L;

	public Context getAppContext() {
		return getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L = new LuaState();
		String main = System.getProperty(MAIN_PROPERTY);
		synchronized (L) {
			L.load(new ByteArrayInputStream("love = {}\ntable.insert(package.searchers, 2, ...)".getBytes()), "=engine", "t");
			L.pushJavaFunction(this::searchPlugin);
			L.call(1, 0);
			if (main != null) {
				try (InputStream file = new FileInputStream(main)) {
					L.load(file, main, "t");
					L.call(0, 0);
				} catch (IOException | LuaError e) {
					L.setTop(0);
					Log.e(TAG, "Error: " + e.getMessage(), e);
					System.err.println("Error: " + e.getMessage());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		L = null;
		super.onDestroy();
	}

	/** A package searcher: the loader of "plugin.X" is the JavaFunction plugin.X.LuaLoader. */
	private int searchPlugin(LuaState L) {
		String className = L.checkString(1) + ".LuaLoader";
		try {
			L.pushJavaFunction((JavaFunction) Class.forName(className).getDeclaredConstructor().newInstance());
		} catch (ClassNotFoundException e) {
			L.pushString("\n\tno class '" + className + "'");
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return 1;
	}

	/** Calls love.runtimeevent with the event as a table (strings and numbers). */
	public void dispatchEvent(Map<String, ?> event) {
		LuaState L = this.L;
		if (L == null) {
			return;
		}
		synchronized (L) {
			L.getGlobal("love");
			L.getField(-1, "runtimeevent");
			if (L.isNil(-1)) {
				L.pop(2);
				return;
			}
			L.newTable();
			for (Map.Entry<String, ?> field : event.entrySet()) {
				L.pushString(field.getKey());
				if (field.getValue() instanceof Number) {
					L.pushNumber(((Number) field.getValue()).doubleValue());
				} else {
					L.pushString(String.valueOf(field.getValue()));
				}
				L.rawSet(-3);
			}
			L.call(1, 0);
			L.pop(1);
		}
	}
}
