/*
 * Owns one game runtime session on Android. It loads the native library, reads launch options,
 * hands the context to native, builds the AdapterLayout and starts network and memory monitoring.
 * A single static currentPlayer is what other components read through getCurrent, getContext and
 * getActivity. The constructor destroys any existing player but does not register itself, so
 * callers must call setCurrent. Teardown runs through destroy, which marks the player destroyed,
 * releases resources and clears currentPlayer; a lifecycle callback triggers it when the hosting
 * activity is destroyed.
 */
package org.egret.runtime.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.adapter.AdapterLayout;
import org.egret.runtime.component.alert.EgretAlertDialog;
import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.component.device.NetworkStateListener;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.file.FileOperation;
import org.egret.runtime.launcherInterface.INativePlayer;

public class AndroidNativePlayer {
    static {
        // Loaded once at class initialization, before the constructor's calls into JNIShell can
        // run.
        System.loadLibrary("egret");
    }

    public AdapterLayout adapterLayout;
    private final String version = "0.1.16";
    private Context context;
    private String cachePath;
    private LifecycleCallbacks lifecycleCallbacks;
    private static AndroidNativePlayer currentPlayer = null;
    private EgretAlertDialog alertDialog = null;
    private NetworkStateListener networkStateListener = null;
    private MemoryUsageInfo memoryInfo = null;
    /**
     * Set only by destroy and never cleared; onResume, onPause and VideoHelper.destroyVideoView
     * check it.
     */
    public boolean destroyed = false;

    /**
     * 本类的构造函数
     */
    public AndroidNativePlayer(Context context, HashMap<String, String> options) {

        // Only one player is live at a time: an older current player is fully released before this
        // one sets anything up.
        if (currentPlayer != null) {
            Log.e("AndroidNativePlayer", "_currentNativePlayer != null");
            currentPlayer.destroy();
            currentPlayer = null;
        }
        lifecycleCallbacks = new LifecycleCallbacks();
        // The cast requires the application context to be an Application; the callbacks let the
        // player destroy itself together with its activity.
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        this.context = context;
        boolean showFPS = false;
        String frameworkVersion = "";
        this.cachePath = this.context.getFilesDir().getAbsolutePath();
        boolean transparent = false;
        boolean useCutout = false;
        boolean immersiveMode = false;

        // 以下逐个处理配置项
        for (Map.Entry<String, String> entry : options.entrySet()) {
            String key = entry.getKey();
            // For egret.showFPS only the key matters, and its value is ignored. egret.setLogLevel
            // must be an integer string, or Integer.valueOf throws out of the constructor. The
            // three flags turn on only for the exact value "1". Any other key goes straight to
            // native through setOption.
            switch (key) {
                case "egret.showFPS":
                    showFPS = true;
                    break;
                case "egret.setLogLevel":
                    JNIShell.setLogLevel(Integer.valueOf(entry.getValue()));
                    break;
                case "egret.frameworkVersion":
                    frameworkVersion = entry.getValue();
                    break;
                case "cachePath":
                    cachePath = entry.getValue();
                    break;
                case "transparent":
                    if (entry.getValue().equals("1")) {
                        transparent = true;
                    }
                    break;
                case "useCutout":
                    if (entry.getValue().equals("1")) {
                        useCutout = true;
                    }
                    break;
                case "immersiveMode":
                    if (entry.getValue().equals("1")) {
                        immersiveMode = true;
                    }
                    break;
                default:
                    JNIShell.setOption(key, entry.getValue());
                    break;
            }
        }

        // The cutout setting applies only in immersive mode: useCutout=1 without immersiveMode=1
        // ends up false.
        if (useCutout && !immersiveMode) {
            useCutout = false;
        }

        // Native receives this player and its AssetManager before the AdapterLayout is built.
        setJniContext();
        this.adapterLayout = new AdapterLayout(context, transparent, cachePath, showFPS, frameworkVersion, immersiveMode, useCutout);

        alertDialog = new EgretAlertDialog();
        networkStateListener = new NetworkStateListener();
        networkStateListener.register(context);
        memoryInfo = new MemoryUsageInfo(context);
    }

    public void destroy() {
        // destroyed stays true even when release does nothing because currentPlayer is already
        // null.
        destroyed = true;
        release();
    }

    public static void setCurrent(AndroidNativePlayer player) {
        currentPlayer = player;
        Log.d(">>>>>", "setCurrent");
    }

    public static AndroidNativePlayer getCurrent() {
        return currentPlayer;
    }

    public static Context getContext() {
        // Comes from the adapter layout, not the constructor argument; null when no player is
        // current or its layout is not yet built.
        if (currentPlayer != null && currentPlayer.adapterLayout != null)
            return currentPlayer.adapterLayout.getContext();
        return null;
    }

    private static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else {
            // Unwraps nested ContextWrapper layers recursively until an Activity is found; any
            // other context type ends in null.
            return context instanceof ContextWrapper ? findActivity(((ContextWrapper) context).getBaseContext()) : null;
        }
    }

    public static Activity getActivity() {
        return findActivity(getContext());
    }

    /**
     * 设置Context到JNI中
     */
    public void setJniContext() {
        android.content.res.AssetManager assetManager = this.context.getResources().getAssets();
        JNIShell.setJNIContext(this, assetManager);
    }

    private void release() {
        // Guarded by the static currentPlayer, not by this instance, so a second call after it has
        // been cleared does nothing.
        if (AndroidNativePlayer.currentPlayer != null) {
            Log.d("AndroidNativePlayer", "Begin of destroy player");
            cleanAlert();
            ExternalInterface.clearInterfaces();
            this.adapterLayout.destroy();
            this.memoryInfo.stop(this.context);
            memoryInfo = null;

            networkStateListener.unregister(this.context);
            try {
                Application application = (Application) this.context.getApplicationContext();
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally, so currentPlayer is reset even when unregistering the
                // callbacks throws.
                AndroidNativePlayer.currentPlayer = null;
                Log.d("AndroidNativePlayer", "End of destroy player");
            }
        }
    }

    public void onResume() {
        if (currentPlayer != null && !destroyed) {
            this.adapterLayout.resume();
        }
    }

    public void onPause() {
        if (currentPlayer != null && !destroyed) {
            this.adapterLayout.pause();
        }
    }

    public void clearGameCache() {
        // Removes the games folder under cachePath, which is the app files directory unless the
        // cachePath option overrode it.
        FileOperation.deleteFile(new File(cachePath + "/games/"));
    }

    public static void addExternalInterface(String functionName, final INativePlayer.INativeInterface nativeInterface) {
        ExternalInterface.registerInterface(functionName, nativeInterface);
    }

    public static void callExternalInterface(String functionName, String action) {
        if (currentPlayer != null) {
            // Nothing is invoked while no player is current.
            ExternalInterface.invokeJSInterface(functionName, action);
        }
    }

    public String[] getVersions() {
        return new String[] {this.version, FPSBoard.getRuntimeVersion()};
    }

    public void cleanAlert() {
        alertDialog.dismiss();
    }

    public void showAlert(String alertMsg) {
        alertDialog.show(alertMsg);
    }

    class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {


        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentPlayer != null) {
                // Only the activity that hosts the current player's layout triggers destroy; other
                // activities in the app are ignored.
                if (activity.equals(getActivity())) {
                    currentPlayer.destroy();
                }
            }
        }
    }
}
