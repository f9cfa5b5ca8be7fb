// Stands in for the Google Play services client's ResultCallback.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
