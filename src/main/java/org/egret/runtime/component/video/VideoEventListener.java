/*
 * Callbacks a VideoView makes about its video, each keyed by the id the view was created with.
 */
package org.egret.runtime.component.video;

/**
 * A video view's events; times are in milliseconds.
 */
public interface VideoEventListener {
    void onCanPlay(int id, int currentTime, int duration);

    void onEnded(int id);

    void onError(int id);
}
