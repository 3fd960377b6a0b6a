/*
 * Shows a screen saying the required phone app can't be reached, with a button that opens the
 * app's store page on the paired phone. The launching intent supplies the Android package name,
 * the iOS store URI and an optional replacement message. A tap checks the phone's platform, builds
 * the matching store link and sends it through RemoteIntent. mResultReceiver then shows a success
 * or failure overlay and closes the activity.
 */
package draleria.wearshared;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.wearable.phone.PhoneDeviceType;
import android.support.wearable.view.ConfirmationOverlay;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.wearable.intent.RemoteIntent;

public class NoConnectedDeviceActivity extends Activity {
    private static final String TAG = NoConnectedDeviceActivity.class.getCanonicalName();

    /**
     * Extra keys read in onCreate; PhoneAndWearConnectListener uses the same keys when it starts
     * this activity.
     */
    public static final String ANDROID_MARKET_APP_URI = "androidPackagename";
    public static final String APP_STORE_APP_URI = "iOSPackagename";
    public static final String ALT_TEXT = "altText";
    /**
     * getStringExtra returns null for a missing key, so onCreate can overwrite these empty
     * defaults with null.
     */
    private String mAndroidPackagename = "";
    private String miOSPackagename = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connected_device);

        mAndroidPackagename = getIntent().getStringExtra(NoConnectedDeviceActivity.ANDROID_MARKET_APP_URI);
        miOSPackagename = getIntent().getStringExtra(NoConnectedDeviceActivity.APP_STORE_APP_URI);

        findViewById(R.id.remote_open_button)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openAppInStoreOnPhone();
                            }
                        });

        // Only non-empty text replaces the layout's message; the listener sends "" by default,
        // which keeps the layout text.
        String altText = getIntent().getStringExtra(ALT_TEXT);
        if(altText != null && altText.length() > 0) {
            TextView textView = findViewById(R.id.information_text_view);
            textView.setText(altText);
        }
    }

    /**
     * The Handler is bound to the thread that builds the activity, so result callbacks are posted
     * back to that thread.
     */
    private final ResultReceiver mResultReceiver =
            new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == RemoteIntent.RESULT_OK) {
                        new ConfirmationOverlay().showOn(NoConnectedDeviceActivity.this);
                    } else if (resultCode == RemoteIntent.RESULT_FAILED) {
                        new ConfirmationOverlay()
                                .setType(ConfirmationOverlay.FAILURE_ANIMATION)
                                .showOn(NoConnectedDeviceActivity.this);
                    } else {
                        // Any code other than OK or FAILED throws here, so finish() is reached
                        // only after one of the two overlays.
                        throw new IllegalStateException("Unexpected result " + resultCode);
                    }
                    // The activity closes only once the phone reports a result.
                    finish();
                }
            };

    private void openAppInStoreOnPhone() {
        Log.d(TAG, "openAppInStoreOnPhone()");
        // The phone's platform decides which store link is sent, and whether any is sent at all.
        final int type = PhoneDeviceType.getPhoneDeviceType(getApplicationContext());
        switch (type) {
            // An unknown type only logs: nothing is sent and no result arrives, so the activity
            // stays open.
            case PhoneDeviceType.DEVICE_TYPE_ERROR_UNKNOWN:
                Log.d(TAG, "\tDEVICE_TYPE_ERROR_UNKNOWN");
                break;
            case PhoneDeviceType.DEVICE_TYPE_ANDROID:
                Log.d(TAG, "\tDEVICE_TYPE_ANDROID");

                Intent intent =
                        new Intent(Intent.ACTION_VIEW)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .setData(Uri.parse("market://details?id=" + mAndroidPackagename));

                RemoteIntent.startRemoteActivity(getApplicationContext(), intent, mResultReceiver);

                break;
            case PhoneDeviceType.DEVICE_TYPE_IOS:
                Log.d(TAG, "\tDEVICE_TYPE_IOS");
                // The iOS extra is used as a complete URI with no prefix added; this reuses the
                // intent variable from the Android case, since switch cases share one scope.
                intent =
                        new Intent(Intent.ACTION_VIEW)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .setData(Uri.parse(miOSPackagename));
                RemoteIntent.startRemoteActivity(getApplicationContext(), intent, mResultReceiver);
                break;
        }
    }
}
