/*
 * Shows a text overlay with the frame rate and two version strings. Attaching to a window resets
 * the counters and starts a frame callback that posts itself again on every frame; detaching
 * removes it, so frames are counted only while the board is attached. doFrame counts frames and,
 * once a full second of frame time has passed since the current window began, shows the count and
 * opens a new window.
 */
package org.egret.runtime.component.FPSBoard;

import android.content.Context;
import android.graphics.Color;
import android.view.Choreographer;
import android.widget.TextView;

/**
 * The overlay that egret.showFPS turns on: frames per second, counted each second from
 * Choreographer frame callbacks while the board is attached, with the runtime and framework
 * versions.
 */
public class FPSBoard extends TextView implements Choreographer.FrameCallback {
    /**
     * Also returned by getRuntimeVersion, so the board's text and the value callers read come from
     * one constant.
     */
    private static final String runtimeVersion = "0.1.16";
    private final String frameworkVersion;
    /**
     * Frame time in nanoseconds at which the current one-second window began; zero means no frame
     * has been seen since attaching.
     */
    private long secondStart = 0;
    private int frames = 0;

    public FPSBoard(Context context, String frameworkVersion) {
        super(context);
        this.frameworkVersion = frameworkVersion;
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        setTextSize(12);
        showFps(0);
    }

    public static String getRuntimeVersion() {
        return runtimeVersion;
    }

    /**
     * The constructor calls this with 0, so the board has its text before the first full second is
     * counted.
     */
    private void showFps(int fps) {
        setText("FPS: " + fps + "\nruntime: " + runtimeVersion + "\nframework: " + frameworkVersion);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset so a board attached again does not carry time or frames over from before it was
        // detached.
        secondStart = 0;
        frames = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Choreographer.getInstance().removeFrameCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Example: the first frame at time T opens the window and counts 1. Frames keep counting
        // until one arrives at T + 1,000,000,000 ns or later; the count so far, not including that
        // frame, is shown, and that frame then opens the next window and counts as its first.
        if (secondStart == 0) {
            secondStart = frameTimeNanos;
        } else if (frameTimeNanos - secondStart >= 1000000000L) {
            showFps(frames);
            frames = 0;
            secondStart = frameTimeNanos;
        }
        frames++;
        // A posted frame callback fires only once, so the board posts itself again to get the next
        // frame.
        Choreographer.getInstance().postFrameCallback(this);
    }
}
