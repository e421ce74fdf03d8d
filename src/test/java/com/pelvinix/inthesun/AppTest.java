/*
 * Base of the Robolectric tests: before each test it sets the app's process-wide statics to the
 * values a fresh start expects, and after each test it stops any player left running. Subclasses
 * launch through startMain or startPlaying, then step the main looper with idle or waitFor.
 * Private state is read and written through reflection. controller and main are set by startMain,
 * so they are only valid after it.
 */
package com.pelvinix.inthesun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import helpers.AudioPlayer432Runnable;
import helpers.MusicManagerHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import objects.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Main as the launcher does, and puts back the static state that the app keeps for its
 * whole process, since Robolectric runs every test in one process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<Main> controller;
    protected Main main;

    @Before
    public void resetProcessState() throws Exception {
        Constants.currentSongIndex = 0;
        Constants.isPlaying = Constants.isShuffle = Constants.isRepeat = Constants.wasBypassed = false;
        // Bypass starts true while every other flag starts false; tests read these as the state of
        // a new launch.
        Constants.isBypass = true;
        Constants.controlButton = Constants.btnPlay = Constants.btnPrevious = Constants.btnNext = null;
        Constants.btnShuffle = Constants.btnRepeat = Constants.lyricsButton = null;
        Constants.closeAppum = null;
        Constants.songList = null;
        Constants.randomNumbers = null;
        Main.player432 = null;
        Main.mAnalytics = null;
        AudioPlayer432Runnable.stopped = true;
        // These private statics are cleared by name; a renamed field makes every test fail in
        // setup with NoSuchFieldException.
        for (String name : new String[]{"mContext", "mAudioManager", "mRemoteControlClientCompat",
                "mMediaButtonReceiverComponent", "mWakeLock", "mBlueTooth"}) {
            setStatic(MusicManagerHelper.class, name, null);
        }
        setStatic(viewHelpers.IntroLayout.class, "imageIndex", 0);
    }

    @After
    public void stopPlayer() {
        // Stops the player a test started, so its playback does not run on into the next test.
        if (Main.player432 != null) {
            Main.player432.stop();
        }
    }

    /** Main created, started, resumed and laid out, as on a launch. */
    protected Main startMain() {
        // setup runs create, start, postCreate, resume and visible in that order, as a launch
        // does.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** Starts Main and waits until the first song plays. */
    protected Main startPlaying() {
        startMain();
        // The checks run in order, so isInitialized is never called on a null player.
        waitFor(() -> Main.player432 != null && Main.player432.isInitialized() && Constants.isPlaying);
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The ten-second limit is wall-clock time, because the condition may wait on work done by
        // real background threads.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                // The 20 ms sleep gives other threads real time to run between looper steps.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition, a NullPointerException included, fails the test at
            // once instead of being retried.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** The resource that Glide has finished loading into the view, or 0. */
    protected static int glideShown(ImageView image) {
        try {
            // Glide keeps its request in the view's tag; an image with no request has a null tag,
            // and the lookup below then fails the test.
            Object request = image.getTag();
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            // The model field holds what was passed to load, here a resource id; it is read only
            // once the request is complete, else 0 is returned.
            return ((Request) request).isComplete() ? (Integer) model.get(request) : 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver only works for static fields; setAccessible lets private ones be set.
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
