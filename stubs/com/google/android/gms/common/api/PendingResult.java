// Stands in for the Google Play services client's PendingResult: the work runs when the result is
// asked for, on the caller's thread for await() and on the main looper for setResultCallback.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R extends Result> {

    private final Supplier<R> work;

    public PendingResult(Supplier<R> work) {
        this.work = work;
    }

    public R await() {
        return work.get();
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(work.get()));
    }
}
