/*
 * Receives a loaded banner view together with the location it was made for.
 */
package plugin.tpnads;

import android.view.View;

public interface AdViewCallback {
	void onAdViewLoaded(String location, View view);
}
