/*
 * Root layout that hosts the GLView and keeps its size in step with the layout, except while the
 * soft keyboard is up. A global layout listener compares the window's visible height with a
 * baseline to detect keyboard show, hide and orientation changes. onSizeChanged records the newest
 * size, and the GL view is resized through a posted setLayoutParams only while the keyboard is
 * hidden.
 */
package org.egret.runtime.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import org.egret.runtime.component.inputBox.CustomEdittextLayout;

public class NativeRootLayout extends FrameLayout {
    private GLView glView;
    private boolean keyboardVisible = false;
    private WeakReference<CustomEdittextLayout> editLayoutRef;
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private int width = 0;
    private int height = 0;

    int baseHeight = 0;
    boolean portrait;

    private View decorView;

    public NativeRootLayout(Context context) {
        super(context);
        // The context must be an Activity; its decor view supplies the visible display frame.
        decorView = ((Activity) context).getWindow().getDecorView();
    }

    public void setEdittextLayout(CustomEdittextLayout layout) {
        editLayoutRef = new WeakReference<>(layout);
    }

    public void attachGLView(GLView view) {
        glView = view;
        addView(view);

        //监听键盘事件
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void detachGLView() {
        removeView(glView);
        glView = null;
    }

    private android.view.ViewTreeObserver.OnGlobalLayoutListener layoutListener = new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            android.graphics.Rect r = new android.graphics.Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            int w = r.width();
            int h = r.height();

            // The first layout sets the baseline height and orientation.
            if (baseHeight == 0) {
                baseHeight = h;
                portrait = (w < h);
            } else if (baseHeight != h) {
                boolean newPortrait = (w < h);
                // A flip between portrait and landscape resets the baseline, ends editing and
                // marks the keyboard hidden, which also applies the current size.
                if (newPortrait != portrait) {
                    //screen orientation change
                    baseHeight = h;
                    portrait = newPortrait;
                    if (editLayoutRef != null && editLayoutRef.get() != null) {
                        editLayoutRef.get().stopEditing();
                    }
                    setKeyboardVisible(false);
                    return;
                }
                else if (baseHeight - h > 200) {
                    //键盘出现
                    setKeyboardVisible(true);
                    baseHeight = h;
                } else if (h - baseHeight > 200) {
                    //键盘去掉
                    setKeyboardVisible(false);
                    baseHeight = h;
                }
            }
        }
    };

    private void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
        if (visible == false) {
            applyLayoutSize();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        width = w;
        height = h;

        // While the keyboard is shown the new size is only stored; setKeyboardVisible(false)
        // applies it later.
        if (keyboardVisible == false) {
            applyLayoutSize();
        }
    }

    private void applyLayoutSize() {
        // Skipped when the size equals the last one applied.
        if (width != layoutWidth || height != layoutHeight) {
            if (glView != null) {
                final GLView view = glView;
                // Posted, so the GL view is resized on a later pass of the UI thread; the runnable
                // reads width and height when it runs.
                post(new Runnable() {
                    public void run() {
                        view.setLayoutParams(new LayoutParams(width, height));
                    }
                });
            }

            // Recorded even when no GL view is attached, so a view attached later does not get
            // this size until the size changes again.
            layoutWidth = width;
            layoutHeight = height;
        }
    }
}
