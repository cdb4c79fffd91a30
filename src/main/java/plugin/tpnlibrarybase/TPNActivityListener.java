package plugin.tpnlibrarybase;

import android.content.Intent;

/**
 * The game activity's lifecycle, as it forwards it to the plugins that registered
 * (TPNEnvironment.registerActivityListeners).
 */
public interface TPNActivityListener {
	void onCreate();

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
