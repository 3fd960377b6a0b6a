// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.DataItem): see
// Wearable.java. Its content is read through DataMapItem.fromDataItem, as with Play services.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    /** wear://NODE/PATH */
    public Uri getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "DataItem{" + uri + "}";
    }
}
