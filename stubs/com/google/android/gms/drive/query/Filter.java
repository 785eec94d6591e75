// Stand-in for Play services' Drive Filter: a field that must equal a value.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class Filter {

    private final SearchableField field;
    private final String value;

    Filter(SearchableField field, String value) {
        this.field = field;
        this.value = value;
    }

    // TITLE is the only searchable field.
    boolean matches(Metadata metadata) {
        return field == SearchableField.TITLE && value.equals(metadata.getTitle());
    }
}
