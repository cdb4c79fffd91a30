package plugin.tpnads;

import android.os.Bundle;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

import plugin.tpnlibrarybase.RuntimeEvent;

/**
 * The LuaLoader base of an ad network plugin: require registers its module with "init" and the
 * functions of every wrapper that addWrappers puts in the list.
 */
public abstract class TPNAdNetwork implements JavaFunction {
	protected ArrayList<WrapperBase> wrappers = new ArrayList<WrapperBase>();

	/** Gets the options table of Lua's init call. */
	protected abstract void init(Bundle parameters);

	protected abstract void addWrappers();

	@Override
	public int invoke(LuaState L) {
		// The wrappers exist before init runs, so init can hand them to its delegates.
		addWrappers();
		ArrayList<NamedJavaFunction> functions = new ArrayList<NamedJavaFunction>();
		functions.add(new initFunction());
		for (WrapperBase wrapper : wrappers) {
			wrapper.addFunctions(functions);
		}
		L.register(L.checkString(1), functions.toArray(new NamedJavaFunction[0]));
		return 1;
	}

	/**
	 * A full-screen ad starts and ends: the game hears of it as the runtime event "_tpnads" with
	 * type videoStarted or videoEnded, so it can pause and resume its sound.
	 */
	public void notifyVideoStarted() {
		notifyVideo("videoStarted");
	}

	public void notifyVideoEnded() {
		notifyVideo("videoEnded");
	}

	private void notifyVideo(String type) {
		RuntimeEvent event = new RuntimeEvent("_tpnads");
		event.put("type", type);
		TPNEnvironment.dispatchRuntimeEvent(event);
	}

	private class initFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState L) {
			init(L.checkBundle(1));
			return 0;
		}
	}
}
