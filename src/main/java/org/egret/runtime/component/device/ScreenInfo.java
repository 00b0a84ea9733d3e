/*
 * Reads the default display's rotation through the window service of the given context on every
 * call, with nothing cached.
 */
package org.egret.runtime.component.device;

import android.content.Context;
import android.view.WindowManager;

public class ScreenInfo {

    /**
     * The display's current rotation, one of Surface.ROTATION_0, 90, 180 and 270.
     */
    public static int getRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }
}
