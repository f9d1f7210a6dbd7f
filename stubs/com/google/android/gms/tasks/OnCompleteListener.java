// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which Firebase returns: the
// real Firebase needs Google's servers. Implements only what the app calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
