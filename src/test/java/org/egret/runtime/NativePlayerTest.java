/*
 * Tests the player end to end through the example LauncherActivity under Robolectric, with the
 * engine's natives replaced by Engine's recording shadows. Each test starts a fresh launcher with
 * the choreographer paused, acts on the player, the views it built or the engine-side static entry
 * points, and moves the main looper on in 16 ms steps so posted work runs. Results are checked
 * against view state and the lines in Engine.calls; afterwards the launcher is destroyed unless it
 * already was.
 */
package org.egret.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.inputBox.CustomEdittext;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.component.inputBox.InputBoxOperation;
import org.egret.runtime.core.AndroidNativePlayer;
import org.egret.runtime.core.GLView;
import org.egret.runtime.example.LauncherActivity;
import org.egret.runtime.launcherInterface.NativePlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowJNIShell.class, Engine.ShadowInputBoxOperation.class, Engine.ShadowExternalInterface.class})
public class NativePlayerTest {
    private ActivityController<LauncherActivity> controller;
    private NativePlayer player;
    // The player's frame layout: child 0 is the root layout, child 1 the FPS board.
    private ViewGroup frame;
    // The root layout, with the GL view at index 0 and the input box layer at index 1.
    private ViewGroup root;

    @Before
    public void startLauncher() {
        // Engine.calls is static, so lines from an earlier test would otherwise remain.
        Engine.calls.clear();
        // The FPS board asks for every frame; paused, Robolectric runs frames only as time passes.
        ShadowChoreographer.setPaused(true);
        // setup runs create, start and resume, so the option line from onCreate is recorded before
        // any test acts.
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        player = controller.get().nativePlayer;
        frame = (ViewGroup) player.getFrameLayout();
        root = (ViewGroup) frame.getChildAt(0);
    }

    @After
    public void closeLauncher() {
        // Skips teardown for an activity that is already destroyed.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * One frame: the layout pass that it runs lets the main looper's messages through.
     */
    private static void idle() {
        // Moves the simulated clock 16 ms and runs the main looper's tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    // Runs the call on a new thread and waits for it, so code that checks its thread or posts to
    // the UI thread sees a real background thread; the idle afterwards runs whatever it posted.
    private static void onEngineThread(Runnable call) throws InterruptedException {
        Thread engine = new Thread(call);
        engine.start();
        engine.join();
        idle();
    }

    private int networkReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(controller.get().getApplication()).getRegisteredReceivers()) {
            // Counts only receivers for connectivity changes, the kind NetworkStateListener
            // registers; other receivers are ignored.
            count += wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void startsWithTheLaunchersOptions() {
        // The frame layout is the activity's content view, set in LauncherActivity.onCreate.
        assertEquals(frame, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(root.getChildAt(0) instanceof GLView);
        assertTrue(root.getChildAt(1) instanceof CustomEdittextLayout);
        assertTrue(frame.getChildAt(1) instanceof FPSBoard);
        // Of the four launcher options, only the entry URL produces an option line; the others
        // produce none.
        assertEquals(Arrays.asList("option egret.entryUrl http://localhost/game/index.html"), Engine.calls);
        // getRuntimeVersions gives two entries here, and the second must equal the FPS board's
        // runtime version.
        assertArrayEquals(new String[] {"0.1.16", FPSBoard.getRuntimeVersion()}, player.getRuntimeVersions());
    }

    @Test
    public void cleanGameCacheDeletesOnlyTheGames() throws Exception {
        File cache = new File(controller.get().getFilesDir(), "egret");
        File game = new File(cache, "games/game1/index.js");
        File kept = new File(cache, "settings.json");
        // A game file under games and a settings file beside it; mkdirs and both createNewFile
        // calls must succeed, or the setup itself fails.
        assertTrue(game.getParentFile().mkdirs() && game.createNewFile() && kept.createNewFile());

        player.cleanGameCache();

        // The whole games folder goes, while files directly in the cache folder stay.
        assertFalse(new File(cache, "games").exists());
        assertTrue(kept.exists());
    }

    @Test
    public void interfacesRunBetweenLauncherAndEngine() throws Exception {
        final List<String> seen = new ArrayList<String>();
        // This name receives the name of each registered interface the engine calls, ahead of its
        // callback, which is why seen starts with echo; a name with no callback, like missing,
        // reaches neither.
        player.setRuntimeInterface("@interfaceCounter", value -> seen.add(value));
        // The suffix records whether the callback ran on the main looper.
        player.setRuntimeInterface("echo", value -> seen.add(value + (Looper.myLooper() == Looper.getMainLooper() ? " on ui" : " elsewhere")));

        onEngineThread(() -> {
            ExternalInterface.callNativeFunction("echo", "hi");
            ExternalInterface.callNativeFunction("missing", "x");
        });
        // The engine called from a background thread, yet the callback ran on the UI thread; the
        // idle in onEngineThread let that posted call run.
        assertEquals(Arrays.asList("echo", "hi on ui"), seen);

        player.callEgretInterface("onPause", "{}");
        // Once exiting is set, calls into the engine's JavaScript are dropped: onPause got
        // through, onResume does not.
        player.setGameExiting(true);
        player.callEgretInterface("onResume", "{}");
        assertTrue(Engine.calls.contains("js onPause {}"));
        assertFalse(Engine.calls.contains("js onResume {}"));
    }

    @Test
    public void exitingOrDestroyingTheActivityReleasesThePlayer() {
        final List<String> seen = new ArrayList<String>();
        player.setRuntimeInterface("@interfaceCounter", value -> seen.add(value));
        // One connectivity receiver is registered while the player runs.
        assertEquals(1, networkReceivers());

        // A size change posts the GL view's resize; exiting before it runs detaches the view.
        root.layout(0, 0, 321, 479);
        player.setGameExiting(true);
        idle();
        // Exiting clears the current player and unregisters its connectivity receiver, even with a
        // resize still pending.
        assertNull(AndroidNativePlayer.getCurrent());
        assertEquals(0, networkReceivers());

        // A plain Activity with empty options shows the player starts without the launcher's
        // activity or its options.
        ActivityController<Activity> plain = Robolectric.buildActivity(Activity.class).setup();
        new NativePlayer().initAndSetCurrent(plain.get(), new HashMap<String, String>());
        // The new player is current and has no sendToNative callback, and the counter belongs to
        // the old player, so nothing is seen.
        ExternalInterface.callNativeFunction("sendToNative", "x");
        assertTrue(seen.isEmpty());
        assertEquals(1, networkReceivers());

        // A plain Activity never calls setGameExiting, so destroying it alone must release the
        // player and its receiver.
        plain.pause().stop().destroy();
        assertNull(AndroidNativePlayer.getCurrent());
        assertEquals(0, networkReceivers());
    }

    // Builds a MotionEvent with one pointer per x, y pair; ids start at 3 so recorded ids differ
    // from pointer indexes, e.g. two pairs give ids 3 and 4 at indexes 0 and 1. Every pointer has
    // pressure 1.
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i + 3;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Times, meta and button state, device, edge flags, source and flags are zero; x and y
        // precision are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineAndEndAnEdit() {
        View glView = root.getChildAt(0);
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second pointer, id 4.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // An edit is open so the test can check that the first touch ends it.
        InputBoxOperation.enterEditing(boxConfig(0), 1, 1, 1, 0, false);

        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
        glView.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 11, 21));

        // subList skips the first line, the option recorded at start-up. The first touch reaches
        // the engine before the edit ends, and the cancel line carries the mean pressure of its
        // single pointer, 1.0.
        assertEquals(Arrays.asList("begin 3 10.0 20.0", "exitEditing", "begin 4 30.0 40.0",
                "move [3, 4] [11.0, 31.0] [21.0, 41.0]", "end 4 31.0 41.0", "cancel [3] [11.0] [21.0] 1.0"),
                Engine.calls.subList(1, Engine.calls.size()));
    }

    private static String boxConfig(int maxLength) {
        // Only maxLength varies. font_color 3355545 is 0x333399, which the box is expected to show
        // opaque as 0xFF333399.
        return "{\"inputType\":\"text\",\"returnType\":\"done\",\"maxLength\":" + maxLength
                + ",\"x\":10,\"y\":20,\"width\":100,\"height\":30,\"font_size\":12,\"font_color\":3355545,"
                + "\"textAlign\":\"center\",\"verticalAlign\":\"middle\"}";
    }

    @Test
    public void inputBoxEditsForTheEngine() {
        CustomEdittextLayout layer = (CustomEdittextLayout) root.getChildAt(1);
        CustomEdittext box = (CustomEdittext) layer.getChildAt(0);
        // Cleared so that only lines from this edit are compared at the end.
        Engine.calls.clear();

        // With 2 and 2 here, the assertions below expect position and font size doubled: x 10 and
        // y 20 become margins 20 and 40, and size 12 becomes 24.
        InputBoxOperation.enterEditing(boxConfig(0), 2, 2, 1, 0, false);
        idle();
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) layer.getLayoutParams();
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(Arrays.asList(20, 40), Arrays.asList(place.leftMargin, place.topMargin));
        assertEquals(24f, box.getTextSize(), 0);
        assertEquals(0xFF333399, box.getCurrentTextColor());
        // textAlign center with verticalAlign middle is expected to become Gravity.CENTER.
        assertEquals(Gravity.CENTER, box.getGravity());
        // Masks out the other IME flags, so only the no-extract flag is checked.
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI, box.getImeOptions() & EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // The user's change is reported as a single line, text ab; the later change made by
        // updateConfig is not reported back.
        box.append("ab");
        InputBoxOperation.updateConfig("{\"text\":\"from game\"}");
        idle();
        assertEquals("from game", box.getText().toString());

        InputBoxOperation.exitEditing();
        // The second exit comes while no edit is open and adds no second exitEditing line, as the
        // final assertion shows.
        InputBoxOperation.exitEditing();
        idle();
        assertEquals(View.INVISIBLE, layer.getVisibility());
        assertEquals(Arrays.asList("text ab", "exitEditing"), Engine.calls);
    }

    @Test
    public void aLimitCutsTheGamesTextAndALaterBoxWithoutOneDropsIt() {
        CustomEdittext box = (CustomEdittext) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        InputBoxOperation.enterEditing(boxConfig(5), 1, 1, 1, 0, false);
        idle();
        InputBoxOperation.updateConfig("{\"text\":\"abcdefgh\"}");
        idle();
        // A limit of 5 cuts the engine's 8 characters to abcde, with the cursor at the end of what
        // is kept.
        assertEquals("abcde", box.getText().toString());
        assertEquals(5, box.getSelectionEnd());
        InputBoxOperation.exitEditing();
        InputBoxOperation.enterEditing(boxConfig(0), 1, 1, 1, 0, false);
        idle();

        // The same view serves the new box; maxLength 0 must lift the earlier limit, so all 8
        // characters stay.
        box.setText("abcdefgh");
        assertEquals("abcdefgh", box.getText().toString());
    }

    @Test
    public void alertShowsTheEnginesMessage() throws Exception {
        final AndroidNativePlayer current = AndroidNativePlayer.getCurrent();
        // showAlert runs on a background thread; the dialog exists only after onEngineThread idles
        // the main looper.
        onEngineThread(() -> current.showAlert("Out of memory"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Out of memory", shadowOf(dialog).getMessage().toString());

        // Called on the test thread, cleanAlert closes the dialog at once, with no idle needed.
        current.cleanAlert();
        assertFalse(dialog.isShowing());
    }
}
