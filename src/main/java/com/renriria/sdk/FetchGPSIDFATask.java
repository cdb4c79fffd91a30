/*
 * Reads the device advertising ID from Google Play services in doInBackground. It then hands the
 * ID to the ValueCallback in onPostExecute on the UI thread, or hands null when the lookup fails.
 */
package com.renriria.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.ValueCallback;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class FetchGPSIDFATask extends AsyncTask<Void, Void, String> {

    private final ValueCallback<String> _listener;
    private final Context _context;

    FetchGPSIDFATask(Context context, ValueCallback<String> cb) {
        _context = context;
        _listener = cb;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The ID stays null when the info is null or the lookup throws, so the listener receives
        // null in those cases.
        String adId = null;
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(_context);
            if (null != info) {
                adId = info.getId();
            }
        } catch (Exception e) {
            Log.d("FetchIDFATask", "Failed to obtain Advertizing Id for device, " + e.getMessage());
        }

        return adId;
    }

    @Override
    protected void onPostExecute(String result) {
        // With no listener, the fetched ID is discarded.
        if (null != _listener) {
            _listener.onReceiveValue(result);
        }
    }
}
