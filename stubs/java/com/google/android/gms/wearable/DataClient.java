// Stands in for Play services' Wear data layer (com.google.android.gms.wearable.DataClient): see
// Wearable.java. A put data item reaches every data listener registered in this process;
// getFdForAsset gives back the asset's bytes.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataClient {
    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEventBuffer);
    }

    public static class GetFdForAssetResponse {
        private final byte[] data;

        GetFdForAssetResponse(byte[] data) {
            this.data = data;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }
    }

    private final List<OnDataChangedListener> listeners = new CopyOnWriteArrayList<>();

    DataClient() {
    }

    public Task<Void> addListener(OnDataChangedListener listener) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }

    /**
     * Every put reaches the listeners here, even one whose data equals the last put under that
     * path, whereas Play services raises no change event for unchanged data.
     */
    public Task<DataItem> putDataItem(PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(Wearable.LOCAL_NODE_ID)
                .path(request.path).build();
        DataItem item = new DataItem(uri, request.dataMap.copy());
        final DataEventBuffer buffer = new DataEventBuffer(
                Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
        Wearable.deliver(listeners, listener -> listener.onDataChanged(buffer));
        return Tasks.forResult(item);
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return Tasks.forResult(new GetFdForAssetResponse(asset.data));
    }
}
