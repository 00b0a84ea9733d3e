/*
 * Runs the example launcher under Robolectric as a JUnit test and prints what it shows. It starts
 * LauncherActivity, lets simulated frames pass so layout and the FPS board run, and prints the
 * player's view tree with sizes and texts plus the runtime versions. It then drives the activity
 * through pause, resume and destroy, printing each step. It asserts nothing; its output is the
 * result.
 */
package org.egret.runtime.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the example launcher: mvn -q test -Dtest=LauncherExample
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {

    @Test
    public void run() {
        // The FPS board asks for every frame. Robolectric otherwise runs each frame at once when
        // the main looper idles, so it would never be idle; paused, frames come as time passes.
        ShadowChoreographer.setPaused(true);
        // setup takes the activity through create, start and resume, so onCreate has built the
        // player by the next line.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        // Lets 1.6 s of frames pass, one at a time: the views are laid out and the board counts.
        for (int frame = 0; frame < 100; frame++) {
            // idleFor moves the simulated clock forward and runs what falls due in that time,
            // including the next posted frame callback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        System.out.println("Content of " + activity.getClass().getSimpleName() + ":");
        print((View) activity.nativePlayer.getFrameLayout(), "  ");
        System.out.println("Runtime versions: " + Arrays.toString(activity.nativePlayer.getRuntimeVersions()));

        controller.pause();
        System.out.println("Paused");
        controller.resume();
        System.out.println("Resumed");
        // The activity is resumed at this point, so it must pass pause and stop before destroy;
        // onDestroy then marks the game as exiting.
        controller.pause().stop().destroy();
        System.out.println("Destroyed");
    }

    /**
     * Prints the view tree depth first, one line per view with its class, laid-out width by height
     * and, for a TextView such as the FPS board, its text in quotes. Each level adds two spaces of
     * indent.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
