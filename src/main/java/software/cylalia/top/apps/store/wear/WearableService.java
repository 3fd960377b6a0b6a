/*
 * Answers messages from the paired device on three paths. It replies to a package request by
 * publishing each listed Wear app as a DataMap in one list, launches an app by package name, or
 * opens the system uninstall screen for a package. For the start and remove paths, the message
 * payload carries the package name as raw bytes.
 */
package software.cylalia.top.apps.store.wear;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.List;

import draleria.wearshared.WearableApiHelper;
import draleria.wearshared.util.AppInfo;
import draleria.wearshared.util.Utils;

public class WearableService extends WearableListenerService
{
    public static final String GET_PACKAGES_PATH = "/get_packages";
    public static final String START_APP_PATH = "/start_app";
    public static final String REMOVE_APP_PATH = "/remove_app";
    private static final String TAG = WearableService.class.getCanonicalName();

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "Message received: " + messageEvent.getPath());
        switch (messageEvent.getPath())
        {
            case GET_PACKAGES_PATH :
                List<AppInfo> apps = Utils.getInstalledWearPackages(getPackageManager());
                ArrayList<DataMap> dataMapArrayList = new ArrayList<>();
                for (AppInfo appInfo : apps) {
                    dataMapArrayList.add(appInfo.getDataMap(new DataMap())); // Add each AppInfo as a DataMap.
                }
                WearableApiHelper helper = new WearableApiHelper(this);
                // The timestamp gives each reply its own data item path, so a repeated request is
                // sent as a new item instead of matching the earlier one.
                helper.putDataMapArrayList(GET_PACKAGES_PATH + "/" + System.currentTimeMillis(), "apps", dataMapArrayList, null, null);
                break;
            case START_APP_PATH :
                // The payload is decoded with the platform default charset.
                String startPackageName = new String(messageEvent.getData());
                // This is null when the package is absent or has no launchable activity.
                Intent intent = getPackageManager().getLaunchIntentForPackage(startPackageName);
                if (intent != null)
                {
                    startActivity(intent);
                }
                else
                {
                    Log.e(TAG,"No app found for package " + startPackageName);
                }
                break;
            case REMOVE_APP_PATH :
                String removePackageName = new String(messageEvent.getData());
                Uri packageUri = Uri.parse(String.format("package:%s", removePackageName));
                Intent removeIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                // An activity started from a service has no task to join, so it needs a new one.
                removeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(removeIntent);
        }
    }
}
