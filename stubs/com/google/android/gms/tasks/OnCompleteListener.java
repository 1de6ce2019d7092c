// Stand-in for OnCompleteListener of the Google Play services Tasks library.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
