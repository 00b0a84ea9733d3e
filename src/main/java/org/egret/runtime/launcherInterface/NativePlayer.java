/*
 * Wraps one AndroidNativePlayer behind INativePlayer: initAndSetCurrent builds it and registers it
 * as current, then the instance methods forward pause, resume, cache clearing, layout and version
 * queries to it. Interface registration and calls go through static AndroidNativePlayer methods,
 * so they need no instance.
 */
package org.egret.runtime.launcherInterface;

import android.content.Context;

import java.util.HashMap;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * 本地侧管理Native 接口类
 */
public class NativePlayer implements INativePlayer {

    /**
     * Null until initAndSetCurrent runs, so every forwarding method except the two static calls
     * needs that call first.
     */
    private AndroidNativePlayer nativePlayer;

    public NativePlayer() {
    }

    /**
     * 创建本地播放器并设为当前实例
     *
     * @param optionsMap 初始化options
     */
    @Override
    public void initAndSetCurrent(final Context context, final HashMap<String, String> optionsMap) {
        nativePlayer = new AndroidNativePlayer(context, optionsMap);
        // Registered through the static setter so code holding no reference to this wrapper can
        // reach the new player.
        AndroidNativePlayer.setCurrent(nativePlayer);
    }

    /**
     * 获取本地层的布局
     */
    @Override
    public Object getFrameLayout() {
        return nativePlayer.adapterLayout;
    }

    /**
     * 清除游戏缓存
     */
    @Override
    public void cleanGameCache() {
        nativePlayer.clearGameCache();
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        nativePlayer.onPause();
    }

    /**
     * 恢复
     */
    @Override
    public void resume() {
        nativePlayer.onResume();
    }

    /**
     * 设置本地层退出状态（参数未被使用）
     */
    @Override
    public void setGameExiting(boolean isExit) {
        // Destroys the player for either value of isExit.
        nativePlayer.destroy();
    }

    /**
     * 设置Egret调用的接口
     */
    @Override
    public void setRuntimeInterface(String eventName, INativeInterface nativeInterface) {
        AndroidNativePlayer.addExternalInterface(eventName, nativeInterface);
    }

    /**
     * 调用Egret接口
     */
    @Override
    public void callEgretInterface(String eventName, String param) {
        AndroidNativePlayer.callExternalInterface(eventName, param);
    }

    /**
     * 获取运行时版本
     */
    @Override
    public String[] getRuntimeVersions() {
        return nativePlayer.getVersions();
    }


}
