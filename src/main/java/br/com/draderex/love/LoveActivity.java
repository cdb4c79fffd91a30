/*
 * The game's activity registers itself with both plugin environments before the engine's onCreate,
 * so plugin code run during start-up can already find it. Each lifecycle step is passed on to the
 * listeners kept in TPNEnvironment. On the way up (create, start, resume, activity result) the
 * engine's step runs first. On the way down (pause, stop, destroy) the listeners run first, while
 * the activity is still in its earlier state. Plugins can also add views over the content, pinned
 * to the top or the bottom, and remove them again.
 */
package br.com.draderex.love;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import org.love2d.android.GameActivity;

import plugin.tpnlibrarybase.GameActivityInterface;
import plugin.tpnlibrarybase.TPNActivityListener;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * The game's activity: the engine's GameActivity, started by SplashActivity. It makes itself
 * known to the plugins before the game's Lua runs, forwards its lifecycle to their listeners, and
 * clears itself when destroyed.
 */
public class LoveActivity extends GameActivity implements GameActivityInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so anything the engine's onCreate runs already finds this
		// activity in both environments.
		TPNEnvironment.setActivity(this);
		TPNEnvironmentBase.setActivity(this);
		super.onCreate(savedInstanceState);
		for (TPNActivityListener listener : TPNEnvironment.getActivityListeners()) {
			listener.onCreate();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (TPNActivityListener listener : TPNEnvironment.getActivityListeners()) {
			listener.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (TPNActivityListener listener : TPNEnvironment.getActivityListeners()) {
			listener.onResume();
		}
	}

	@Override
	protected void onPause() {
		for (TPNActivityListener listener : TPNEnvironment.getActivityListeners()) {
			listener.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (TPNActivityListener listener : TPNEnvironment.getActivityListeners()) {
			listener.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		for (TPNActivityListener listener : TPNEnvironment.getActivityListeners()) {
			listener.onDestroy();
		}
		// Cleared only while this is still the current activity, so a late destroy of an old
		// instance cannot wipe a newer one; clearing TPNEnvironment also drops every listener.
		if (TPNEnvironment.getActivity() == this) {
			TPNEnvironment.setActivity(null);
			TPNEnvironmentBase.setActivity(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (TPNActivityListener listener : TPNEnvironment.getActivityListeners()) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Activity get() {
		return this;
	}

	@Override
	public ViewGroup getContentView() {
		return findViewById(android.R.id.content);
	}

	@Override
	public void addView(View view, int position) {
		// A position of -1 pins the view to the bottom and any other value pins it to the top, at
		// full width and wrapped height.
		getContentView().addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, position == -1 ? Gravity.BOTTOM : Gravity.TOP));
	}

	@Override
	public void removeView(View view) {
		getContentView().removeView(view);
	}
}
