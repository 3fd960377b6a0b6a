// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.PutDataRequest):
// see Wearable.java. Made by PutDataMapRequest.asPutDataRequest.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }
}
