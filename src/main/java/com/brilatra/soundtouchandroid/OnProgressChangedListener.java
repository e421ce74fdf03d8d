package com.brilatra.soundtouchandroid;

/**
 * Receives a player's progress, track end and errors. AudioPlayer432Runnable posts every call to
 * the main thread and drops it once that player is stopped or replaced.
 */
public interface OnProgressChangedListener {
    /**
     * Called on the main thread while a track plays, with the player's id, the played fraction
     * from 0 to 1 and the play position in microseconds.
     */
    public void onProgressChanged(int track, double currentPercentage, long position);

    /**
     * Called on the main thread when a track has played to its end, but not after it was stopped.
     */
    public void onTrackEnd(int track);

    /**
     * Called on the main thread with the message of an error that ended playback.
     */
    public void onExceptionThrown(String string);
}
