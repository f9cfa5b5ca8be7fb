// Stands in for the Google Play services client's Result: the outcome of a call, with its status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
