/*
 * Shows and hides a non-cancelable progress dialog on Lua's request and keeps it in step with the
 * activity lifecycle. The constructor subscribes to lifecycle callbacks, and invoke registers a
 * single Lua function, setActivityIndicator, under the library name passed in. That function posts
 * to the UI thread, records the requested state in currentStatus and shows or dismisses the shared
 * dialog. Pausing or stopping dismisses the dialog but keeps currentStatus, so onResume can show
 * it again; onDestroy drops the dialog so it is rebuilt later.
 */
package plugin.tpnactivityindicator;

import android.app.AlertDialog;
import android.content.Intent;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.love2d.android.GameActivity;

import plugin.tpnlibrarybase.TPNActivityListener;

public class LuaLoader implements JavaFunction, TPNActivityListener
{
	private AlertDialog dialog = null;
	/**
	 * The state Lua last asked for, which is the only input onResume uses to decide whether to
	 * show the dialog again.
	 */
	private boolean currentStatus = false;
	
	public LuaLoader() {
		TPNEnvironment.registerActivityListeners(this);
	}
	
	/**
	 * Builds the dialog from the progressbar_dialogue layout; if no activity is available, dialog
	 * stays as it was.
	 */
	public void createDialog() {
		GameActivity activity = TPNEnvironment.getActivity();
		if(activity != null) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			dialogBuilder.setView(TPNEnvironment.getActivity().getLayoutInflater().inflate(R.layout.progressbar_dialogue, null));
			// With cancel disabled, the back button cannot hide the indicator, so only Lua can
			// dismiss it.
			dialogBuilder.setCancelable(false);
			dialog = dialogBuilder.create();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		// Dropping the dialog makes the next show build a new one from whatever activity is
		// current then.
		dialog = null;
	}

	@Override
	public void onPause() {
		// Only the window is dismissed; currentStatus is untouched so onResume restores it.
		if(dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		// Restore the indicator if it was visible before the activity was paused
		if(currentStatus) {
			if(dialog == null) {
				createDialog();
			} 
			dialog.show();
			
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		if(dialog != null) {
			dialog.dismiss();
		}
	}

    @Override
    public int invoke(LuaState L) {
    	NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
    			new setActivityIndicatorFunction()
    	};
    	// Argument 1 is the library name, and the function table is registered under that name.
    	String libName = L.toString( 1 );
    	L.register(libName, luaFunctions);
    	
		return 1;
    }
    
    private class setActivityIndicatorFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setActivityIndicator";
		}

		@Override
		public int invoke(LuaState L) {
			// Argument 1 is read as a Lua boolean.
			final boolean shouldShow = L.toBoolean(1); 
			
			TPNEnvironment.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A call that repeats the current state does nothing; for example, calling
					// with true twice shows the dialog once.
					if(shouldShow != currentStatus) {
						currentStatus = shouldShow;
						if(dialog == null) {
							createDialog();
						} 
						
						if(dialog != null) {
							if(shouldShow) {
								dialog.show();
							} else {
								dialog.dismiss();
							}
						}
					}					
				}
				
			});
			
			return 0;
		}
    	
    }
}
