// Stands in for the Wear support library's android.support.wearable.phone.PhoneDeviceType, which
// is not served here. The paired phone's type is the host's part: setPhoneDeviceType.
package android.support.wearable.phone;

import android.content.Context;

public final class PhoneDeviceType {
    public static final int DEVICE_TYPE_ERROR_UNKNOWN = 0;
    public static final int DEVICE_TYPE_ANDROID = 1;
    public static final int DEVICE_TYPE_IOS = 2;

    private static volatile int phoneDeviceType = DEVICE_TYPE_ERROR_UNKNOWN;

    private PhoneDeviceType() {
    }

    /** The type of the phone paired with this watch. */
    public static int getPhoneDeviceType(Context context) {
        return phoneDeviceType;
    }

    /** Host's part: says what kind of phone the watch is paired with. */
    public static void setPhoneDeviceType(int type) {
        phoneDeviceType = type;
    }
}
