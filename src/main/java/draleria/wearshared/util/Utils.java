/*
 * Scans the installed packages and turns each non-system app that declares the standalone Wear
 * metadata key into an AppInfo, with its name, package, sizes, version, a bulleted permission list
 * and its icon. getInstalledWearPackages does the filtering and filling, and the recursive getSize
 * adds up file lengths for the APK, native library and data locations.
 */
package draleria.wearshared.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Utils
{
    private static final String TAG = Utils.class.getCanonicalName();

    /**
     * Gets the installed wear packages.
     * @param packageManager the PackageManager used to get the installed apps
     * @return a list of AppInfo for each installed standalone wear app that is not a system app
     */
    public static List<AppInfo> getInstalledWearPackages( PackageManager packageManager )
    {
        List<AppInfo> apps = new ArrayList<>();
        // Both flags are needed: without GET_META_DATA the metadata bundle is absent and no app
        // passes the standalone check, and without GET_PERMISSIONS requestedPermissions stays
        // null.
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
        for (int i = 0; i < packages.size(); i++)
        {
            PackageInfo installedPackage = packages.get(i);
            // The bundle is copied into a map so that the check below can look up one key; a
            // missing bundle leaves the map empty, and the package is then skipped.
            Map<String, Object> metaDataMap = new LinkedHashMap<>();
            Bundle metaDataBundle = packages.get(i).applicationInfo.metaData;
            if (metaDataBundle != null)
            {
                for (String key : metaDataBundle.keySet())
                {
                    metaDataMap.put(key, metaDataBundle.get(key));
                }
            }

            // Only the presence of the key counts, not its value, so an app that sets it to false
            // is still listed.
            if ((installedPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && metaDataMap.containsKey("com.google.android.wearable.standalone"))
            {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(installedPackage.applicationInfo.loadLabel(packageManager).toString());
                appInfo.setPackageName(installedPackage.packageName);
                // Application size is the APK file plus everything under the native library
                // folder; a path that does not exist adds 0, because File.length returns 0 for it.
                appInfo.setApplicationSize(getSize(new File(installedPackage.applicationInfo.publicSourceDir)) + getSize(new File(installedPackage.applicationInfo.nativeLibraryDir)));
                appInfo.setDataSize(getSize(new File(installedPackage.applicationInfo.dataDir)));
                // getLongVersionCode exists only from API 28 onward; older releases use the int
                // versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    appInfo.setVersionCode(installedPackage.getLongVersionCode());
                }
                else
                {
                    appInfo.setVersionCode(installedPackage.versionCode);
                }
                appInfo.setVersionName(installedPackage.versionName);
                if (installedPackage.requestedPermissions != null)
                {
                    // Each resolved permission becomes one bullet line, so labels Camera and
                    // Location give "• Camera\n• Location\n". A permission the system cannot
                    // resolve is skipped and leaves no line.
                    String permissionsString = "";
                    for (String permission : installedPackage.requestedPermissions)
                    {
                        try
                        {
                            permissionsString += "\u2022 " + packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA).loadLabel(packageManager).toString() + "\n";
                        }
                        catch (PackageManager.NameNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    appInfo.setPermissions(permissionsString);
                }
                try
                {
                    appInfo.setIcon(packageManager.getApplicationIcon(installedPackage.packageName));
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Log.e(TAG, "Error getting app icon.", e);
                }
                apps.add(appInfo);
            }
        }
        return apps;
    }

    /**
     * Gets the size of a file, or of all the files inside a folder and its subfolders. A folder
     * that cannot be read counts as empty.
     */
    private static long getSize( File file )
    {
        // A plain file gives its own length, and a folder sums its children recursively. For
        // example, a folder with files of 10 and 20 bytes and a subfolder holding 5 bytes gives
        // 35.
        if (!file.isDirectory())
        {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read, so that folder adds 0.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                size += getSize(child);
            }
        }
        return size;
    }
}
