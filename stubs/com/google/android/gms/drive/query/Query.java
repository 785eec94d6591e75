// Stand-in for Play services' Drive Query: the filters a child must pass; none lets every child pass.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;

public class Query {

    private final ArrayList<Filter> filters;

    private Query(ArrayList<Filter> filters) {
        this.filters = filters;
    }

    public boolean matches(Metadata metadata) {
        for (Filter filter : filters) {
            if (!filter.matches(metadata))
                return false;
        }
        return true;
    }

    public static class Builder {

        private final ArrayList<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<>(filters));
        }
    }
}
