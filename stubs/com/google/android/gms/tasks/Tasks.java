// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which Firebase returns: the
// real Firebase needs Google's servers. Implements only what the app calls.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {}

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
