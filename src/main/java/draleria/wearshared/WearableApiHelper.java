package draleria.wearshared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A helper to host shortcut functionality to the Wear APIs: sending messages, data and
 * fetching it back again and such stuff.
 */

public class WearableApiHelper implements
        DataClient.OnDataChangedListener,
        MessageClient.OnMessageReceivedListener,
        CapabilityClient.OnCapabilityChangedListener
{
    private static final String TAG = WearableApiHelper.class.getCanonicalName();

    private final Context context;

    public WearableApiHelper(Context context) {
        this.context = context;
    }

    /**
     * Registers this helper and the phone/wear connect listeners with the Wear clients.
     */
    public void connect() {
        Wearable.getDataClient(context)
                .addListener(this);
        Wearable.getMessageClient(context)
                .addListener(this);
        Wearable.getCapabilityClient(context)
                .addListener(this, Uri.parse("wear://"), CapabilityClient.FILTER_PREFIX);

        if (phoneConnectListener != null) {
            Wearable.getCapabilityClient(context)
                    .addListener(phoneConnectListener, phoneConnectListener.capability);
        }

        if (wearConnectListener != null) {
            Wearable.getCapabilityClient(context)
                    .addListener(wearConnectListener, wearConnectListener.capability);
        }

        Log.d(TAG, "connect()");
    }

    /**
     * Unregisters this helper and the phone/wear connect listeners from the Wear clients.
     */
    public void disconnect() {
        Wearable.getDataClient(context)
                .removeListener(this);
        Wearable.getMessageClient(context)
                .removeListener(this);
        Wearable.getCapabilityClient(context)
                .removeListener(this);

        if (phoneConnectListener != null) {
            Wearable.getCapabilityClient(context)
                    .removeListener(phoneConnectListener, phoneConnectListener.capability);
        }
        if (wearConnectListener != null) {
            Wearable.getCapabilityClient(context)
                    .removeListener(wearConnectListener, wearConnectListener.capability);
        }

        Log.d(TAG, "disconnect()");
    }

    /**
     * Sends a message based on the passed ByteArray.
     *
     * @param path                The path of the message.
     * @param message             A byte array.
     */
    public void putMessage(String path,
                           byte[] message,
                           OnSuccessListener<Integer> onSuccessListener,
                           OnFailureListener onFailureListener) {
        new MessageSendThread(
                context,
                path,
                message,
                onSuccessListener,
                onFailureListener
        ).start();
    }

    static class MessageSendThread extends Thread {

        final Context context;
        final String path;
        final byte[] payload;
        final OnSuccessListener<Integer> onSuccessListener;
        final OnFailureListener onFailureListener;

        MessageSendThread(Context context,
                          String path,
                          byte[] message,
                          OnSuccessListener<Integer> onSuccessListener,
                          OnFailureListener onFailureListener) {
            this.context = context;
            this.path = path;
            this.payload = message;
            this.onSuccessListener = onSuccessListener;
            this.onFailureListener = onFailureListener;
        }

        @Override
        public void run() {
            Task<List<Node>> nodeListTask =
                    Wearable.getNodeClient(context).getConnectedNodes();

            try {
                List<Node> nodes =
                        Tasks.await(nodeListTask);

                for (Node node : nodes) {

                    Log.d(TAG, String.format("Sending message (%d bytes) with path '%s' to node '%s'",
                            payload.length, path, node.getId()));

                    Task<Integer> sendMessageTask =
                            Wearable.getMessageClient(context)
                                    .sendMessage(node.getId(), path, payload);

                    sendMessageTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            Log.d(TAG, "Successful sendMessage().");
                            if (onSuccessListener != null) {
                                onSuccessListener.onSuccess(integer);
                            }
                        }
                    });

                    sendMessageTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TAG, "Failure on sendMessage().", e);
                            if (onFailureListener != null) {
                                onFailureListener.onFailure(e);
                            }
                        }
                    });
                }

            } catch (ExecutionException e) {
                if (onFailureListener != null) {
                    onFailureListener.onFailure(e);
                }
            } catch (InterruptedException e) {
                if (onFailureListener != null) {
                    onFailureListener.onFailure(e);
                }
            }
        }
    }

    /**
     * Sends the DataMap with the specified path, puts it in the DataItem, creates a PutDataRequest
     * Request and sends it.
     */
    public void putDataMap(String path,
                           DataMap dataMap,
                           OnSuccessListener<DataItem> onSuccessListener,
                           OnFailureListener onFailureListener) {

        PutDataMapRequest putDataMapReq = PutDataMapRequest.create(path);
        if (dataMap != null) {
            putDataMapReq.getDataMap().putAll(dataMap);
        }

        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
        Task<DataItem> putDataItemTask =
                Wearable.getDataClient(context).putDataItem(putDataReq);

        if (onSuccessListener != null) {
            putDataItemTask.addOnSuccessListener(onSuccessListener);
        }
        if (onFailureListener != null) {
            putDataItemTask.addOnFailureListener(onFailureListener);
        }
    }

    /**
     * Creates a PutRequest with the specified path, adds the ArrayList&lt;DataMap&gt; to it
     * under the passed key, wraps the DataItem in a PutDataRequest and sends it.
     *
     *
     * @param path                The path to put the data under.
     * @param key             The key of the ArrayList&lt;DataMap&gt; inside the DataItem.
     * @param dataMap         The DataMaps to put.
     */
    public void putDataMapArrayList(final String path,
                                    final String key,
                                    final ArrayList<DataMap> dataMap,
                                    final OnSuccessListener<DataItem> onSuccessListener,
                                    final OnFailureListener onFailureListener) {

        new Thread() {
            @Override
            public void run() {
                PutDataMapRequest putDataMapReq = PutDataMapRequest.create(path);
                if (dataMap != null) {
                    putDataMapReq.getDataMap().putDataMapArrayList(key, dataMap);
                    Log.d(TAG,
                            String.format("Adding %d items to DataMap.", dataMap.size()));
                } else {
                    Log.d(TAG, "DataMap is null.");
                }

                PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                Task<DataItem> putDataItemTask =
                        Wearable.getDataClient(context).putDataItem(putDataReq);

                putDataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        Log.d(TAG, "Successful putDataItem().");
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(dataItem);
                        }
                    }
                });

                putDataItemTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Failure on putDataItem().", e);
                        if (onFailureListener != null) {
                            onFailureListener.onFailure(e);
                        }
                    }
                });
            }
        }.start();
    }

    //region Assets


    /**
     * Gets an inputStream from the Asset and decodes it to a Bitmap, returning it.
     *
     * @param asset The Asset to get the Bitmap of.
     * @return The Bitmap of the Asset.
     */
    public Bitmap getBitmapFromAsset(Asset asset) {
        Bitmap bitmap = null;
        InputStream assetInputStream = getInputStreamForAsset(asset);
        if (assetInputStream != null) {
            bitmap = BitmapFactory.decodeStream(assetInputStream);
            try {
                assetInputStream.close();
            } catch (IOException exception) {
                Log.e(TAG, "Error closing the asset's stream.", exception);
            }
        }

        return bitmap;
    }

    /**
     * Gets the InputStream of an asset synchronously, returning it.
     *
     * @param asset The asset the get the InputStream of.
     * @return Returns the InputStream of the asset.
     */
    public InputStream getInputStreamForAsset(Asset asset) {
        if (asset == null) throw new IllegalArgumentException("Asset must be non-null");
        InputStream assetInputStream = null;

        Task<DataClient.GetFdForAssetResponse> getFdForAssetTask =
                Wearable.getDataClient(context).getFdForAsset(asset);

        try {
            DataClient.GetFdForAssetResponse getFdForAssetResponse =
                    Tasks.await(getFdForAssetTask);

            if (getFdForAssetResponse != null) {
                assetInputStream = getFdForAssetResponse.getInputStream();
            } else {
                Log.w(TAG, "Requested an unknown Asset.");
            }

        } catch (ExecutionException exception) {
            Log.e(TAG, "Error retrieving file descriptor for asset.", exception);

        } catch (InterruptedException exception) {
            Log.e(TAG, "Error retrieving file descriptor for asset.", exception);
        }

        return assetInputStream;
    }

    public void CheckIfPhoneIsAvailableAndHasCompanionAppInstalled(Context context) {

    }

    //endregion

    //region Callbacks

    private CapabilityClient.OnCapabilityChangedListener onCapabilityChangedListener;

    /**
     * Sets the listener for capability changes.
     *
     * @param listener The listener to set as the receiver for capability changes.
     */
    public void setCapabilityChangedListener(CapabilityClient.OnCapabilityChangedListener listener) {
        onCapabilityChangedListener = listener;
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {

        if (onCapabilityChangedListener != null) {
            onCapabilityChangedListener.onCapabilityChanged(capabilityInfo);
        } else if (wearConnectListener != null || phoneConnectListener != null){
            Log.d(TAG, "Received capability with no handler, but wear/phone-check-listener " +
                    "are present.");
        } else {
            Log.w(TAG, "Received capability with no handler.");
        }
    }

    private DataClient.OnDataChangedListener onDataChangedListener;

    /**
     * Sets the listener for data changes.
     *
     * @param listener The listener to set as the receiver for data changes.
     */
    public void setDataChangedListener(DataClient.OnDataChangedListener listener) {
        onDataChangedListener = listener;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

        if (onDataChangedListener != null) {
            onDataChangedListener.onDataChanged(dataEventBuffer);
        } else {
            Log.w(TAG, "Received data with no handler.");
        }
    }

    private MessageClient.OnMessageReceivedListener onMessageReceivedListener;

    public void setMessageReceivedListener(MessageClient.OnMessageReceivedListener listener) {
        onMessageReceivedListener = listener;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        if (onMessageReceivedListener != null) {
            onMessageReceivedListener.onMessageReceived(messageEvent);
        } else {
            Log.w(TAG, "Received message with no handler.");
        }
    }

    //endregion

    //region Phone/Wear-Connect

    private static final String CAPABILITY_PHONE_APP = "verify_remote_phone_app";
    private static final String CAPABILITY_WEAR_APP = "verify_remote_wear_app";

    private PhoneAndWearConnectListener phoneConnectListener;
    private PhoneAndWearConnectListener wearConnectListener;

    /**
     * Registers a phone connect listener on the phone.
     *
     * @param listener The listener to set.
     */
    public void registerPhone(PhoneAndWearConnectListener.OnChangeListener listener) {
        Log.d(TAG, "registerPhone()");
        phoneConnectListener = new PhoneAndWearConnectListener(
                context,
                CAPABILITY_WEAR_APP,
                listener,
                "",
                "");
        phoneConnectListener.doNotAskToInstallMobileApp = true;
    }

    /**
     * Registers a wear connect listener on the wear.
     *
     * @param listener The listener to set.
     * @param appName App name to override the default message with.
     * @param playStoreInfo Play store info message to override the default message with.
     * @param alternativeNotConnectedText Alternative text for the "not connected" message.
     */
    public void registerWear(PhoneAndWearConnectListener.OnChangeListener listener,
                             String appName,
                             String playStoreInfo,
                             String alternativeNotConnectedText) {

        Log.d(TAG, "registerWear()");
        wearConnectListener = new PhoneAndWearConnectListener(
                context,
                CAPABILITY_PHONE_APP,
                listener,
                appName,
                playStoreInfo);
        wearConnectListener.alternativeNotConnectedText = alternativeNotConnectedText;
    }
    //endregion
}
