/*
 * Drives the phone's call state and the audio focus through Robolectric's shadows, checking that
 * the playing song pauses and resumes with them. Each test starts from startPlaying, so the first
 * song is already playing. The last test destroys Main, then puts a new player in Main.player432
 * to see whether any call listener still reaches it.
 */
package com.pelvinix.inthesun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import helpers.AudioPlayer432;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Calls: a ringing or active call pauses the playing song and its end resumes it. */
public class CallTest extends AppTest {

    @Test
    public void callPausesThePlayingSongAndItsEndResumesIt() {
        startPlaying();
        ShadowTelephonyManager phone = phone();
        // The shadow hands each state to the registered listener straight away, so the pause is
        // checked without an idle step.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(Main.player432.isPaused());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(Main.player432.isPaused());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(Main.player432.isPaused());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(Main.player432.isPaused());

        // A song the user paused stays paused after the call ends: the end of a call only undoes a
        // pause that the call made.
        view(R.id.btnPlay).performClick();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(Main.player432.isPaused());
    }

    /** Another app taking the audio focus pauses the song, and its return resumes it. */
    @Test
    public void lostAudioFocusPausesTheSongAndItsReturnResumesIt() {
        startPlaying();
        // The listener comes from the app's last focus request, so the app must have asked for
        // audio focus when the song started.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) main
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(Main.player432.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(Main.player432.isPaused());
    }

    /** Once Main is destroyed, a call no longer reaches the player. */
    @Test
    public void destroyedMainStopsListeningForCalls() {
        startPlaying();
        ShadowTelephonyManager phone = phone();
        controller.pause().stop().destroy();
        // A player Main never registered; if Main's call listener were still active, the ringing
        // below would pause it.
        Main.player432 = new AudioPlayer432(main, 0, "none", "none", 0, 1, 0);
        Main.player432.start();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(Main.player432.isPaused());
    }

    private ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
    }
}
