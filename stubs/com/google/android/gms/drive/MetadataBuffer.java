// Stand-in for Play services' MetadataBuffer: the metadata a query found.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;

public class MetadataBuffer implements Iterable<Metadata> {

    private final ArrayList<Metadata> list;

    MetadataBuffer(ArrayList<Metadata> list) {
        this.list = list;
    }

    @Override
    public Iterator<Metadata> iterator() {
        return list.iterator();
    }

    public void release() {
        list.clear();
    }
}
