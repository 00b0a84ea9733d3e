/*
 * Reports the device's SDK level; AdapterLayout uses it to decide whether cutouts apply.
 */
package org.egret.runtime.component.device;

import android.os.Build;

public class DeviceInfo {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
