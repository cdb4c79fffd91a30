package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.util.Log;

import org.love2d.android.GameActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import plugin.tpnlibrarybase.DataNotification;
import plugin.tpnlibrarybase.RuntimeEvent;
import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * The game activity while it runs, the plugins' activity listeners, and the way events reach the
 * game's Lua.
 */
public class TPNEnvironment {
	private static final String TAG = "TPNEnvironment";

	private static volatile GameActivity activity;
	private static final List<TPNActivityListener> activityListeners = new CopyOnWriteArrayList<TPNActivityListener>();

	public static GameActivity getActivity() {
		return activity;
	}

	/**
	 * The game activity sets itself when created and null when destroyed. The listeners were
	 * registered by the plugins of its Lua state, which ends with it, so null drops them too.
	 */
	public static void setActivity(GameActivity gameActivity) {
		activity = gameActivity;
		if (gameActivity == null) {
			activityListeners.clear();
		}
	}

	public static List<TPNActivityListener> getActivityListeners() {
		return activityListeners;
	}

	public static void registerActivityListeners(TPNActivityListener listener) {
		activityListeners.add(listener);
	}

	public static void runOnUiThread(Runnable action) {
		TPNEnvironmentBase.runOnUiThread(action);
	}

	public static void logException(Exception exception) {
		Log.e(TAG, String.valueOf(exception.getMessage()), exception);
	}

	/** The game's Lua gets the event as a table: its name and its fields. */
	public static void dispatchRuntimeEvent(RuntimeEvent event) {
		Map<String, Object> luaEvent = new LinkedHashMap<String, Object>(event.getFields());
		luaEvent.put("name", event.getName());
		dispatch(luaEvent);
	}

	/** The game's Lua gets the event "dataNotification" with the push's id, gameData and pushId. */
	public static void dispatchDataNotificationEvent(Context context, DataNotification notification) {
		Map<String, Object> luaEvent = new LinkedHashMap<String, Object>();
		luaEvent.put("name", "dataNotification");
		luaEvent.put("id", notification.getId());
		luaEvent.put("gameData", notification.getGameData());
		luaEvent.put("pushId", notification.getPushId());
		dispatch(luaEvent);
	}

	private static void dispatch(Map<String, Object> luaEvent) {
		GameActivity gameActivity = activity;
		if (gameActivity != null) {
			gameActivity.dispatchEvent(luaEvent);
		} else {
			Log.d(TAG, "No game running, event dropped: " + luaEvent);
		}
	}
}
