// Stand-in for OnSuccessListener of the Google Play services Tasks library.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
