// Stands in for Play services' Wear data layer
// (com.google.android.gms.wearable.WearableListenerService): see Wearable.java. Once created, the
// service receives the messages and data items of this process, until it is destroyed.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service
        implements MessageClient.OnMessageReceivedListener, DataClient.OnDataChangedListener {

    @Override
    public void onCreate() {
        super.onCreate();
        Wearable.getMessageClient(this).addListener(this);
        Wearable.getDataClient(this).addListener(this);
    }

    @Override
    public void onDestroy() {
        Wearable.getMessageClient(this).removeListener(this);
        Wearable.getDataClient(this).removeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
    }
}
