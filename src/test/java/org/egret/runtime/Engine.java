/*
 * Robolectric shadows that replace the engine's native entry points in tests, so each call the
 * Java side would make into the engine instead adds a line of text to the shared calls list. Tests
 * pick shadows with @Config, clear calls before acting and compare the list with the lines they
 * expect. The text bitmap shadow also keeps a copy of the bitmap it gets, and the websocket shadow
 * can hold a text message on a latch so a test decides when delivery goes on. All state is static,
 * so it carries from test to test unless cleared.
 */
package org.egret.runtime;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.inputBox.InputBoxOperation;
import org.egret.runtime.component.label.TextBitmap;
import org.egret.runtime.component.video.VideoHelper;
import org.egret.runtime.component.websocket.JniShell;
import org.egret.runtime.core.JNIShell;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Recording shadows of the engine's natives: each call the Java side makes is kept as a line of
 * text, and the last text bitmap as a copy of the region it was given.
 */
public class Engine {
    /**
     * Synchronized because shadows are called from background threads as well as the test thread;
     * iterating still needs the list's own lock.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds only the latest bitmap; each setBitmapData call replaces it.
     */
    public static Bitmap bitmap;
    /** While set, a text message to the engine is held in the engine until it counts down. */
    public static volatile CountDownLatch holdMessages;

    /**
     * Joins the parts with single spaces and prints int and float arrays element by element; e.g.
     * record("move", new int[]{3, 4}, new float[]{11f, 31f}) gives "move [3, 4] [11.0, 31.0]".
     */
    private static void record(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(line.length() == 0 ? "" : " ");
            line.append(part instanceof int[] ? Arrays.toString((int[]) part)
                    : part instanceof float[] ? Arrays.toString((float[]) part) : String.valueOf(part));
        }
        calls.add(line.toString());
    }

    @Implements(JNIShell.class)
    public static class ShadowJNIShell {
        @Implementation
        protected static void onTouchBegin(int touchID, float x, float y, double pressure) {
            // Pressure is left out of begin, move and end lines so tests compare only ids and
            // positions; only cancel records it.
            record("begin", touchID, x, y);
        }

        @Implementation
        protected static void onTouchMove(int[] touchID, float[] x, float[] y) {
            record("move", touchID, x, y);
        }

        @Implementation
        protected static void onTouchEnd(int touchID, float x, float y, double pressure) {
            record("end", touchID, x, y);
        }

        @Implementation
        protected static void onTouchCancel(int[] touchID, float[] x, float[] y, double pressure) {
            record("cancel", touchID, x, y, pressure);
        }

        @Implementation
        protected static void setOption(String key, String value) {
            // NativePlayerTest expects the launcher's options to yield exactly one line here, for
            // the entry URL.
            record("option", key, value);
        }
    }

    @Implements(InputBoxOperation.class)
    public static class ShadowInputBoxOperation {
        @Implementation
        protected static void nativeExitEditting() {
            record("exitEditing");
        }

        @Implementation
        protected static void nativeUpdateText(String text) {
            record("text", text);
        }
    }

    @Implements(TextBitmap.class)
    public static class ShadowTextBitmap {
        @Implementation
        protected static void setBitmapData(int width, int height, Bitmap data) {
            record("bitmap", width, height);
            // Copies the top-left width by height region, so what the test reads does not depend
            // on the original bitmap afterwards.
            bitmap = Bitmap.createBitmap(data, 0, 0, width, height);
        }
    }

    @Implements(ExternalInterface.class)
    public static class ShadowExternalInterface {
        @Implementation
        protected static void nativeCallJSInterface(String functionName, String value) {
            record("js", functionName, value);
        }
    }

    @Implements(VideoHelper.class)
    public static class ShadowVideoHelper {
        /**
         * Times arrive here as floats, so lines show them with a decimal point, e.g. 5000.0.
         */
        @Implementation
        protected static void onCanPlay(int id, float currentTime, float duration) {
            record("canPlay", id, currentTime, duration);
        }

        @Implementation
        protected static void onEnded(int id) {
            record("ended", id);
        }

        @Implementation
        protected static void onError(int id) {
            record("error", id);
        }
    }

    /**
     * A class other than JNIShell above; it carries the websocket callbacks, each recorded with
     * its long handle as given.
     */
    @Implements(JniShell.class)
    public static class ShadowJniShell {
        @Implementation
        protected static void websocket_onopen(long nativeObj) {
            record("open", nativeObj);
        }

        @Implementation
        protected static void websocket_onclose(long nativeObj, int reason, String desc) {
            // The description is not recorded, only the handle and reason code.
            record("close", nativeObj, reason);
        }

        @Implementation
        protected static void websocket_ontextmessage(long nativeObj, String text) throws InterruptedException {
            record("message", nativeObj, text);
            // The message is recorded first, then the delivering thread waits on the latch, so a
            // test can see it arrive and still hold back what follows.
            if (holdMessages != null) {
                holdMessages.await();
            }
        }

        @Implementation
        protected static void websocket_onbinarymessage(long nativeObj, byte[] data) {
            // Bytes are recorded as a list of signed values, e.g. [1, -1].
            record("binary", nativeObj, Arrays.toString(data));
        }
    }
}
