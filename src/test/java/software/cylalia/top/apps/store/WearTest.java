package software.cylalia.top.apps.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.phone.PhoneDeviceType;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import draleria.wearshared.NoConnectedDeviceActivity;
import draleria.wearshared.PhoneAndWearConnectListener;
import draleria.wearshared.WearableApiHelper;
import software.cylalia.top.apps.store.wear.WearableService;

/** Jobs 11, 13 and 14: the app manager, the watch's WearableService and the wearshared library. */
@RunWith(RobolectricTestRunner.class)
public class WearTest {
    private static final String WATCH_APP = "com.example.watchapp";
    private Application app;

    @Before
    public void setUp() {
        Wearable.reset();
        app = RuntimeEnvironment.getApplication();
        install(WATCH_APP, "Watch App", true, 0);
        install("com.example.systemwatchapp", "System Watch App", true, ApplicationInfo.FLAG_SYSTEM);
        install("com.example.phoneapp", "Phone App", false, 0);
    }

    @Test
    public void appManagerListsStartsAndRemovesTheWatchApps() {
        Robolectric.buildService(WearableService.class).create();
        Wearable.connectNode("watch", "My Watch", "verify_remote_wear_app");
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.app_manager_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Watch App", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().contains("1.2"));

        list.performItemClick(row, 0, 0);
        Intent start = waitForStartedActivity();
        assertEquals(WATCH_APP, start.getComponent().getPackageName());

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.showContextMenuForChild(list.getChildAt(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent remove = waitForStartedActivity();
        assertEquals(Intent.ACTION_DELETE, remove.getAction());
        assertEquals("package:" + WATCH_APP, remove.getDataString());
    }

    @Test
    public void appManagerSaysWhenNoWatchIsConnected() {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        TextView noWatch = activity.findViewById(R.id.no_watch_text);
        waitFor(() -> noWatch.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_watch_connected), noWatch.getText().toString());
    }

    @Test
    public void watchWhosePhoneLacksTheAppOpensItsStorePageOnThePhone() {
        Wearable.connectNode("phone", "My Phone"); // a phone without the app's capability
        PhoneDeviceType.setPhoneDeviceType(PhoneDeviceType.DEVICE_TYPE_ANDROID);
        NoConnectedDeviceActivity activity = registerWearAndPressOpen();
        Intent store = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + WATCH_APP, store.getDataString());
        assertOverlay(activity, "Success");
    }

    @Test
    public void iosPhoneGetsTheAppStoreUrl() {
        Wearable.connectNode("phone", "My iPhone");
        PhoneDeviceType.setPhoneDeviceType(PhoneDeviceType.DEVICE_TYPE_IOS);
        registerWearAndPressOpen();
        assertEquals("https://apps.example.com/watchapp", waitForStartedActivity().getDataString());
    }

    @Test
    public void noPhoneShowsTheFailureOverlay() {
        PhoneDeviceType.setPhoneDeviceType(PhoneDeviceType.DEVICE_TYPE_ANDROID);
        assertOverlay(registerWearAndPressOpen(), "Failure");
    }

    private NoConnectedDeviceActivity registerWearAndPressOpen() {
        final ArrayList<String> states = new ArrayList<>();
        new WearableApiHelper(app).registerWear(new PhoneAndWearConnectListener.OnChangeListener() {
            @Override
            public void onNodeConnected(Node node) {
                states.add("connected");
            }

            @Override
            public void onNodeDisconnected() {
                states.add("disconnected");
            }
        }, WATCH_APP, "https://apps.example.com/watchapp", "Install Watch App on your phone first.");
        Intent shown = waitForStartedActivity();
        assertEquals("[disconnected]", states.toString());
        assertEquals(NoConnectedDeviceActivity.class.getName(), shown.getComponent().getClassName());
        NoConnectedDeviceActivity activity =
                Robolectric.buildActivity(NoConnectedDeviceActivity.class, shown).setup().get();
        assertEquals("Install Watch App on your phone first.", ((TextView) activity.findViewById(
                draleria.wearshared.R.id.information_text_view)).getText().toString());
        activity.findViewById(draleria.wearshared.R.id.remote_open_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertOverlay(NoConnectedDeviceActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(activity.isFinishing());
    }

    private void install(String packageName, String label, boolean standalone, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nativeLibraryDir = "/data/app/" + packageName + "/lib"; // set on devices
        if (standalone) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putBoolean("com.google.android.wearable.standalone", true);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
