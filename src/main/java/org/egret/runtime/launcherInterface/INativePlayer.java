/*
 * The contract a launcher uses to start the player with a string option map, show the object from
 * getFrameLayout, pass its lifecycle on, and exchange named string calls with the engine both
 * ways.
 */
package org.egret.runtime.launcherInterface;

import android.content.Context;

import java.util.HashMap;

/**
 * 启动器调用的本地播放器接口
 */
public interface INativePlayer {

    void initAndSetCurrent(Context context, HashMap<String, String> optionsMap);

    /**
     * Returns Object, so callers cast it; the launcher casts it to View.
     */
    Object getFrameLayout();

    void cleanGameCache();

    void pause();

    void resume();

    void setGameExiting(boolean isExit);

    void setRuntimeInterface(String eventName, INativeInterface nativeInterface);

    void callEgretInterface(String eventName, String param);

    String[] getRuntimeVersions();

    /**
     * A launcher's callback for a function name that the engine calls.
     */
    interface INativeInterface {
        void callback(String value);
    }
}
