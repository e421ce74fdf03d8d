/*
 * Checks the foreground service's notification, the lock-screen client, media and headset keys,
 * and the exit path, all against the shared player statics. Robolectric only records the intents
 * sent to services, so press catches the intent each notification click sends and starts the
 * service with it by hand. Private fields of RemoteViews, RemoteControlClient and
 * MusicManagerHelper are read reflectively, so these tests depend on those field names.
 */
package com.pelvinix.inthesun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import helpers.AudioPlayer432Runnable;
import helpers.MusicManagerHelper;

import java.util.List;

import lockscreen.RemoteControlClientCompat;

import objects.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

import viewHelpers.ForegroundService;

/**
 * The foreground notification, the lock screen, the media buttons and the exit.
 */
public class NotificationTest extends AppTest {

    /**
     * Built only by the first test; press uses it, so press is only valid once the service exists.
     */
    private ServiceController<ForegroundService> service;

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveThePlayer() {
        startPlaying();
        // Takes the intent the app sent when playback began and creates and starts the service
        // with it as start id 1.
        service = Robolectric.buildService(ForegroundService.class, nextService()).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
        View big = notification.bigContentView.apply(main, new FrameLayout(main));
        View small = notification.contentView.apply(main, new FrameLayout(main));
        assertEquals("Song 1", text(big, R.id.songName));
        assertEquals("Song 1", text(small, R.id.song_name_small));
        assertEquals("432hz", text(big, R.id.bypassNote));
        // Sums the actions on both layouts; after starts 2 and 3 the sum must be unchanged, so
        // rebuilding the notification does not pile up actions.
        int actions = actions(notification);
        service.startCommand(0, 2).startCommand(0, 3);
        assertEquals(actions, actions(shadowOf(service.get()).getLastForegroundNotification()));

        // Song changes complete asynchronously and are waited for; the pause and the shuffle and
        // repeat toggles are checked straight after each press.
        press(big, R.id.btnNext);
        waitFor(() -> Constants.currentSongIndex == 1);
        press(small, R.id.btn_previous_small);
        waitFor(() -> Constants.currentSongIndex == 0);
        press(big, R.id.btnPlay);
        assertTrue(Main.player432.isPaused());
        press(big, R.id.btnShuffle);
        press(big, R.id.btnRepeat);
        assertTrue(Constants.isShuffle && Constants.isRepeat);
        // The cover tap is checked only for not throwing.
        press(small, R.id.albumCover);

        // The clear button takes the service out of the foreground and has it stop itself.
        press(big, R.id.clearNotification);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void lockScreenGetsTheSongAndItsState() throws Exception {
        startPlaying();
        // The platform client is reached through the compat wrapper that MusicManagerHelper keeps
        // in a private static.
        RemoteControlClient client = ((RemoteControlClientCompat) getStatic(MusicManagerHelper.class,
                "mRemoteControlClientCompat")).getActualRemoteControlClient();
        Bundle metadata = (Bundle) field(client, "mMetadata");
        // The lock-screen title joins the song's number and name, "1 Song 1" for the first song.
        assertEquals("1 Song 1", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
        assertEquals("The Artist", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_ARTIST)));
        assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, field(client, "mPlaybackState"));

        view(R.id.btnPlay).performClick();
        // Pausing from the screen's own button also moves the lock-screen state from playing to
        // paused.
        assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, field(client, "mPlaybackState"));

        // a new start after the destroy registers its lock-screen client again
        controller.pause().stop().destroy();
        startMain();
        view(R.id.btnNext).performClick();
        waitFor(() -> Constants.currentSongIndex == 1 && Constants.isPlaying);
        client = ((RemoteControlClientCompat) getStatic(MusicManagerHelper.class,
                "mRemoteControlClientCompat")).getActualRemoteControlClient();
        // A non-null session on the new client is taken as proof that the new start registered it.
        assertNotNull(field(client, "mSession"));
    }

    @Test
    public void mediaAndHeadsetButtonsDriveThePlayer() {
        startPlaying();
        // Each key arrives as a key-up media-button broadcast; play/pause acts at once, while next
        // and previous change song asynchronously and are waited for.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(Main.player432.isPaused());
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitFor(() -> Constants.currentSongIndex == 1 && !Main.player432.isPaused());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitFor(() -> Constants.currentSongIndex == 0);
        // a double press of the headset button skips to the next song
        mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        // The second press follows straight after the first; after both, song 2 must be playing,
        // not paused by the first press.
        mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        waitFor(() -> Constants.currentSongIndex == 1 && !Main.player432.isPaused());
    }

    @Test
    public void closeIconFinishesMainAndDestroyReleasesEverything() {
        startPlaying();
        // Takes the intent sent when playback began, so the next service intent read after destroy
        // is the one destroy sends.
        nextService();
        view(R.id.close_appum).performClick();
        // The click only has to start finishing Main; what is released is checked after the
        // controller destroys it.
        assertTrue(main.isFinishing());

        controller.pause().stop().destroy();
        waitFor(() -> AudioPlayer432Runnable.stopped);
        assertEquals(Constants.ACTION.STOPFOREGROUND_ACTION, nextService().getAction());
        // The stop-foreground action goes to the service, and the latest wake lock must no longer
        // be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The next intent that the app sent to a service, once it has sent one. */
    private static Intent nextService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peek waits without removing, so the get that follows returns the same intent.
        waitFor(() -> app.peekNextStartedService() != null);
        return app.getNextStartedService();
    }

    /** Clicks a notification button and hands the intent it sends to the service. */
    private void press(View notificationView, int id) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The loop body is empty because each call already removes one queued intent; it stops
        // once none is left.
        while (app.getNextStartedService() != null) {
            // drops the intents sent before the click
        }
        notificationView.findViewById(id).performClick();
        // Hands the click's intent to the running service, as the system would, then runs the
        // looper once.
        service.withIntent(nextService()).startCommand(0, 2);
        idle();
    }

    private void mediaKey(int keyCode) {
        long now = SystemClock.uptimeMillis();
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        main.sendBroadcast(intent);
        idle();
    }

    /** The actions that the notification's two layouts carry. */
    private static int actions(Notification notification) {
        try {
            // mActions is the private list of changes each RemoteViews replays when applied; only
            // the sum over both layouts is compared.
            return ((List<?>) field(notification.contentView, "mActions")).size()
                    + ((List<?>) field(notification.bigContentView, "mActions")).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField only finds fields declared on the object's own class, not inherited
        // ones.
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
