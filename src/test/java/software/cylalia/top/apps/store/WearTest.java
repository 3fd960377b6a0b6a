package software.cylalia.top.apps.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.phone.PhoneDeviceType;
import android.text.format.Formatter;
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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import draleria.wearshared.NoConnectedDeviceActivity;
import draleria.wearshared.PhoneAndWearConnectListener;
import draleria.wearshared.WearableApiHelper;
import software.cylalia.top.apps.store.wear.WearableService;

/** The app manager, the watch's WearableService and the wearshared library. */
@RunWith(RobolectricTestRunner.class)
public class WearTest {
    /**
     * One package name serves as the listed row's label source, the launched package, the delete
     * target and the market id checked below.
     */
    private static final String WATCH_APP = "com.example.watchapp";
    private Application app;

    @Before
    public void setUp() throws IOException {
        Wearable.reset();
        app = RuntimeEnvironment.getApplication();
        install(WATCH_APP, "Watch App", true, 0);
        // The icon can only be set after install has registered the package; an 8x8 bitmap is
        // enough to give the row the left compound drawable asserted below.
        shadowOf(app.getPackageManager()).setApplicationIcon(WATCH_APP,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // A system app that is still standalone, so the single-row assertion shows system apps are
        // left out.
        install("com.example.systemwatchapp", "System Watch App", true, ApplicationInfo.FLAG_SYSTEM);
        // No standalone metadata, so this app is expected to be left out of the list too.
        install("com.example.phoneapp", "Phone App", false, 0);
    }

    /** The app manager's list once the watch's WearableService has answered. */
    private static ListView openAppManager() throws Exception {
        // Created before the node connects and before the activity opens, so it is registered in
        // this process and can answer the activity's message.
        Robolectric.buildService(WearableService.class).create();
        // The third argument is the capability the node advertises, which CapabilityClient.info
        // matches by name.
        Wearable.connectNode("watch", "My Watch", "verify_remote_wear_app");
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.app_manager_list);
        // The answer arrives through task listeners posted to the main looper, so the adapter is
        // empty at first and the test waits for it.
        TestCatalog.waitFor(() -> list.getAdapter().getCount() > 0);
        // MeasureSpec.EXACTLY is the high mode bit, so OR-ing it with 480 or 800 builds an exact
        // spec; without measure and layout the ListView creates no children and getChildAt(0)
        // returns null.
        list.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void appManagerListsStartsAndRemovesTheWatchApps() throws Exception {
        ListView list = openAppManager();
        // Three packages are installed, but only the non-system standalone one is expected to be
        // listed.
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("Watch App", name.getText().toString());
        assertNotNull(name.getCompoundDrawables()[0]); // the icon
        // the APK, the native library folder's file and the data folder's file: 3000 + 1000 + 500
        assertEquals(app.getString(R.string.app_manager_details, "1.2", Formatter.formatShortFileSize(app, 4500)),
                ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        // Works only because install gave the package a launcher activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(WATCH_APP, waitForStartedActivity().getComponent().getPackageName());

        // The first item of the row's context menu is expected to remove the app with
        // ACTION_DELETE and a package: URI.
        list.showContextMenuForChild(list.getChildAt(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent remove = waitForStartedActivity();
        assertEquals(Intent.ACTION_DELETE + " package:" + WATCH_APP, remove.getAction() + " " + remove.getDataString());
    }

    @Test
    public void watchAppWithAnAdaptiveIconStillReachesThePhoneWithItsIcon() throws Exception {
        // Replaces the bitmap icon from setUp with an adaptive one before the list is built, so
        // the row must still get a non-null icon from it.
        shadowOf(app.getPackageManager()).setApplicationIcon(WATCH_APP, new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE),
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888))));
        TextView name = openAppManager().getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("Watch App", name.getText().toString());
        assertNotNull(name.getCompoundDrawables()[0]);
    }

    @Test
    public void appManagerSaysWhenNoWatchIsConnected() throws Exception {
        // No service is created and no node connected here, so the activity is expected to show
        // its no-watch text.
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        TextView noWatch = activity.findViewById(R.id.no_watch_text);
        TestCatalog.waitFor(() -> noWatch.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_watch_connected), noWatch.getText().toString());
    }

    @Test
    public void watchWhosePhoneLacksTheAppOpensItsStorePageOnThePhone() throws Exception {
        // Two arguments give a node without the watch app's capability, so registerWear reports it
        // as disconnected.
        Wearable.connectNode("phone", "My Phone"); // a phone without the app's capability
        // The phone type picks the target: a market details link for Android, the given URL for
        // iOS.
        PhoneDeviceType.setPhoneDeviceType(PhoneDeviceType.DEVICE_TYPE_ANDROID);
        NoConnectedDeviceActivity activity = registerWearAndPressOpen();
        Intent store = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + WATCH_APP, store.getAction() + " " + store.getDataString());
        // The overlay is looked for in the same activity whose button was pressed.
        assertOverlay(activity, "Success");
    }

    @Test
    public void iosPhoneGetsTheAppStoreUrl() throws Exception {
        Wearable.connectNode("phone", "My phone");
        PhoneDeviceType.setPhoneDeviceType(PhoneDeviceType.DEVICE_TYPE_IOS);
        registerWearAndPressOpen();
        // The URL is the one passed to registerWear as its second string.
        assertEquals("https://apps.example.com/watchapp", waitForStartedActivity().getDataString());
    }

    @Test
    public void noPhoneShowsTheFailureOverlay() throws Exception {
        // No node is connected at all, so the remote open fails and the Failure overlay is
        // expected.
        PhoneDeviceType.setPhoneDeviceType(PhoneDeviceType.DEVICE_TYPE_ANDROID);
        assertOverlay(registerWearAndPressOpen(), "Failure");
    }

    private NoConnectedDeviceActivity registerWearAndPressOpen() throws InterruptedException {
        // Collects every callback in order; exactly "disconnected" means no connected call came
        // first or after.
        StringBuilder reported = new StringBuilder();
        new WearableApiHelper(app).registerWear(new PhoneAndWearConnectListener.OnChangeListener() {
            @Override
            public void onNodeConnected(Node node) {
                reported.append("connected");
            }

            @Override
            public void onNodeDisconnected() {
                reported.append("disconnected");
            }
        }, WATCH_APP, "https://apps.example.com/watchapp", "Install Watch App on your phone first.");
        Intent shown = waitForStartedActivity();
        assertEquals("disconnected", reported.toString());
        assertEquals(NoConnectedDeviceActivity.class.getName(), shown.getComponent().getClassName());
        // Robolectric only records started intents, so the activity is built here from the
        // captured one, which carries the message.
        NoConnectedDeviceActivity activity =
                Robolectric.buildActivity(NoConnectedDeviceActivity.class, shown).setup().get();
        assertEquals("Install Watch App on your phone first.", ((TextView) activity.findViewById(
                draleria.wearshared.R.id.information_text_view)).getText().toString());
        activity.findViewById(draleria.wearshared.R.id.remote_open_button).performClick();
        // Task listeners are posted to the main looper, never run inline, so it is idled for the
        // button's result to arrive.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertOverlay(NoConnectedDeviceActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the word, so the overlay's full text is found by
        // "Success" or "Failure"; exactly one must exist.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(activity.isFinishing());
    }

    private void install(String packageName, String label, boolean standalone, int flags) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.2";
        ApplicationInfo ai = info.applicationInfo = new ApplicationInfo();
        ai.packageName = packageName;
        ai.nonLocalizedLabel = label;
        ai.flags = flags;
        // Each file is sized so the app manager's total for the package is 3000 + 1000 + 500 =
        // 4500 bytes.
        File apk = File.createTempFile(packageName, ".apk"); // with its folders' files, the size the app manager shows
        apk.deleteOnExit();
        Files.write(apk.toPath(), new byte[3000]);
        ai.sourceDir = ai.publicSourceDir = apk.getPath();
        // The library and data folders sit beside the APK under names made from its path, so each
        // package gets its own.
        ai.nativeLibraryDir = apk.getPath() + ".lib";
        ai.dataDir = apk.getPath() + ".data";
        Files.write(Files.createDirectories(Paths.get(ai.nativeLibraryDir)).resolve("libwatch.so"), new byte[1000]);
        Files.write(Files.createDirectories(Paths.get(ai.dataDir, "files")).resolve("saved"), new byte[500]);
        if (standalone) {
            ai.metaData = new Bundle();
            // The manifest metadata key that marks a Wear app as standalone.
            ai.metaData.putBoolean("com.google.android.wearable.standalone", true);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        // A MAIN/LAUNCHER activity is added so the package has a launch intent, which the row
        // click relies on.
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        // A one-slot array stands in for a local the lambda cannot assign; getNextStartedActivity
        // removes the intent it returns, so successive calls give successive starts.
        TestCatalog.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
