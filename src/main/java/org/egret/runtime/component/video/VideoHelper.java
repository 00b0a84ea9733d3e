/*
 * Bridges script-side video calls to native Android video views. The public methods package each
 * request as a Message with a numeric what code, the view id in arg1 and any argument in obj, and
 * send it to the shared handler. The package-private methods act on the VideoView stored under
 * that id in videoViews. init must run first, since it creates the handler, the map and the weak
 * layout reference. Playback events come back through one shared listener that turns milliseconds
 * into seconds and calls the native onCanPlay, onEnded and onError.
 */
package org.egret.runtime.component.video;

import android.os.Message;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.egret.runtime.core.AndroidNativePlayer;

public class VideoHelper {
    private static VideoMessageHandler handler;
    /**
     * Keyed by the id the script passes, so each id maps to at most one view; initVideoView
     * replaces any earlier entry under the same id.
     */
    private static Map<Integer, VideoView> videoViews;
    /**
     * Last GL surface size, set from GLView.onSurfaceChanged and used as the display size when
     * playback starts; both stay zero until the first surface change.
     */
    private static int viewWidth = 0;
    private static int viewHeight = 0;
    /**
     * Weak, so this static field does not keep the layout alive; addVideo does nothing once it has
     * been cleared.
     */
    private static WeakReference<FrameLayout> layoutRef = null;

    public static void init(FrameLayout layout) {
        handler = new VideoMessageHandler();
        videoViews = new HashMap<Integer, VideoView>(10);
        layoutRef = new WeakReference<FrameLayout>(layout);
    }

    public static void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public static void release() {
        handler = null;
        videoViews = new HashMap<Integer, VideoView>(10);
    }

    //露出给JS调用的方法
    public static void createVideoView(int id) {
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = id;
        handler.sendMessage(msg);
    }

    /**
     * Sends nothing when there is no current player or it has been destroyed, so a teardown in
     * progress queues no removal.
     */
    public static void destroyVideoView(int id) {
        AndroidNativePlayer player = AndroidNativePlayer.getCurrent();
        if (player != null && !player.destroyed) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = id;
            handler.sendMessage(msg);
        }
    }

    public static void loadVideo(int id, String fileName) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = id;
        msg.obj = fileName;
        handler.sendMessage(msg);
    }

    public static void playVideo(int id) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = id;
        handler.sendMessage(msg);
    }

    public static void pauseVideo(int id) {
        Message msg = new Message();
        msg.what = 5;
        msg.arg1 = id;
        handler.sendMessage(msg);
    }

    /**
     * n is in seconds and is boxed into a Float in obj; seekVideo later turns 1.5 into 1500 ms.
     */
    public static void setCurrentTime(int id, float n) {
        Message msg = new Message();
        msg.what = 20;
        msg.arg1 = id;
        msg.obj = n;
        handler.sendMessage(msg);
    }

    public static void setVolume(int id, float n) {
        Message msg = new Message();
        msg.what = 21;
        msg.arg1 = id;
        msg.obj = n;
        handler.sendMessage(msg);
    }

    private static native void onCanPlay(int id, float currentTime, float duration);

    private static native void onEnded(int id);

    private static native void onError(int id);

    static void initVideoView(int id) {
        // Built from the context of the current player's adapter layout; setZOrderOnTop puts the
        // video surface above the other surfaces in the window.
        VideoView videoView = new VideoView(AndroidNativePlayer.getContext(), id);
        videoView.setZOrderOnTop(true);
        videoView.setEventCallback(callback);

        videoViews.put(id, videoView);
    }

    static void removeVideoView(int id) {
        AndroidNativePlayer player = AndroidNativePlayer.getCurrent();
        // Without a current player the entry stays in videoViews.
        if (player != null) {

            VideoView v = videoViews.get(id);
            if (v != null) {
                //畫布移除
                player.adapterLayout.removeView(v.getVideoControlView());
                videoViews.remove(id);
            }
        }
    }

    static void addVideo(int id, String fileName) {
        // Returns silently if init was never called or the layout was collected, leaving the view
        // unattached.
        if (layoutRef == null || layoutRef.get() == null) {
            return;
        }
        FrameLayout layout = layoutRef.get();

        VideoView videoView = videoViews.get(id);
        videoView.setVideoFileName(fileName);
        // Attached at 1x1; playVideoInternal later passes the GL surface size to setDisplaySize.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
        layout.addView(videoView.getVideoControlView(), layoutParams);
    }

    static void playVideoInternal(int id) {
        VideoView v = videoViews.get(id);
        v.setKeepRatio(true);
        // Sizes the view to the GL surface size recorded by setViewSize, with keep-ratio turned on
        // first.
        v.setDisplaySize(true, viewWidth, viewHeight);
        v.start();
    }

    static void pauseVideoInternal(int id) {

        VideoView v = videoViews.get(id);
        v.pause();
    }

    static void seekVideo(int id, float n) {
        VideoView v = videoViews.get(id);
        // Seconds become whole milliseconds by truncation: 2.0009 becomes 2000.
        v.seekTo((int) (n * 1000));
    }

    static void applyVolume(int id, float n) {
        VideoView v = videoViews.get(id);
        v.setVolume(n);
    }

    private static VideoEventListener callback = new VideoEventListener() {
        @Override
        public void onCanPlay(int id, int currentTime, int duration) {
            // Listener times arrive in milliseconds and native expects seconds: 2500 becomes 2.5f.
            VideoHelper.onCanPlay(id, currentTime * 0.001f, duration * 0.001f);
        }

        @Override
        public void onEnded(int id) {
            VideoHelper.onEnded(id);
        }

        @Override
        public void onError(int id) {
            VideoHelper.onError(id);
        }
    };
}
