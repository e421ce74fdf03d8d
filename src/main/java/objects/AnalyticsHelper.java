/*
 * Sends Google Analytics event hits for player, list, credits, share and song actions through two
 * trackers, one for a global property and one for the app. The constructor stores the app's
 * category name and builds both trackers into a static map, which every event method then reads
 * through getTracker, so an instance must be built before any event is sent. Because the map and
 * the category are static, creating a second instance replaces the trackers and category for all
 * instances. Each hit carries a value of 1, so reports can sum events as counts.
 */
package objects;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    private static String TAG = "ANALYTICS";

    /**
     * Static and null until initTrackers runs; calling getTracker on a null map throws
     * NullPointerException.
     */
    private static Map<TrackerName, Tracker> mTrackers;

    private static String globalCategory = "UX";
    private static String specificCategory = "UX";
    /**
     * Set by the constructor; it is the event category for the per-app hits sent on the global
     * tracker.
     */
    private static String specificAppumNameCategory;

    private static String mainAction = "MainPlayerPage";
    private static String songListAction = "SongListPage";
    private static String creditsAction = "CreditsPage";
    private static String shareAction = "ShareRatePage";

    private static String songAction = "SongPlayed";

    private static String totalSongsLabel = "TotalSongsPlayed";
    private static String lyricsLabel = "LyricsShown";
    private static String chosenLabel = "ChosenFromList";
    private static String logoPressedLabel = "PelvinixLogoPressed";
    private static String facebookLabel = "Facebook";
    private static String whatsappLabel = "WhatsApp";
    private static String messageLabel = "Message";
    private static String emailLabel = "Email";
    private static String rateLabel = "Rated";


    public   enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker shared across apps.
    }

   public AnalyticsHelper(String specificAppumName, Context context, String globalTrackerID,String specificTrackerID){
       specificAppumNameCategory = specificAppumName;
       initTrackers(context,globalTrackerID,specificTrackerID);
   }

    public void lyricsEvent(){
        Tracker t = getTracker(TrackerName.GLOBAL_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(globalCategory)
                .setAction(mainAction)
                        .setLabel(lyricsLabel)
                .setValue(1)
                .build());
        Log.i(TAG,"lyricsEvent");
    }

    public void songFromListEvent(){
        Tracker t = getTracker(TrackerName.GLOBAL_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(globalCategory)
                .setAction(songListAction)
                .setLabel(chosenLabel)
                .setValue(1)
                .build());
        Log.i(TAG,"songFromListEvent");
    }

    public void creditsEvent(){
        Tracker t = getTracker(TrackerName.GLOBAL_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(globalCategory)
                .setAction(creditsAction)
                        .setLabel(logoPressedLabel)
                .setValue(1)
                .build());
        Log.i(TAG,"creditsEvent");
    }

    /**
     * Sends three hits with the same label: one under the shared UX category and one under the
     * app's own category on the global tracker, then one under UX on the app tracker. i must be 0
     * to 4; for example 3 selects Email, while 5 throws ArrayIndexOutOfBoundsException.
     */
    public void ShareRateEvent(int i){
        String [] labels = {facebookLabel,whatsappLabel,messageLabel,emailLabel,rateLabel};

        Tracker t = getTracker(TrackerName.GLOBAL_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(globalCategory)
                .setAction(shareAction)
                .setLabel(labels[i])
                .setValue(1)
                .build());

        Tracker t1 = getTracker(TrackerName.GLOBAL_TRACKER);

        t1.send(new HitBuilders.EventBuilder()
                .setCategory(specificAppumNameCategory)
                .setAction(shareAction)
                .setLabel(labels[i])
                .setValue(1)
                .build());

        Tracker t2 = getTracker(TrackerName.APP_TRACKER);

        t2.send(new HitBuilders.EventBuilder()
                .setCategory(specificCategory)
                .setAction(shareAction)
                .setLabel(labels[i])
                .setValue(1)
                .build());
        Log.i(TAG, "ShareRateEvent - "+labels[i]);
    }

    /**
     * Sends three hits like ShareRateEvent, but the first global hit uses the fixed
     * TotalSongsPlayed label so it counts every song, while the other two use songName to count
     * plays per song.
     */
    public void SongPlayedEvent(String songName){
        Tracker t = getTracker(TrackerName.GLOBAL_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(globalCategory)
                .setAction(songAction)
                .setLabel(totalSongsLabel)
                .setValue(1)
                .build());

        Tracker t1 = getTracker(TrackerName.GLOBAL_TRACKER);

        t1.send(new HitBuilders.EventBuilder()
                .setCategory(specificAppumNameCategory)
                .setAction(songAction)
                .setLabel(songName)
                .setValue(1)
                .build());

        Tracker t2 = getTracker(TrackerName.APP_TRACKER);

        t2.send(new HitBuilders.EventBuilder()
                .setCategory(specificCategory)
                .setAction(songAction)
                .setLabel(songName)
                .setValue(1)
                .build());
        Log.i(TAG, "SongPlayedEvent - "+songName);
    }


    public void initTrackers(Context context, String global_tracker, String app_tracker) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // A fresh map is made on each call, so trackers from an earlier instance are dropped for
        // every caller.
        mTrackers = new HashMap<TrackerName, Tracker>();

        Tracker t = analytics.newTracker(global_tracker);
        mTrackers.put(TrackerName.GLOBAL_TRACKER, t);

        Tracker t2 = analytics.newTracker(app_tracker);
        mTrackers.put(TrackerName.APP_TRACKER, t2);
    }

    synchronized public Tracker getTracker(TrackerName trackerId) {
        return mTrackers.get(trackerId);
    }

}
