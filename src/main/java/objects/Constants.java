/*
 * Holds static, app-wide mutable player state: the current song index, playback flags, button and
 * view references, the MediaPlayer and the song list. It also holds fixed action strings and a
 * notification id for a foreground service. Any class can read or change these fields directly, so
 * they act as shared globals.
 */
package objects;

import android.media.MediaPlayer;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

public class Constants {
	public static int currentSongIndex = 0;
		
	public static ImageButton controlButton,
							  btnPlay,
							  btnPrevious,
							  btnNext,
							  btnShuffle,
							  btnRepeat,
							  lyricsButton;
	
	public static boolean isPlaying = false,
						  isShuffle = false,
						  isRepeat = false,
	                      isBypass = true,
	                      wasBypassed = false;
	
	public static ImageView closeAppum;
	public static MediaPlayer player;
	public static ArrayList<Integer> randomNumbers;
	public static ArrayList<MusicTrack> songList;

    // Pitch and tempo adjustments for 432 Hz playback
    public static float pitch432hz = -0.32f;
    /**
     * 0.9818182 equals 432/440 rounded to a float, so playback runs at about 98.2% of normal
     * speed.
     */
    public static float tempo432hz = 0.9818182f;

    /**
     * Fields in an interface are implicitly public static final, so unlike the fields above these
     * strings cannot be reassigned.
     */
    public interface ACTION {
        public static String MAIN_ACTION = "call.helpers.foregroundservice.action.main";
        public static String PREV_ACTION = "call.helpers.foregroundservice.action.prev";
        public static String PLAY_ACTION = "call.helpers.foregroundservice.action.play";
        public static String NEXT_ACTION = "call.helpers.foregroundservice.action.next";
        public static String SHUFFLE = "call.helpers.foregroundservice.action.shuffle";
        public static String REPEAT = "call.helpers.foregroundservice.action.repeat";
        public static String BYPASS = "call.helpers.foregroundservice.action.bypass";
        public static String STARTFOREGROUND_ACTION = "call.helpers.foregroundservice.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "call.helpers.foregroundservice.action.stopforeground";
    }

    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
    }

}
