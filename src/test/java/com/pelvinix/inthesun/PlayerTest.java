/*
 * Drives the player panel of Main through clicks and checks the shared state that results:
 * Main.player432, Constants.currentSongIndex, Constants.isPlaying and Constants.randomNumbers.
 * Each song change is awaited through play, which needs a new player instance, so a check never
 * passes on the state left from before the click. Pitch is measured from the raw PCM that
 * Robolectric's audio track shadow hands to a listener and that is collected in pcm.
 */
package com.pelvinix.inthesun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import helpers.AudioPlayer432;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import objects.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

/** The player panel: 432/440 Hz, play/pause, next/previous/shuffle/repeat, progress and icons. */
public class PlayerTest extends AppTest {

    /**
     * Every byte written to any audio track since the listener was added, appended in order; hz
     * only reads bytes written after it is called.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

    /** Song 1 plays at 432 Hz whatever the label; other songs follow it, live and on the next. */
    @Test
    public void bypassLabelSwitchesThePitchLiveExceptOnSong1() {
        // Registered before playback starts, so no written audio is missed.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.write(data, 0, data.length));
        startPlaying();
        view(R.id.bypass).performClick();
        assertPitch("432hz");
        play(R.id.btnNext, 1);
        assertPitch("440hz");
        view(R.id.bypass).performClick();
        assertPitch("432hz");
        // Index 2 keeps the 432 Hz chosen on index 1, in both the label and the sound.
        play(R.id.btnNext, 2);
        assertPitch("432hz");
        view(R.id.bypass).performClick();
        assertPitch("440hz");
    }

    @Test
    public void progressFollowsTheSongDragSeeksAndPlayPauses() throws Exception {
        startPlaying();
        SeekBar bar = view(R.id.songProgressBar);
        // The bar has reached 10 and the clock has moved; the total of 0:10 shows that the test
        // song lasts ten seconds.
        waitFor(() -> bar.getProgress() >= 10 && !text(R.id.songCurrentDurationLabel).equals("0:00"));
        assertEquals("0:10", text(R.id.songTotalDurationLabel));
        AudioPlayer432 player = Main.player432;
        drag(0);
        // Seeking keeps the same player instance and rewinds it: played duration below 500000, bar
        // under 5 and the clock back at 0:00.
        waitFor(() -> Main.player432 == player && player.getPlayedDuration() < 500000 && bar.getProgress() < 5
                && text(R.id.songCurrentDurationLabel).equals("0:00"));

        view(R.id.btnPlay).performClick();
        assertTrue(Main.player432.isPaused());
        assertEquals(R.drawable.btn_play, shownImage(R.id.btnPlay));
        // While paused, the played duration must not move: it is read after 200 ms, then read
        // again after 300 ms more and an idle.
        Thread.sleep(200);
        long at = Main.player432.getPlayedDuration();
        Thread.sleep(300);
        idle();
        assertEquals(at, Main.player432.getPlayedDuration());
        view(R.id.btnPlay).performClick();
        assertFalse(Main.player432.isPaused());
        assertEquals(R.drawable.btn_pause, shownImage(R.id.btnPlay));
        waitFor(() -> Main.player432.getPlayedDuration() > at);
    }

    /** Previous and Next stop at the ends unless repeat is on; a track end plays the next song. */
    @Test
    public void nextPreviousRepeatTrackEndAndShuffle() {
        startPlaying();
        AudioPlayer432 first = Main.player432;
        view(R.id.btnPrevious).performClick();
        idle();
        assertSame(first, Main.player432);
        play(R.id.btnNext, 1);
        view(R.id.btnRepeat).performClick();
        // With repeat on, Previous goes from index 1 to 0 and then wraps from 0 to the last song,
        // index 9.
        play(R.id.btnPrevious, 0);
        play(R.id.btnPrevious, 9);
        assertEquals("Song 10", text(R.id.songName));
        view(R.id.btnRepeat).performClick();
        AudioPlayer432 last = Main.player432;
        // Repeat is off again, so Next on the last song keeps the same player.
        view(R.id.btnNext).performClick();
        idle();
        assertSame(last, Main.player432);
        view(R.id.btnRepeat).performClick();
        play(R.id.btnNext, 0);
        // 95 on the bar puts the ten-second song near its end; with repeat still on, the track end
        // moves on to index 1 rather than restarting index 0.
        drag(95);
        waitFor(() -> Constants.currentSongIndex == 1);

        view(R.id.btnShuffle).performClick();
        // Copied because the loop below drains Constants.randomNumbers; all ten indices must
        // differ.
        List<Integer> round = new ArrayList<>(Constants.randomNumbers);
        assertEquals(10, new HashSet<>(round).size());
        for (int song : round) {
            // Next plays the queued songs in the order they were drawn.
            play(R.id.btnNext, song);
        }
        assertTrue(Constants.randomNumbers.isEmpty());
    }

    @Test
    public void songIconPlaysThatSongOrTogglesTheCurrentOne() {
        startPlaying();
        play(R.id.Icon_4, 4);
        assertEquals("Song 5", text(R.id.songName));
        // Clicking the icon of the song already playing pauses it, and a second click resumes it,
        // with no song change.
        view(R.id.Icon_4).performClick();
        assertTrue(Main.player432.isPaused());
        view(R.id.Icon_4).performClick();
        assertFalse(Main.player432.isPaused());
    }

    /** Clicks the button and waits until the given song plays in a new player. */
    private void play(int button, int song) {
        // Kept so the wait ends only once the click has made a new player, even when the wanted
        // index is already current.
        AudioPlayer432 old = Main.player432;
        view(button).performClick();
        waitFor(() -> Main.player432 != old && Constants.currentSongIndex == song && Constants.isPlaying);
    }

    /** Moves the progress bar as a user's drag does. */
    private void drag(int percent) {
        SeekBar bar = view(R.id.songProgressBar);
        // Calls the bar's listener directly with fromUser true, as a drag does; setting the
        // progress in code would pass false.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, percent, true);
    }

    /** The label shows the pitch, and the song written to the audio track has it. */
    private void assertPitch(String label) {
        assertEquals(label, text(R.id.bypass));
        // The third argument is the allowed difference in hertz.
        assertEquals(label.equals("432hz") ? 432 : 440, hz(), 3);
    }

    /** Frequency of the left channel over 0.5 s of audio written from 0.15 s on. */
    private int hz() {
        // Four bytes per frame, so this skips 6615 frames past the current end; since 22050 frames
        // make 0.5 s, a second is 44100 frames and 6615 of them make 0.15 s.
        int from = pcm.size() + 4 * 6615;
        int to = from + 4 * 22050;
        waitFor(() -> pcm.size() >= to);
        byte[] b = pcm.toByteArray();
        int crossings = 0;
        // Each step compares the sign of the high byte of this frame's little-endian 16-bit left
        // sample (i + 1) with that of the previous frame (i - 3). A tone of f Hz changes sign 2f
        // times a second, so 0.5 s gives about f crossings, for example 432 for 432 Hz.
        for (int i = from + 4; i < to; i += 4) {
            crossings += (b[i + 1] < 0) != (b[i - 3] < 0) ? 1 : 0;
        }
        return crossings;
    }

    private int shownImage(int id) {
        // Resource id that the button's current drawable was created from, as recorded by its
        // shadow.
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
