/*
 * Turns Android touch events into engine calls. A down or up event, for the first pointer or any
 * later one, reports only the pointer at the action index. Move and cancel report every pointer's
 * id and position, and cancel also passes their mean pressure. Other actions are ignored.
 */
package org.egret.runtime.component.touch;

import android.view.MotionEvent;

import org.egret.runtime.core.JNIShell;

/**
 * Hands the GL view's touches to the engine: one pointer on begin and end, every pointer on move
 * and cancel.
 */
public class TouchHandler {

    public void handleTouchEvent(MotionEvent event) {
        // The action index names the pointer that went down or up; only those cases use it.
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                JNIShell.onTouchBegin(event.getPointerId(index), event.getX(index), event.getY(index), event.getPressure(index));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                JNIShell.onTouchEnd(event.getPointerId(index), event.getX(index), event.getY(index), event.getPressure(index));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                int count = event.getPointerCount();
                int[] ids = new int[count];
                float[] xs = new float[count];
                float[] ys = new float[count];
                // Summed over all pointers, then divided by count for cancel; e.g. pressures 1.0
                // and 0.5 give 0.75. A MotionEvent always has at least one pointer, so count is
                // never zero.
                double pressure = 0;
                for (int i = 0; i < count; i++) {
                    ids[i] = event.getPointerId(i);
                    xs[i] = event.getX(i);
                    ys[i] = event.getY(i);
                    pressure += event.getPressure(i);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    JNIShell.onTouchMove(ids, xs, ys);
                } else {
                    JNIShell.onTouchCancel(ids, xs, ys, pressure / count);
                }
                break;
            default:
                break;
        }
    }
}
