// Stands in for the Google Play services client's Api: names an API given to GoogleApiClient.Builder.
package com.google.android.gms.common.api;

public final class Api {
}
