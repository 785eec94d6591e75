// Stand-in for Play services' Drive SearchableField: the metadata field a filter compares.
package com.google.android.gms.drive.query;

public class SearchableField {

    public static final SearchableField TITLE = new SearchableField();

    private SearchableField() {
    }
}
