// Stands in for the Wear support library's com.google.android.wearable.intent.RemoteIntent, which
// is not served here. The phone is this same process: with a node connected (see the Wear data
// layer stand-in, Wearable.connectNode) the intent is started here, as the phone would start it.
package com.google.android.wearable.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public final class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    private static final String TAG = RemoteIntent.class.getCanonicalName();

    private RemoteIntent() {
    }

    /**
     * Starts the intent on the connected phone and reports RESULT_OK, or RESULT_FAILED when no
     * node is connected or nothing there handles the intent.
     */
    public static void startRemoteActivity(Context context, Intent intent,
                                           ResultReceiver resultReceiver) {
        int result = RESULT_FAILED;
        try {
            List<Node> nodes = Wearable.getNodeClient(context).getConnectedNodes().getResult();
            if (!nodes.isEmpty()) {
                context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                result = RESULT_OK;
            }
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Nothing handles " + intent, e);
        }
        if (resultReceiver != null) {
            resultReceiver.send(result, null);
        }
    }
}
