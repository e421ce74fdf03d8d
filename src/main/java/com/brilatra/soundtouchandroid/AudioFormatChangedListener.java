/*
 * Callback contract that receives a new sampling rate and channel count; implementations may throw
 * IOException.
 */
package com.brilatra.soundtouchandroid;

import java.io.IOException;

public interface AudioFormatChangedListener {
    public void onAudioFormatChanged(int samplingRate, int channels) throws IOException;
}
