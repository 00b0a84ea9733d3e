/*
 * Routes calls by name between the engine's JavaScript side and Java callbacks held in a static
 * registry. registerInterface fills the registry, callNativeFunction looks a name up and runs its
 * callback on the UI thread of the current activity, and invokeJSInterface sends a call the other
 * way through native code. clearInterfaces empties the registry.
 */
package org.egret.runtime.component.externalInterface;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.core.AndroidNativePlayer;
import org.egret.runtime.launcherInterface.INativePlayer;

public class ExternalInterface {
    static Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<String, INativePlayer.INativeInterface>();

    /**
     * 在UI线程中执行已注册的原生接口
     */
    public static void callNativeFunction(final String functionName, final String value) {
        if (interfaces.containsKey(functionName) == false) {
            Log.w("EgretNative", functionName + " not found");
            return;
        }

        // The counter runs synchronously on the calling thread, before the target's callback, and
        // only when the target name was found.
        if (interfaces.containsKey("@interfaceCounter")) {
            interfaces.get("@interfaceCounter").callback(functionName);
        }

        final INativePlayer.INativeInterface nativeInterface = interfaces.get(functionName);
        Activity activity = AndroidNativePlayer.getActivity();
        // Without an activity the call is dropped silently, though the counter has already been
        // told of it.
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeInterface.callback(value);
                }
            });
        }
    }

    /**
     * 通知底层引擎调用JSInterface
     */
    public static void invokeJSInterface(String functionName, String value) {
        nativeCallJSInterface(functionName, value);
    }

    public static void registerInterface(String functionName, INativePlayer.INativeInterface nativeInterface) {
        if (interfaces.containsKey(functionName)) {
            Log.w("EgretNative", functionName + " has been registered");
        }

        interfaces.put(functionName, nativeInterface);
    }

    public static void clearInterfaces() {
        interfaces.clear();
    }

    private static native void nativeCallJSInterface(String functionName, String value);
}
