/*
 * Holds one installed app's name, package, version, permission text, sizes and icon, and carries
 * it across a Wear data layer DataMap in both directions. The sending side fills an instance
 * through the setters and calls getDataMap, which writes each field under a fixed string key and
 * turns the icon into a PNG Asset. The receiving side rebuilds the object with the DataMap
 * constructor, reading the same keys and taking the icon as a Drawable it loaded separately.
 */
package draleria.wearshared.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Container class to hold the information about
 * an app that can be installed on a wear device.
 */
public class AppInfo implements Serializable {

    private String appName;
    private String packageName;
    private String permissions;
    private long versionCode;
    private String versionName;
    /**
     * Boxed so that a size can be unset; getDataMap writes any null size as 0.
     */
    private Long totalSize;
    private Long dataSize;
    private Long applicationSize;
    private Drawable icon;

    public AppInfo() {
    }

    /**
     * The keys here must match those written in getDataMap. The icon Asset is not read here, so
     * the caller loads it and passes the Drawable, which may be null.
     */
    public AppInfo(DataMap dataMap, Drawable icon) {
        appName = dataMap.getString("appName");
        packageName = dataMap.getString("packageName");
        permissions = dataMap.getString("permissions");
        versionCode = dataMap.getLong("versionCode");
        versionName = dataMap.getString("versionName");
        totalSize = dataMap.getLong("totalSize");
        dataSize = dataMap.getLong("dataSize");
        applicationSize = dataMap.getLong("applicationSize");
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Computed from the two parts instead of the stored total, so both parts must be set, because
     * unboxing a null part throws. For example, data 2048 and application 10240 give 12288.
     */
    public Long getTotalSize() {
        return dataSize + applicationSize;
    }

    public Long getDataSize() {
        return dataSize;
    }

    public void setDataSize(Long dataSize) {
        this.dataSize = dataSize;
    }

    public Long getApplicationSize() {
        return applicationSize;
    }

    public void setApplicationSize(Long applicationSize) {
        this.applicationSize = applicationSize;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Convert this object into a DataMap.
     * @param dataMap a DataMap to put the AppInfo into. This should be a new DataMap unless you
     *                want to override certain values.
     * @return the same DataMap that was passed in.
     */
    public DataMap getDataMap(DataMap dataMap) {
        dataMap.putString("appName", appName);
        dataMap.putString("packageName", packageName);
        dataMap.putString("permissions", permissions);
        dataMap.putLong("versionCode", versionCode);
        dataMap.putString("versionName", versionName);
        // putLong takes a primitive long, so a null size is replaced by 0 instead of being
        // unboxed.
        if (totalSize == null) {
            dataMap.putLong("totalSize", 0L);
        } else {
            dataMap.putLong("totalSize", totalSize);
        }

        if (dataSize == null) {
            dataMap.putLong("dataSize", 0L);
        } else {
            dataMap.putLong("dataSize", dataSize);
        }

        if (applicationSize == null) {
            dataMap.putLong("applicationSize", 0L);
        } else {
            dataMap.putLong("applicationSize", applicationSize);
        }
        // Without an icon, no icon key is written at all.
        if (icon != null) {
            Bitmap bitmapImage;
            // A BitmapDrawable already holds pixels, so its bitmap is reused without being
            // redrawn.
            if (icon instanceof BitmapDrawable) {
                bitmapImage = ((BitmapDrawable) icon).getBitmap();
            } else {
                // An adaptive or vector icon is drawn into a bitmap of its own size.
                bitmapImage = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapImage);
                // Bounds must be set before drawing, or the drawable paints into an empty area and
                // the bitmap stays blank.
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // The bytes travel as an Asset rather than an inline value, so the receiver has to
            // fetch them separately before it can build the Drawable for the constructor.
            Asset asset = Asset.createFromBytes(byteArray);
            dataMap.putAsset("icon", asset);
        }
        return dataMap;
    }
}
