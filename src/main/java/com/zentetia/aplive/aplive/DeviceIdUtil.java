package com.zentetia.aplive.aplive;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil {

    /**
     * The device's ANDROID_ID; null when the device has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
