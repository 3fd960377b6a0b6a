/*
 * Lists the package names of installed packages and opens a URI in a viewing activity, showing a
 * short toast if that activity cannot be started.
 */
package software.cylalia.top.apps.store.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import software.cylalia.top.apps.store.R;

public class Utils {

    public static ArrayList<String> getInstalledApps(Context context){

        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA |
                PackageManager.GET_PERMISSIONS);
        ArrayList<String> installedPackages = new ArrayList<>();
        for(PackageInfo packageInfo:apps){
            // Each entry contributes its application package name, in the order the package
            // manager returns them.
            installedPackages.add(packageInfo.applicationInfo.packageName);
        }

        return installedPackages;

    }

    public static void openMarketIntent(Context context,String uri){

        try {
            final Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // No-history keeps the opened screen off the back stack once left, and new-document
            // with multiple-task starts a separate task on each call.
            market.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(market);
        } catch (Exception e) {
            // Any exception, such as no activity handling the URI, ends here instead of
            // propagating to the caller.
            Toast.makeText(context,context.getString(R.string.unknown_error),Toast.LENGTH_SHORT).show();
        }

    }
}
