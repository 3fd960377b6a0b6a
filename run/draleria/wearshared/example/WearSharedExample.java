/*
 * Runs the wearshared library's watch and phone sides one after the other in a single Robolectric
 * process. First the watch finds a phone without the app, so NoConnectedDeviceActivity is shown
 * and its button opens a page on the phone. Then the phone finds a watch with the capability, gets
 * a message, and gets a data map whose image asset it decodes on a background thread. Every result
 * is printed through say, which also records it in said. waitFor and waitForStartedActivity then
 * poll that record or the started intents while loop keeps the main looper running.
 */
package draleria.wearshared.example;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.wearable.phone.PhoneDeviceType;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import draleria.wearshared.NoConnectedDeviceActivity;
import draleria.wearshared.PhoneAndWearConnectListener;
import draleria.wearshared.R;
import draleria.wearshared.WearableApiHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The draleria.wearshared library's calls, phone and watch in one process (the Wear data layer
 * stand-in in stubs/). Run: mvn -q test -Dtest=WearSharedExample
 */
@RunWith(RobolectricTestRunner.class)
public class WearSharedExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: an Android phone is connected, but it lacks the app's capability.
        Wearable.connectNode("phone", "My phone");
        PhoneDeviceType.setPhoneDeviceType(PhoneDeviceType.DEVICE_TYPE_ANDROID);

        // On the watch: registerWear finds no phone with the app and opens NoConnectedDeviceActivity.
        WearableApiHelper watch = new WearableApiHelper(app);
        watch.registerWear(listener("watch"), app.getPackageName(),
                "https://apps.example.com/ios/wear-app-store", "Install the store on your phone to browse Wear apps.");
        // The started intent is handed to buildActivity so that the activity gets the extras
        // registerWear put in it.
        Intent shown = waitForStartedActivity(app);
        NoConnectedDeviceActivity activity =
                Robolectric.buildActivity(NoConnectedDeviceActivity.class, shown).setup().get();
        say("Watch shows: " + ((TextView) activity.findViewById(R.id.information_text_view)).getText());

        activity.findViewById(R.id.remote_open_button).performClick();
        // getNextStartedActivity consumes each intent it returns, so this call gets the one
        // started by the click, not the one already read for NoConnectedDeviceActivity.
        say("Phone opens: " + waitForStartedActivity(app).getData());
        // Reports "none" when no view contains "Success".
        say("Overlay shown: " + overlayText(activity) + ", finishing: " + activity.isFinishing());

        // On the phone: registerPhone reports the watch node once the watch has the app.
        Wearable.disconnectNode("phone");
        Wearable.connectNode("watch", "My watch", "verify_remote_wear_app");
        WearableApiHelper phone = new WearableApiHelper(app);
        phone.registerPhone(listener("phone"));
        // Both listeners are set before connect so that no event comes in before they are in
        // place.
        phone.setMessageReceivedListener(event ->
                say("Message received: " + event.getPath() + " '" + new String(event.getData()) + "'"));
        phone.setDataChangedListener(events -> {
            for (DataEvent event : events) {
                DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                say("Data item changed: " + event.getDataItem().getUri() + " " + dataMap);
                Asset image = dataMap.getAsset("image");
                new Thread(() -> { // getBitmapFromAsset blocks: never on the main thread
                    Bitmap bitmap = phone.getBitmapFromAsset(image);
                    say("getBitmapFromAsset: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                }).start();
            }
        });
        phone.connect();
        // The line comes from listener("phone"), so it reads "phone: node connected: My watch".
        waitFor("phone: node connected");

        phone.putMessage("/hello", "hello watch".getBytes(), requestId -> say("putMessage sent, request " + requestId), null);
        waitFor("Message received");

        // A 24x16 PNG goes into the asset, so the data listener is expected to print
        // "getBitmapFromAsset: 24x16".
        Bitmap image = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        DataMap dataMap = new DataMap();
        dataMap.putString("title", "Wear App Store");
        dataMap.putAsset("image", Asset.createFromBytes(png.toByteArray()));
        phone.putDataMap("/example", dataMap, item -> say("putDataMap stored " + item), null);
        // This line is printed last, from the background thread, so waiting for it covers both the
        // data event and the decode.
        waitFor("getBitmapFromAsset");
        phone.disconnect();
    }

    private static PhoneAndWearConnectListener.OnChangeListener listener(String side) {
        return new PhoneAndWearConnectListener.OnChangeListener() {
            @Override
            public void onNodeConnected(Node node) {
                say(side + ": node connected: " + node.getDisplayName());
            }

            @Override
            public void onNodeDisconnected() {
                say(side + ": the other device lacks the app");
            }
        };
    }

    /**
     * A copy-on-write list, because say runs on the decode thread while waitFor streams over the
     * list on the main thread.
     */
    private static final List<String> said = new CopyOnWriteArrayList<>();

    private static void say(String line) {
        System.out.println(line);
        said.add(line);
    }

    /**
     * Matches by prefix against every line said so far, so a prefix that was already printed
     * returns at once.
     */
    private static void waitFor(String start) throws InterruptedException {
        loop(() -> said.stream().anyMatch(line -> line.startsWith(start)), 5000);
    }

    private static String overlayText(NoConnectedDeviceActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Success", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? "none" : ((TextView) found.get(0)).getText().toString();
    }

    private static Intent waitForStartedActivity(Application app) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the polled intent back out.
        loop(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
        return started[0];
    }

    /** Runs the main looper (where the listeners are called) until the condition holds. */
    private static void loop(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The looper is idled before each check, so listener calls that were posted have run
            // by the time the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds on the last
            // poll still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("Nothing happened within " + millis + " ms");
            }
            Thread.sleep(20);
        }
    }
}
