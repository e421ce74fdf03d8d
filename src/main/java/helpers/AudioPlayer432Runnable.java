package helpers;

import android.os.Handler;
import android.os.Looper;

import com.brilatra.soundtouchandroid.OnProgressChangedListener;
import com.pelvinix.inthesun.Main;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes an MP3 file on the thread that runs it, shifts its pitch by a number of semitones while
 * keeping its length, and hands the result as 16-bit little-endian PCM to the output of the
 * subclass. The loop keeps to real time by the wall clock, since the output is not relied on to
 * block. Progress, the track end and errors are posted to the listener on the main thread.
 */
public abstract class AudioPlayer432Runnable implements Runnable {
    /**
     * True while no song's loop runs. Only the newest player's loop changes it, so an old player
     * that ends after a new one has started does not mark the new one as stopped.
     */
    public static volatile boolean stopped = true;
    /**
     * The player constructed last. Any older loop ends at its next step.
     */
    private static volatile AudioPlayer432Runnable newest;

    /**
     * How far, in nanoseconds, the written audio may run ahead of the wall clock.
     */
    private static final long LEAD = 200000000L;
    /**
     * Microseconds of audio between two progress reports.
     */
    private static final long REPORT_INTERVAL = 200000L;

    private final OnProgressChangedListener listener;
    private final int id;
    private final String fileName;
    private final String songName;
    private final int songIndex;
    private final double tempo;
    private volatile float pitchSemi;

    /**
     * Guarded by this: start and pause run on other threads, and the loop waits on it.
     */
    private boolean paused = true;
    private volatile boolean stopRequested = false;
    private volatile boolean initialized = false;
    /**
     * -1 means no seek is pending.
     */
    private volatile long seekRequest = -1;
    private volatile long duration = 0;
    private volatile long playedDuration = 0;

    // Used only by the thread that runs the loop
    private Handler handler;
    /**
     * Reopened by seek. header is the next frame to decode and is null at the end of the file.
     */
    private Bitstream bitstream;
    private Header header;
    private int sampleRate;
    /**
     * Samples per channel in one frame, taken from the first frame and used for all.
     */
    private int frameLength;

    /**
     * The player starts paused; start() may be called before run() has opened the file. A tempo of
     * 1 keeps the speed of the file and pitchSemi 0 keeps its pitch.
     */
    public AudioPlayer432Runnable(OnProgressChangedListener listener, int id, String fileName,
                                  String songName, int songIndex, float tempo, float pitchSemi) {
        this.listener = listener;
        this.id = id;
        this.fileName = fileName;
        this.songName = songName;
        this.songIndex = songIndex;
        this.tempo = tempo;
        this.pitchSemi = pitchSemi;
        // Set under the class lock, so run and its finally test newest consistently when they
        // change stopped.
        synchronized (AudioPlayer432Runnable.class) {
            newest = this;
        }
    }

    /**
     * Opens the output for the format of the file; called once, before any other output call.
     */
    protected abstract void openOutput(int sampleRate, int channels);

    /**
     * Writes length bytes of 16-bit little-endian PCM.
     */
    protected abstract void writeOutput(byte[] pcm, int length);

    protected abstract void playOutput();

    protected abstract void pauseOutput();

    /**
     * Releases the output; later output calls must do nothing.
     */
    protected abstract void closeOutput();

    @Override
    public void run() {

        // Posts go to the main looper, whatever thread runs the loop.
        handler = new Handler(Looper.getMainLooper());
        synchronized (AudioPlayer432Runnable.class) {
            if (newest == this) {
                stopped = false;
            }
        }
        // Set only when the file played to its end without a stop.
        boolean ended = false;
        try {
            bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(fileName)));
            header = bitstream.readFrame();
            if (header == null) {
                throw new IOException("No MP3 frame in " + fileName);
            }
            sampleRate = header.frequency();
            int channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
            // E.g. 26.122 ms per frame at 44100 Hz gives 1152 samples.
            frameLength = Math.round(header.ms_per_frame() * sampleRate / 1000);
            // Skipping every frame counts the samples of the whole file
            duration = seek(Long.MAX_VALUE) * 1000000L / sampleRate;
            // Rewinds to the start. No frame ends at or before 0, so nothing is skipped.
            long start = seek(0);

            Decoder decoder = new Decoder();
            PitchShifter shifter = new PitchShifter(sampleRate, channels);
            float[] input = new float[frameLength * channels];
            byte[] pcm = new byte[0];
            // Samples decoded and written since the last seek
            long decoded = 0;
            long written = 0;
            long nextReport = 0;
            long clock = System.nanoTime();

            // Under the lock, so a start() called before the output existed is not lost: it
            // cleared paused, and play is called here.
            synchronized (this) {
                openOutput(sampleRate, channels);
                initialized = true;
                if (!paused) {
                    playOutput();
                }
            }
            // The cast requires the listener to be the Main activity.
            post(new Runnable() {
                @Override
                public void run() {
                    ((Main) listener).continuePlayerUI(songName, songIndex);
                }
            });

            // newest is read on every step, so constructing another player ends this loop.
            while (!stopRequested && newest == this) {
                synchronized (this) {
                    if (paused) {
                        while (paused && !stopRequested) {
                            wait();
                        }
                        // Paused time is not counted, or the loop would write without pacing to
                        // catch up.
                        clock = System.nanoTime();
                    }
                }
                if (stopRequested) {
                    break;
                }
                long target = seekRequest;
                if (target >= 0) {
                    seekRequest = -1;
                    start = seek(target);
                    // A new decoder and shifter drop the state of the old position. The counters
                    // restart because start now holds the skipped samples.
                    decoder = new Decoder();
                    shifter = new PitchShifter(sampleRate, channels);
                    decoded = 0;
                    written = 0;
                    nextReport = 0;
                    clock = System.nanoTime();
                }
                // At the end of the file, stop once the output covers the decoded input at this
                // tempo, e.g. 441000 decoded samples at tempo 2 need 220500 written.
                if (header == null && written >= (long) (decoded / tempo)) {
                    // Wait for the audio still ahead of the wall clock before the track is released
                    sleepUntil(clock);
                    // A stop during the final wait is not a track end.
                    ended = !stopRequested;
                    break;
                }

                int frames = frameLength;
                if (header != null) {
                    // Decodes the current frame, then reads the next header, which is null at the
                    // end.
                    SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                    bitstream.closeFrame();
                    header = bitstream.readFrame();
                    // A frame decoded right after a seek may give no samples, since the data it
                    // refers to in earlier frames was skipped; it counts as silence
                    short[] samples = output.getBuffer();
                    int length = output.getBufferLength();
                    // A short frame is padded with zeros, and samples beyond frameLength are
                    // dropped.
                    for (int i = 0; i < frames * channels; i++) {
                        input[i] = i < length ? samples[i] : 0;
                    }
                    decoded += frames;
                } else {
                    // Silence pushes out the samples still held by the shifter
                    Arrays.fill(input, 0, frames * channels, 0);
                }
                // Ratio 2^(semitones/12), so -1 semitone gives about 0.944. It is read on every
                // step, so setPitchSemi acts on the next frame.
                int count = shifter.process(input, frames, Math.pow(2, pitchSemi / 12.0), tempo);
                if (header == null) {
                    // Limits the flushed tail so the silence fed in at the end is not played past
                    // the expected length.
                    count = (int) Math.min(count, (long) (decoded / tempo) - written);
                }

                if (count > 0) {
                    if (pcm.length < count * channels * 2) {
                        pcm = new byte[count * channels * 2];
                    }
                    for (int i = 0; i < count * channels; i++) {
                        // Clamped to the 16-bit range and written low byte first.
                        int value = Math.max(-32768, Math.min(32767, Math.round(shifter.output[i])));
                        pcm[2 * i] = (byte) value;
                        pcm[2 * i + 1] = (byte) (value >> 8);
                    }
                    writeOutput(pcm, count * channels * 2);
                    written += count;
                }

                // Counts input samples: written output times tempo, plus those skipped by the last
                // seek. E.g. start 44100 with 88200 written at tempo 1 and 44100 Hz gives 3000000
                // µs.
                final long position = (start + (long) (written * tempo)) * 1000000L / sampleRate;
                playedDuration = position;
                // At most one report per 200 ms of audio. nextReport of 0 after a seek makes the
                // first step report.
                if (position >= nextReport) {
                    nextReport = position + REPORT_INTERVAL;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Capped at 1 for when the position passes the duration counted from
                            // the headers.
                            listener.onProgressChanged(id, Math.min(1.0, (double) position / duration), position);
                        }
                    });
                }
                // clock marks when the written audio ends. Sleeping until 200 ms before it keeps
                // the output at most that far ahead. E.g. 1152 samples at 44100 Hz advance it
                // about 26.1 ms.
                clock += count * 1000000000L / sampleRate;
                sleepUntil(clock - LEAD);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onExceptionThrown(e.toString());
                }
            });
        } finally {
            try {
                if (bitstream != null) {
                    bitstream.close();
                }
            } catch (Exception e) {
            }
            // Under the lock, so pause or start on another thread does not touch the track while
            // it is released.
            synchronized (this) {
                closeOutput();
            }
            synchronized (AudioPlayer432Runnable.class) {
                if (newest == this) {
                    stopped = true;
                }
            }
        }
        // Posted after the output is released.
        if (ended) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onTrackEnd(id);
                }
            });
        }
    }

    /**
     * Reopens the file and skips the frames that end at or before position, in microseconds.
     * Returns the number of samples per channel skipped.
     */
    private long seek(long position) throws Exception {

        // The stream reads forward only, so every seek starts again from the first frame.
        bitstream.close();
        bitstream = new Bitstream(new BufferedInputStream(new FileInputStream(fileName)));
        header = bitstream.readFrame();
        long skipped = 0;
        // A frame is skipped only if it ends at or before position. E.g. with 1152-sample frames
        // at 44100 Hz, 30000 µs skips one frame, which ends at 26122 µs. Long.MAX_VALUE skips all.
        while (header != null && (skipped + frameLength) * 1000000L / sampleRate <= position) {
            bitstream.closeFrame();
            skipped += frameLength;
            header = bitstream.readFrame();
        }
        return skipped;
    }

    private void sleepUntil(long nanoTime) throws InterruptedException {

        long wait = nanoTime - System.nanoTime();
        if (wait > 0) {
            // Milliseconds, plus the nanoseconds below one millisecond.
            Thread.sleep(wait / 1000000, (int) (wait % 1000000));
        }
    }

    /**
     * Runs the runnable on the main thread, unless by then the player has been stopped or a newer
     * one made.
     */
    private void post(final Runnable runnable) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, since a stop or a newer player may come after
                // the post.
                if (!stopRequested && newest == AudioPlayer432Runnable.this) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * True once the file is opened and the output made.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Synchronized because paused is not volatile.
     */
    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void pause() {
        paused = true;
        // Before the output exists this only sets the flag, and the loop applies it when opening.
        pauseOutput();
    }

    /**
     * Starts or resumes the output.
     */
    public synchronized void start() {
        paused = false;
        playOutput();
        // Wakes the loop if it waits while paused.
        notifyAll();
    }

    /**
     * Ends the loop for good; the loop's thread then releases the output.
     */
    public synchronized void stop() {
        stopRequested = true;
        notifyAll();
    }

    /**
     * Total length of the file in microseconds, from its frame headers; 0 until the file is read.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Play position in microseconds.
     */
    public long getPlayedDuration() {
        return playedDuration;
    }

    /**
     * Moves playback to the frame holding position, in microseconds. A paused player moves when
     * it resumes.
     */
    public void seekTo(long position) {
        seekRequest = position;
    }

    /**
     * Changes the pitch shift of the playing song, in semitones.
     */
    public void setPitchSemi(float pitchSemi) {
        this.pitchSemi = pitchSemi;
    }

    /**
     * Shifts the pitch of interleaved frames by a ratio while keeping their length: linear
     * resampling by the ratio, then a WSOLA time stretch that overlap-adds segments, each placed
     * where it best correlates with the end of the previous one, to restore the length.
     */
    private static class PitchShifter {
        private final int channels;
        /**
         * In frames: sequence 80 ms, seekWindow 20 ms, overlap 10 ms. At 44100 Hz these are 3528,
         * 882 and 441.
         */
        private final int sequence;
        private final int seekWindow;
        private final int overlap;
        /**
         * Last input frame of the previous call, for interpolating across calls.
         */
        private final float[] previous;
        /**
         * The overlap that follows the last segment, crossfaded into the next one.
         */
        private final float[] middle;
        private float[] stretch = new float[0];
        private int stretchFrames = 0;
        /**
         * Read position in the current input, in frames, carried between calls. skip carries the
         * fraction of a frame to drop.
         */
        private double position = 0;
        private double skip = 0;
        float[] output = new float[0];

        PitchShifter(int sampleRate, int channels) {
            this.channels = channels;
            sequence = sampleRate * 80 / 1000;
            seekWindow = sampleRate * 20 / 1000;
            overlap = sampleRate * 10 / 1000;
            previous = new float[channels];
            middle = new float[overlap * channels];
        }

        /**
         * Takes frames of input, multiplies their pitch by ratio and their speed by tempo, and
         * returns how many frames it placed in output. About 100 ms stay buffered.
         */
        int process(float[] input, int frames, double ratio, double tempo) {

            // Room for the roughly frames / ratio frames this call adds, plus two for rounding.
            stretch = ensure(stretch, (stretchFrames + (int) (frames / ratio) + 2) * channels);
            // Stops before the last frame, since interpolation needs the frame after i.
            while (position < frames - 1) {
                int i = (int) Math.floor(position);
                float fraction = (float) (position - i);
                for (int c = 0; c < channels; c++) {
                    // i is -1 when position lies between the previous call's last frame and this
                    // call's first.
                    float a = i < 0 ? previous[c] : input[i * channels + c];
                    float b = input[(i + 1) * channels + c];
                    stretch[stretchFrames * channels + c] = a + (b - a) * fraction;
                }
                stretchFrames++;
                position += ratio;
            }
            // Keeps the fractional position for the next call's frames.
            position -= frames;
            if (frames > 0) {
                System.arraycopy(input, (frames - 1) * channels, previous, 0, channels);
            }

            int count = 0;
            int hop = sequence - overlap;
            // A segment needs sequence frames beyond the farthest offset in the seek window.
            while (stretchFrames >= sequence + seekWindow) {
                int offset = bestOffset();
                output = ensure(output, (count + hop) * channels);
                int out = count * channels;
                int in = offset * channels;
                // Crossfades the held overlap into the new segment, with the weight rising per
                // frame from 0 to 1.
                for (int i = 0; i < overlap * channels; i++) {
                    float weight = (float) (i / channels) / overlap;
                    output[out + i] = middle[i] * (1 - weight) + stretch[in + i] * weight;
                }
                System.arraycopy(stretch, in + overlap * channels, output, out + overlap * channels,
                        (hop - overlap) * channels);
                // Keeps the overlap after this hop for the next crossfade.
                System.arraycopy(stretch, in + hop * channels, middle, 0, overlap * channels);
                count += hop;

                // Drops hop * tempo / ratio resampled frames per hop of output. E.g. a hop of 3087
                // at tempo 1 and ratio 2^(1/12) drops about 2914.
                skip += hop * tempo / ratio;
                int n = (int) skip;
                skip -= n;
                stretchFrames -= n;
                System.arraycopy(stretch, n * channels, stretch, 0, stretchFrames * channels);
            }
            return count;
        }

        /**
         * The offset within the seek window whose overlap best continues middle.
         */
        private int bestOffset() {

            int best = 0;
            double bestScore = -Double.MAX_VALUE;
            for (int offset = 0; offset < seekWindow; offset++) {
                double correlation = 0;
                // The tiny start value avoids dividing by zero on silence.
                double norm = 1e-9;
                int in = offset * channels;
                for (int i = 0; i < overlap * channels; i++) {
                    float x = stretch[in + i];
                    correlation += middle[i] * x;
                    norm += x * x;
                }
                // Normalized by the candidate's energy only, since middle is the same for every
                // offset.
                double score = correlation / Math.sqrt(norm);
                if (score > bestScore) {
                    bestScore = score;
                    best = offset;
                }
            }
            return best;
        }

        private static float[] ensure(float[] array, int length) {
            // Grows to twice the asked length, keeping the contents, so regrowth is rare.
            return array.length >= length ? array : Arrays.copyOf(array, length * 2);
        }
    }
}
