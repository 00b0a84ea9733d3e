/*
 * Runs the native engine on a GLSurfaceView that is its own renderer. The GL thread calls
 * nativeStart once, on the first surface change, and then drives nativeUpdate from onDrawFrame,
 * pacing frames to about 60 per second in on-demand render mode. lock guards paused and
 * surfaceLost: the UI thread sets them in onPause, destroy and surfaceDestroyed, and the GL thread
 * reads them to leave its frame loop. Resume, pause and destroy reach native through queueEvent,
 * so they run on the GL thread.
 */
package org.egret.runtime.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.egret.runtime.component.touch.TouchHandler;
import org.egret.runtime.component.device.ScreenInfo;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.component.video.VideoHelper;

public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private final Object lock = new Object();
    private boolean paused = false;
    private boolean surfaceLost = false;
    private boolean started = false;
    private String startUrl;
    private TouchHandler touchHandler;
    private long lastFrameTime;
    private CustomEdittextLayout editLayout;
    /**
     * One frame at 60 frames per second, in nanoseconds.
     */
    private final long frameNanos = 16666666L;

    public GLView(Context context, boolean transparent, String url) {
        super(context);
        configure(transparent);

        startUrl = url;
    }

    private void configure(boolean transparent) {
        setEGLContextClientVersion(EglConfigAttr.CLIENT_VERSION.value);
        setFocusableInTouchMode(true);
        setEGLConfigChooser(EglConfigAttr.RED_SIZE.value,
                EglConfigAttr.GREEN_SIZE.value,
                EglConfigAttr.BLUE_SIZE.value,
                EglConfigAttr.ALPHA_SIZE.value,
                EglConfigAttr.DEPTH_SIZE.value,
                EglConfigAttr.STENCIL_SIZE.value);

        if (transparent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setZOrderOnTop(true);
        }

        setRenderer(this);
        setDebugFlags(DEBUG_CHECK_GL_ERROR);
        // Frames run only when requested; onDrawFrame keeps the loop going by requesting the next
        // one.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        paused = false;
        // Starts as lost, so no frame runs before onSurfaceCreated clears it.
        surfaceLost = true;
        touchHandler = new TouchHandler();
        lastFrameTime = System.nanoTime();

        // Runs on the constructing thread, not on the GL thread.
        GLView.nativeInit();
    }

    public void destroy() {
        synchronized (lock) {
            // Set at once, so a frame loop running on the GL thread exits at its next check before
            // the queued nativeDestroy runs.
            paused = true;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                GLView.nativeDestroy();
            }
        });
    }

    public void setEditLayout(CustomEdittextLayout editLayout) {
        this.editLayout = editLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // paused is cleared only after native resumes, and requestRender restarts the loop
                // that onDrawFrame left while paused.
                GLView.nativeResume();
                synchronized (lock) {
                    paused = false;
                }
                requestRender();
            }
        });
    }

    @Override
    public void onPause() {
        synchronized (lock) {
            paused = true;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                GLView.nativePause();

            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Raised around super.surfaceDestroyed so the frame loop stops while the surface is torn
        // down; onSurfaceCreated also clears it for the next surface.
        synchronized (lock) {
            surfaceLost = true;
        }

        super.surfaceDestroyed(holder);

        synchronized (lock) {
            surfaceLost = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch also ends any text editing, and the event is always consumed.
        touchHandler.handleTouchEvent(event);
        if (editLayout != null) {
            editLayout.stopEditing();
        }
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (lock) {

            surfaceLost = false;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLView.nativeResizeSurface(width, height, ScreenInfo.getRotation(getContext()));
        VideoHelper.setViewSize(width, height);

        // started is never reset, so later size or rotation changes only resize native.
        if (started == false) {
            GLView.nativeStart(startUrl);
            started = true;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (lock) {
            if (paused || surfaceLost) {
                return;
            }
        }

        // nativeUpdate returns whether a frame needs drawing; until it does, the loop keeps
        // updating on this thread once per frame period.
        boolean needRender = GLView.nativeUpdate();
        long now;
        long elapsed;
        do {
            now = System.nanoTime();
            elapsed = now - lastFrameTime;
            if (elapsed < frameNanos) {
                try {
                    // Sleeps for the rest of the period, truncated to whole ms: with 5,000,000 ns
                    // elapsed it sleeps (16,666,666 - 5,000,000) / 1,000,000 = 11 ms.
                    long ms = (frameNanos - elapsed) / 1000000;
                    Thread.sleep(ms);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The time is taken after sleeping, so the next frame measures from here.
            lastFrameTime = System.nanoTime();

            if (needRender) {
                // Render mode is on demand, so this request schedules the next onDrawFrame and
                // ends this one.
                requestRender();
                break;
            }
            needRender = GLView.nativeUpdate();
            // 暂停或surface丢失时退出循环
            synchronized (lock) {
                // Checked on each pass, so a pause or surface loss ends the loop even when native
                // never asks for a render.
                if (paused || surfaceLost) {
                    break;
                }
            }
        } while (true);
    }

    static native void nativeInit();

    static native void nativeDestroy();

    static native void nativeResume();

    static native void nativePause();

    static native void nativeStart(String startUrl);

    static native void nativeResizeSurface(int width, int height, int rotation);

    static native boolean nativeUpdate();

}
