// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.Asset): see
// Wearable.java. Its bytes come back through DataClient.getFdForAsset.
package com.google.android.gms.wearable;

public class Asset {
    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] assetData) {
        if (assetData == null) {
            throw new IllegalArgumentException("Asset data must be non-null");
        }
        return new Asset(assetData.clone());
    }

    @Override
    public String toString() {
        return "Asset{" + data.length + " bytes}";
    }
}
