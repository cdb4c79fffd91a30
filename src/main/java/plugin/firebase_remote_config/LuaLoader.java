/*
 * Exposes Firebase Remote Config to Lua as a module table of functions. init must run first
 * because it stores the FirebaseRemoteConfig instance that fetch, activateFetched and the getters
 * read from the remoteConfig field. fetch and activateFetched take a Lua callback and report the
 * outcome asynchronously. The getters return nil for keys whose value comes from the static
 * source, meaning neither a remote nor an in-app default value exists.
 */
package plugin.firebase_remote_config;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import plugin.tpnlibrarybase.LuaCallback;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction {

	private FirebaseRemoteConfig remoteConfig;

	/**
	 * Reads the key from Lua argument 1. For a static-source value it pushes nil itself and
	 * returns null, so the caller pushes nothing more yet still returns one result.
	 */
	private FirebaseRemoteConfigValue getValueOrPushNil(@NonNull LuaState luaState) {
		String key = luaState.checkString(1);
		FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
		if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
			luaState.pushNil();
			return null;
		} else {
			return value;
		}
	}

	@Override
	public int invoke(@NonNull LuaState luaState) {
		// Each method reference is bound to this instance, so every function in the table shares
		// the remoteConfig field set by init.
		ModuleFunction[] luaFunctions =
			new ModuleFunction[]{
				new ModuleFunction("init", this::init),
				new ModuleFunction("setDeveloperMode", this::setDeveloperMode),
				new ModuleFunction("fetch", this::fetch),
				new ModuleFunction("activateFetched", this::activateFetched),
				new ModuleFunction("getBoolean", this::getBoolean),
				new ModuleFunction("getNumber", this::getNumber),
				new ModuleFunction("getString", this::getString),
			};
		return luaState.pushModuleTable(luaFunctions);
	}

	private int init(@NonNull LuaState state) {
		remoteConfig = FirebaseRemoteConfig.getInstance();
		int lastFetchStatus = remoteConfig.getInfo().getLastFetchStatus();
		// Reports true only for a throttled or successful last fetch; every other status gives false.
		state.pushBoolean(lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_THROTTLED || lastFetchStatus == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS);
		return 1;
	}

	private int setDeveloperMode(@NonNull LuaState state) {
		// Sets a minimum fetch interval of 3600 seconds (one hour). It reads the singleton
		// directly, so it does not depend on init having run.
		FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(
			new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(3600L)
				.build()
		);
		return 0;
	}

	private int fetch(@NonNull LuaState luaState) {
		// Trims the stack to one slot so the callback sits at index 1. Extra arguments are
		// dropped, and a missing one becomes nil.
		luaState.setTop(1);
		final LuaCallback fetchCallback = LuaCallback.fromLua(luaState, 1);
		Log.d("FirebaseRemoteConfig", "fetch called ");

		// A cache expiration of 0 means cached values are not reused. Fetched values are not
		// activated here, and the callback gets only whether the fetch succeeded.
		remoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				Log.d("FirebaseRemoteConfig", "fetch called with " + task.isSuccessful());
				fetchCallback.invokeWithDirectly(task.isSuccessful());
			}
		});
		return 0;
	}

	private int activateFetched(@NonNull LuaState luaState) {
		luaState.setTop(1);
		final LuaCallback fetchCallback = LuaCallback.fromLua(luaState, 1);

		remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(@NonNull Task<Boolean> task) {
				Log.d("FirebaseRemoteConfig", "fetchAndActivate called with " + task.isSuccessful());
				if (task.isSuccessful()) {
					//tells whether the last activation updated any values
					fetchCallback.invokeWithDirectly(task.getResult());
				} else {
					// A failed task reports false, the same value as a successful activation that
					// changed nothing.
					fetchCallback.invokeWithDirectly(false);
				}
			}
		});
		return 0;
	}

	private int getBoolean(@NonNull LuaState state) {
		FirebaseRemoteConfigValue value = getValueOrPushNil(state);
		if (value != null) {
			state.pushBoolean(value.asBoolean());
		}
		// Returns 1 in both branches: either the value just pushed or the nil pushed by
		// getValueOrPushNil.
		return 1;
	}

	private int getNumber(@NonNull LuaState state) {
		FirebaseRemoteConfigValue value = getValueOrPushNil(state);
		if (value != null) {
			state.pushNumber(value.asDouble());
		}
		return 1;
	}

	private int getString(@NonNull LuaState state) {
		FirebaseRemoteConfigValue value = getValueOrPushNil(state);
		if (value != null) {
			state.pushString(value.asString());
		}
		return 1;
	}
}
