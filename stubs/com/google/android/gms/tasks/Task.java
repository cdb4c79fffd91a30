// Stand-in for Google Play services' Task (com.google.android.gms.tasks): the outcome of a stand-in's local work.
package com.google.android.gms.tasks;

/**
 * The stand-ins do their work at once, so a task is complete when it is made (Tasks.forResult,
 * Tasks.forException), and a listener added to it is called at once, on the caller's thread.
 */
public class Task<TResult> {
	private final TResult result;
	private final Exception exception;

	Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	/** Throws when the task failed, with the failure as the cause. */
	public TResult getResult() {
		if (exception != null) {
			throw new RuntimeException(exception);
		}
		return result;
	}

	public Exception getException() {
		return exception;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}

	/** Called only when the task succeeded. */
	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		if (isSuccessful()) {
			listener.onSuccess(result);
		}
		return this;
	}
}
