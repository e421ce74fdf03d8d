package helpers;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.brilatra.soundtouchandroid.OnProgressChangedListener;

/**
 * Plays the PCM of AudioPlayer432Runnable through a streaming AudioTrack with the sample rate and
 * channels of the MP3 file. Start it with new Thread(player).start() followed by start().
 */
public class AudioPlayer432 extends AudioPlayer432Runnable {
    /**
     * Null before the file is opened and after the track is released.
     */
    private AudioTrack track;

    /**
     * See AudioPlayer432Runnable; pitchSemi is applied from the start of the song.
     */
    public AudioPlayer432(OnProgressChangedListener listener, int id, String fileName,
                          String songName, int songIndex, float tempo, float pitchSemi) {
        super(listener, id, fileName, songName, songIndex, tempo, pitchSemi);
    }

    /**
     * The buffer holds at least 250 ms, more than the 200 ms the loop may write ahead.
     */
    @Override
    protected void openOutput(int sampleRate, int channels) {

        // Only a single-channel file plays as mono; every other mode plays as stereo.
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // Size in bytes. sampleRate * channels / 2 bytes is 250 ms of 16-bit audio, e.g. 44100
        // bytes of the 176400 that 44100 Hz stereo takes per second.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT), sampleRate * channels / 2);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    @Override
    protected void writeOutput(byte[] pcm, int length) {
        track.write(pcm, 0, length);
    }

    @Override
    protected void playOutput() {
        // Null before openOutput and after closeOutput, and start or pause may be called then.
        if (track != null) {
            track.play();
        }
    }

    @Override
    protected void pauseOutput() {
        if (track != null) {
            track.pause();
        }
    }

    @Override
    protected void closeOutput() {
        if (track != null) {
            track.release();
            // Cleared so later play or pause calls do nothing, as closeOutput requires.
            track = null;
        }
    }
}
