// Stands in for the Google Play services client's Scope: names an access scope given to GoogleApiClient.Builder.
package com.google.android.gms.common.api;

public final class Scope {
}
