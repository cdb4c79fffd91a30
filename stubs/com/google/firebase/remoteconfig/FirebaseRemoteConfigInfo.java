// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (com.google.firebase.remoteconfig): how the last fetch went.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
	/** -1 success, 0 no fetch yet, 1 failure, 2 throttled. */
	int getLastFetchStatus();
}
