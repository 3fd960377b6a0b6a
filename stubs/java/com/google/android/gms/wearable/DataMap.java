// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.DataMap): see
// Wearable.java. A map of typed values; a missing long reads as 0.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only strings, longs, assets and lists of DataMaps, whereas the Play services class also
 * takes many other value types.
 */
public class DataMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public Asset getAsset(String key) {
        Object value = values.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(String key) {
        Object value = values.get(key);
        return value instanceof ArrayList ? (ArrayList<DataMap>) value : null;
    }

    public void putAll(DataMap dataMap) {
        values.putAll(dataMap.copy().values);
    }

    /** A deep copy, as a DataMap that went through the data layer. */
    @SuppressWarnings("unchecked")
    DataMap copy() {
        DataMap copy = new DataMap();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof ArrayList) {
                ArrayList<DataMap> list = new ArrayList<>();
                for (DataMap item : (ArrayList<DataMap>) value) {
                    list.add(item == null ? null : item.copy());
                }
                value = list;
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
