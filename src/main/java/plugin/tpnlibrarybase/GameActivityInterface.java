package plugin.tpnlibrarybase;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The running game activity as the plugins see it.
 */
public interface GameActivityInterface {
	Activity get();

	void runOnUiThread(Runnable action);

	/** The game's layout, the parent of the views the plugins add. */
	ViewGroup getContentView();

	/** Adds the view to the game's layout: position -1 at the bottom, any other at the top. */
	void addView(View view, int position);

	void removeView(View view);
}
