/*
 * Tracks whether a node advertising a given capability exists and reports the result to an
 * OnChangeListener. The constructor starts a one-off asynchronous capability query. Later changes
 * come through onCapabilityChanged, but the class does not register itself with the capability
 * client. Both paths store the chosen node in mNodeWithApp and call verifyNodeAndNotifyApp. That
 * method reports connected or disconnected, and when no node is found it may launch
 * NoConnectedDeviceActivity with the store identifiers and message text.
 */
package draleria.wearshared;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.wearable.phone.PhoneDeviceType;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.Iterator;
import java.util.Set;

public class PhoneAndWearConnectListener implements CapabilityClient.OnCapabilityChangedListener {
    private static final String TAG = PhoneAndWearConnectListener.class.getCanonicalName();

    private final OnChangeListener mChangeListener;
    private final Context mContext;
    private final String mAndroidPackagename;
    private final String miOSPackagename;

    /**
     * Capability name used for the initial query.
     */
    public final String capability;

    private Node mNodeWithApp;
    /**
     * When true, a missing node still triggers onNodeDisconnected, but no install prompt is
     * launched.
     */
    public boolean doNotAskToInstallMobileApp = false;
    /**
     * Sent as the ALT_TEXT extra; the empty default keeps the prompt activity's own layout text.
     */
    public String alternativeNotConnectedText = "";

    public PhoneAndWearConnectListener(Context mContext, String capability,
                                       OnChangeListener changeListener, String androidPackagename, String iOSPackagename) {
        this.capability = capability;
        this.mContext = mContext;
        this.mChangeListener = changeListener;

        this.mAndroidPackagename = androidPackagename;
        this.miOSPackagename = iOSPackagename;

        // The query result is handled in a completion callback, so the public fields are read when
        // verifyNodeAndNotifyApp runs, not here.
        checkIfOtherDeviceIsPresent();
        showAppInstallMessage();
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Log.d(TAG, "onCapabilityChanged(): " + capabilityInfo);

        // The device type is only logged and has no effect on which node is chosen.
        final int type = PhoneDeviceType.getPhoneDeviceType(mContext.getApplicationContext());
        Log.d(TAG, "Device-Type: " + type);

        mNodeWithApp = pickBestNodeId(capabilityInfo.getNodes());
        verifyNodeAndNotifyApp();
    }

    /*
    * There should only ever be one phone in a node set (much less w/ the correct capability), so
    * the last node iterated is taken (which should be the only one).
    */
    private Node pickBestNodeId(Set<Node> nodes) {
        Log.d(TAG, "pickBestNodeId(): " + nodes);
        Node bestNodeId = null;
        for (Node node : nodes) {
            bestNodeId = node;
        }
        // An empty set yields null, which verifyNodeAndNotifyApp reports as disconnected.
        return bestNodeId;
    }

    private void checkIfOtherDeviceIsPresent() {
        Log.d(TAG, "checkIfOtherDeviceIsPresent()");

        Task<CapabilityInfo> capabilityInfoTask =
                Wearable.getCapabilityClient(mContext)
                        .getCapability(capability, CapabilityClient.FILTER_ALL);

        capabilityInfoTask.addOnCompleteListener(
                new OnCompleteListener<CapabilityInfo>() {
                    @Override
                    public void onComplete(Task<CapabilityInfo> task) {

                        if (task.isSuccessful()) {
                            Log.d(TAG, "Capability request succeeded.");
                            CapabilityInfo capabilityInfo = task.getResult();
                            mNodeWithApp = pickBestNodeId(capabilityInfo.getNodes());
                        } else {
                            Log.d(TAG, "Capability request failed to return any results.");
                        }

                        // Runs after both success and failure, so the listener always hears the
                        // outcome of the initial query.
                        verifyNodeAndNotifyApp();
                    }
                });
    }

    private void verifyNodeAndNotifyApp() {
        if (mNodeWithApp != null) {
            // Node has app
            Log.d(TAG, String.format("App installed on your %s! You can now use MessageApi, DataApi, etc.",
                    mNodeWithApp.getDisplayName()));
            this.mChangeListener.onNodeConnected(mNodeWithApp);
        } else {
            // Node does not have app
            Log.d(TAG, "You are missing the required app on the other device");
            this.mChangeListener.onNodeDisconnected();

            // The disconnect callback has already fired before this check, so the flag suppresses
            // only the prompt.
            if (doNotAskToInstallMobileApp) {
                return;
            }

            // The prompt is launched only on API 24 and above; older versions receive only the
            // disconnect callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent askToInstallIPhoneIntent = new Intent(mContext, NoConnectedDeviceActivity.class);
                askToInstallIPhoneIntent.putExtra(NoConnectedDeviceActivity.ANDROID_MARKET_APP_URI,
                        mAndroidPackagename);
                askToInstallIPhoneIntent.putExtra(NoConnectedDeviceActivity.APP_STORE_APP_URI,
                        miOSPackagename);
                askToInstallIPhoneIntent.putExtra(NoConnectedDeviceActivity.ALT_TEXT,
                        alternativeNotConnectedText);
                // NEW_TASK is required because mContext may not be an Activity, and starting an
                // activity from a non-Activity context needs this flag.
                askToInstallIPhoneIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(askToInstallIPhoneIntent);
            }
        }
    }

    private void showAppInstallMessage() {
    }

    /**
     * One of these methods is called on every verification, so the same state can be reported
     * repeatedly, once per capability change.
     */
    public interface OnChangeListener {
        void onNodeConnected(Node nodeId);

        void onNodeDisconnected();
    }
}
