package objects;

/**
 * Converts player positions, which are in microseconds, to timer labels and progress values.
 */
public class TimeUtilities {

    /**
     * Formats microseconds as "m:ss", e.g. 65000000 gives "1:05". Minutes are not wrapped into
     * hours, so 61 minutes gives "61:00".
     */
    public static String microSecondsToTimer(long microSeconds) {

        // Truncates, so 59999999 µs gives "0:59".
        long seconds = microSeconds / 1000000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Returns the position in microseconds that is the given percent of the total duration.
     */
    public static long progressToTimer(int progress, long totalDuration) {

        // Multiplies before dividing to keep precision, e.g. 50 of 200000000 gives 100000000.
        // progress is not clamped to 0..100.
        return totalDuration * progress / 100;
    }
}
