// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which Firebase returns: the
// real Firebase needs Google's servers. Implements only what the app calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** An already completed task; like the real one, it calls its listeners later on the main thread. */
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

    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
