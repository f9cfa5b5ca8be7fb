// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server (see DriveStore).
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Matches an item when every added filter does. */
public class Query {

    private final Filter filter;

    private Query(Filter filter) {
        this.filter = filter;
    }

    public boolean matches(Properties item) {
        return filter.matches(item);
    }

    public static class Builder {

        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(Filters.and(filters.toArray(new Filter[0])));
        }
    }
}
