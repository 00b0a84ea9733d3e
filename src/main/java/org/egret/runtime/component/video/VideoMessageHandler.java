/*
 * Runs video messages on the main looper by calling VideoHelper's static methods, so views are
 * created, changed and removed on the UI thread, whichever thread posted the message.
 */
package org.egret.runtime.component.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs VideoHelper's posted actions on the main thread, by the what code each posting method
 * sets.
 */
class VideoMessageHandler extends Handler {

    VideoMessageHandler() {
        // Bound to the main looper rather than the creating thread's, so it can be built off the
        // UI thread.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 carries the video id in every case; obj holds the source string for code 2 and a
        // Float for codes 20 and 21, and any other type there throws ClassCastException. Codes not
        // listed, such as 3, are dropped.
        switch (msg.what) {
            case 0:
                VideoHelper.initVideoView(msg.arg1);
                break;
            case 1:
                VideoHelper.removeVideoView(msg.arg1);
                break;
            case 2:
                VideoHelper.addVideo(msg.arg1, (String) msg.obj);
                break;
            case 4:
                VideoHelper.playVideoInternal(msg.arg1);
                break;
            case 5:
                VideoHelper.pauseVideoInternal(msg.arg1);
                break;
            case 20:
                VideoHelper.seekVideo(msg.arg1, (Float) msg.obj);
                break;
            case 21:
                VideoHelper.applyVolume(msg.arg1, (Float) msg.obj);
                break;
            default:
                break;
        }
    }
}
