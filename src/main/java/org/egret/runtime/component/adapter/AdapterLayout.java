/*
 * Builds and owns the player's view tree and passes lifecycle calls into it. The constructor nests
 * the GL view and the input box layer inside a root layout, hands this layout to VideoHelper, adds
 * the FPS board on top when asked, reports the screen size to the engine and sets up cutout and
 * immersive display. pause and resume go to the GL view, resume also hides the system bars again,
 * and destroy releases the GL view, detaches it, clears the input layer and releases VideoHelper.
 */
package org.egret.runtime.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.device.DeviceInfo;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.component.video.VideoHelper;
import org.egret.runtime.core.GLView;
import org.egret.runtime.core.JNIShell;
import org.egret.runtime.core.NativeRootLayout;

/**
 * The player's frame layout: the root layout with the GL view and the input box layer, video
 * views above it and, with showFPS, the FPS board on top.
 */
public class AdapterLayout extends FrameLayout {
    private final NativeRootLayout rootLayout;
    private final GLView glView;
    private final CustomEdittextLayout editLayout;
    private final boolean immersiveMode;
    private final boolean useCutout;

    public AdapterLayout(Context context, boolean transparent, String cachePath, boolean showFPS, String frameworkVersion, boolean immersiveMode, boolean useCutout) {
        super(context);
        this.immersiveMode = immersiveMode;
        // Cutouts exist from SDK 28 on.
        this.useCutout = useCutout && DeviceInfo.getSdkVersion() >= 28;

        rootLayout = new NativeRootLayout(context);
        // Added first, so the root layout sits beneath anything this FrameLayout gets later, such
        // as the FPS board.
        addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        glView = new GLView(context, transparent, cachePath);
        // The tests find the GL view at index 0 and the input box layer at index 1 of the root
        // layout, so this order of adding matters.
        rootLayout.attachGLView(glView);

        editLayout = new CustomEdittextLayout(context);
        // The input layer, the root layout and the GL view each get a reference to one another; in
        // the tests, a touch on the GL view during an edit is followed by the engine's
        // exitEditing.
        editLayout.setFrameLayout(rootLayout);
        rootLayout.addView(editLayout);
        rootLayout.setEdittextLayout(editLayout);
        glView.setEditLayout(editLayout);

        VideoHelper.init(this);

        if (showFPS) {
            // WRAP_CONTENT with no gravity keeps the board at the top-left corner, drawn over the
            // game.
            addView(new FPSBoard(context, frameworkVersion), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The engine gets the display's full pixel size, read once here, not this view's laid-out
        // size.
        JNIShell.setScreenSize(metrics.widthPixels, metrics.heightPixels);

        // When cutout or immersive mode is on, the context must be an Activity, or the cast here
        // or in applyImmersiveMode throws.
        if (this.useCutout) {
            ((Activity) context).getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        applyImmersiveMode();
    }

    /**
     * Hides the system bars in immersive mode. The system shows them again on some changes, so
     * this runs again on each resume.
     */
    private void applyImmersiveMode() {
        if (immersiveMode) {
            ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * The cutout is known only once the window is attached; the engine is told whether there is
     * one and the size of the area it covers.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useCutout) {
            // getRootWindowInsets can return null; then no cutout is reported and the area stays 0
            // by 0.
            WindowInsets insets = getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            Rect area = new Rect();
            if (cutout != null) {
                // With several cutouts the area is the smallest rectangle holding all of them;
                // e.g. rects (0,0,100,80) and (500,0,600,80) give 600 by 80.
                for (Rect rect : cutout.getBoundingRects()) {
                    area.union(rect);
                }
            }
            JNIShell.setNotchInfo(cutout != null, area.width(), area.height());
        }
    }

    public void pause() {
        glView.onPause();
    }

    public void resume() {
        glView.onResume();
        applyImmersiveMode();
    }

    public void destroy() {
        glView.destroy();
        rootLayout.detachGLView();
        editLayout.clearLayout();
        VideoHelper.release();
    }
}
