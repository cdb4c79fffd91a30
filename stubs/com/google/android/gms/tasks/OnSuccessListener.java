// Stand-in for Google Play services' OnSuccessListener (com.google.android.gms.tasks): told a task's result when it succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
	void onSuccess(TResult result);
}
