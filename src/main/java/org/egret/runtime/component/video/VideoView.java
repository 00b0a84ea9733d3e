/*
 * Wraps one MediaPlayer and the SurfaceView it draws on. The constructor wires the player's
 * prepared, completion and error events and the surface callbacks to this object. setVideoFileName
 * starts preparing in the background, after which onCanPlay reports position and duration to the
 * listener. The player gets the surface while it exists and is released when the view leaves its
 * window.
 */
package org.egret.runtime.component.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Plays one video with MediaPlayer on its own surface and reports to the listener by id.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final int id;
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Must be set before a source is given, since the player callbacks and the error path call it
     * without a null check.
     */
    private VideoEventListener listener;
    private boolean keepRatio = false;

    public VideoView(Context context, int id) {
        super(context);
        this.id = id;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        getHolder().addCallback(this);
    }

    public void setEventCallback(VideoEventListener listener) {
        this.listener = listener;
    }

    /**
     * The engine gives a path or a URL. It is prepared asynchronously; a source that can't be
     * opened is reported as an error.
     */
    public void setVideoFileName(String fileName) {
        // setDataSource throws for a source it can't open or a player in the wrong state; the
        // listener then gets onError at once and no prepared event follows.
        try {
            player.setDataSource(fileName);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(id);
        }
    }

    /**
     * The view itself serves as the control view, so callers add it to a layout directly.
     */
    public View getVideoControlView() {
        return this;
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(int milliseconds) {
        player.seekTo(milliseconds);
    }

    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }

    public void setKeepRatio(boolean keepRatio) {
        this.keepRatio = keepRatio;
    }

    /**
     * Lays the view out within width by height, centred when center is set. With keepRatio and a
     * known video size, the view keeps the video's aspect ratio.
     */
    public void setDisplaySize(boolean center, int width, int height) {
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        if (keepRatio && videoWidth > 0 && videoHeight > 0) {
            // Compares the box's ratio with the video's by multiplying across in long. Example: a
            // 1000x500 box and a 640x480 video give 480000 > 320000, so the box is too wide and
            // width becomes 500*640/480 = 666; a 400x500 box gives height 400*480/640 = 300.
            if ((long) width * videoHeight > (long) height * videoWidth) {
                width = height * videoWidth / videoHeight;
            } else {
                height = width * videoHeight / videoWidth;
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        if (center) {
            // Without center the gravity stays unset, and a FrameLayout parent puts the view at
            // its top-left.
            params.gravity = Gravity.CENTER;
        }
        setLayoutParams(params);
    }

    /**
     * VideoHelper takes the view off the layout when the engine destroys the video.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After release the player can't be used, so start, pause and the other calls on this view
        // are no longer valid.
        player.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Position and duration are in milliseconds, as MediaPlayer gives them.
        listener.onCanPlay(id, mp.getCurrentPosition(), mp.getDuration());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        listener.onEnded(id);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        listener.onError(id);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player has no display until the surface exists; only then can it render.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Takes the surface away from the player before it is destroyed.
        player.setDisplay(null);
    }
}
