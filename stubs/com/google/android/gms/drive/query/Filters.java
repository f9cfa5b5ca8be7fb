// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server (see DriveStore).
package com.google.android.gms.drive.query;

public final class Filters {

    public static Filter eq(String field, Object value) {
        return item -> String.valueOf(value).equals(item.getProperty(field));
    }

    public static Filter and(Filter... filters) {
        return item -> {
            for (Filter filter : filters) {
                if (!filter.matches(item)) return false;
            }
            return true;
        };
    }
}
