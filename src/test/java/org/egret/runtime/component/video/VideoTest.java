/*
 * Drives VideoHelper's static calls against a real LauncherActivity, with ShadowMediaPlayer in
 * place of the player, and checks the view tree, the player state and the strings logged to
 * Engine.calls. One test walks a video from load through seek, volume and play to its end, then a
 * failed load and a destroy. Nothing happens until idleFor advances the main looper.
 */
package org.egret.runtime.component.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;

import org.egret.runtime.Engine;
import org.egret.runtime.example.LauncherActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Engine.ShadowVideoHelper.class)
public class VideoTest {

    /**
     * Frame by frame: each layout pass that a frame runs lets the main looper's messages through.
     */
    private static void idleFor(long milliseconds) {
        // Steps of 16 ms, so idleFor(100) runs 7 steps and advances 112 ms.
        for (long time = 0; time < milliseconds; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void playsAVideoForTheEngine() {
        // While it is paused, frames run only as idleFor moves the looper clock.
        ShadowChoreographer.setPaused(true);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        ViewGroup frame = (ViewGroup) controller.get().nativePlayer.getFrameLayout();
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The one-element array lets the lambda hand out the shadow of the player that VideoHelper
        // creates.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        // Duration 2500 ms with no preparation delay; missing.mp4 is never registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/intro.mp4"), new ShadowMediaPlayer.MediaInfo(2500, 0));
        // Cleared after setup, so the exact list below holds only this test's calls.
        Engine.calls.clear();

        VideoHelper.createVideoView(1);
        VideoHelper.loadVideo(1, "/sdcard/intro.mp4");
        idleFor(100);
        View view = frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(view instanceof VideoView);
        // The 2500 ms duration shows here as 2.5 seconds.
        assertEquals(Arrays.asList("canPlay 1 0.0 2.5"), Engine.calls);

        VideoHelper.setCurrentTime(1, 1.5f);
        VideoHelper.setVolume(1, 0.5f);
        idleFor(100);
        assertEquals(1500, player[0].getCurrentPositionRaw());
        assertEquals(0.5f, player[0].getLeftVolume(), 0);
        VideoHelper.playVideo(1);
        idleFor(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // From 1500 ms, 1000 ms remain; 63 steps advance 1008 ms.
        idleFor(1000);
        assertTrue(Engine.calls.contains("ended 1"));

        VideoHelper.createVideoView(2);
        VideoHelper.loadVideo(2, "/sdcard/missing.mp4");
        VideoHelper.destroyVideoView(1);
        idleFor(100);
        assertTrue(Engine.calls.contains("error 2"));
        assertNull(view.getParent());
        controller.pause().stop().destroy();
    }
}
