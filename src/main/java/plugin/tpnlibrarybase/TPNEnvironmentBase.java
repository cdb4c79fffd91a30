package plugin.tpnlibrarybase;

import android.os.Handler;
import android.os.Looper;

/**
 * Where the plugins find the running game activity; the activity sets itself here while it lives.
 */
public class TPNEnvironmentBase {
	private static volatile GameActivityInterface activity;

	public static GameActivityInterface getActivity() {
		return activity;
	}

	public static void setActivity(GameActivityInterface gameActivity) {
		activity = gameActivity;
	}

	/** Runs the action now on the UI thread, or posts it there from any other thread. */
	public static void runOnUiThread(Runnable action) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			new Handler(Looper.getMainLooper()).post(action);
		}
	}
}
