/*
 * Hosts the player in an activity: onCreate builds a string option map, creates the NativePlayer,
 * makes it current, shows its frame layout and registers a launcher callback. The pause, resume
 * and destroy callbacks then pass the activity's lifecycle on to that same player, so onCreate
 * must have run first to set the nativePlayer field.
 */
package org.egret.runtime.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.egret.runtime.launcherInterface.NativePlayer;

/**
 * The launcher's part: creates the player, shows its layout and hands on the activity's life.
 */
public class LauncherActivity extends Activity {
    /**
     * Public so the example run and the tests can reach the player through the activity.
     */
    public NativePlayer nativePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HashMap<String, String> options = new HashMap<String, String>();
        // The cache folder sits under the app's private files directory; the cleanGameCache test
        // builds its paths from the same place.
        options.put("cachePath", getFilesDir().getAbsolutePath() + "/egret");
        options.put("egret.showFPS", "true");
        options.put("egret.frameworkVersion", "5.2.0");
        options.put("egret.entryUrl", "http://localhost/game/index.html");

        nativePlayer = new NativePlayer();
        nativePlayer.initAndSetCurrent(this, options);
        setContentView((View) nativePlayer.getFrameLayout());

        // When the engine calls the function named sendToNative, this callback runs; here it only
        // logs the value.
        nativePlayer.setRuntimeInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String value) {
                Log.i("LauncherActivity", "from the game: " + value);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativePlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativePlayer.resume();
    }

    @Override
    protected void onDestroy() {
        // Marks the game as exiting before the activity goes. In the tests this clears the current
        // player and unregisters its connectivity receiver.
        nativePlayer.setGameExiting(true);
        super.onDestroy();
    }
}
