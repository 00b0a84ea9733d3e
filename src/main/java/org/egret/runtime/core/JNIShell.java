/*
 * Declares native entry points for touch input, screen and notch info, runtime options, log level
 * and the Java context. AndroidNativePlayer passes unrecognized option keys to setOption and hands
 * over its context through setJNIContext.
 */
package org.egret.runtime.core;

public class JNIShell {

    public static native void onTouchBegin(int touchID, float x, float y, double averageContactPressure);

    /**
     * Parallel arrays: index i of each array describes the same pointer.
     */
    public static native void onTouchMove(int[] touchID, float[] x, float[] y);

    public static native void onTouchEnd(int touchID, float x, float y, double averageContactPressure);

    public static native void onTouchCancel(int[] touchID, float[] x, float[] y, double averageContactPressure);

    public static native void setNotchInfo(boolean isCutout, int width, int height);

    public static native void setScreenSize(int width, int height);

    public static native String getOption(String key);

    public static native void setOption(String key, String value);

    public static native void setLogLevel(int logLevel);

    /**
     * 设置JNI层的Context
     */
    public static native void setJNIContext(Object context, Object assetManager);

}
