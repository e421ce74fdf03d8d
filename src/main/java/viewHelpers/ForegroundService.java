/*
 * Keeps a media-player notification in the foreground and turns taps on its buttons back into
 * clicks on the app's own player buttons. A start-foreground intent reads the shared player state
 * in Constants and the static title fields, builds a small and an expanded RemoteViews layout,
 * points each button at a PendingIntent that sends this same service its own action, and posts the
 * result through startForeground. Each later tap arrives as a new start command whose action is
 * matched in onStartCommand and forwarded to a button view held in Constants. The stop action
 * removes the notification and ends the service.
 */
package viewHelpers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelvinix.appumslibrary.R;

import java.util.List;

import objects.Constants;

public class ForegroundService extends Service{
    private final static String LOG_TAG = "ForegroundService";

    public static boolean isRunning = false;
    /**
     * Both titles are read only while the start action is handled, for the notification title,
     * ticker and text and for the album and song labels in both layouts, so a caller must set them
     * before sending that action and send it again to show a change.
     */
    public static String appumTitle = "";
    public static String songTitle = "";
    public static int iconResource = 0;
    /**
     * Passed to setSmallIcon on each start, so it must hold a drawable id before the start action
     * is sent; its default is 0.
     */
    public static int smallIconResource = 0;
    /**
     * Drawable ids chosen by decideButtons from the Constants flags and read by setViews; being
     * static, they are shared by every instance of the service.
     */
    private static int playPause;
    private static int shuffle = 0;
    private static int repeat = 0;
    private static String bypass = "440hz";
    /**
     * Besides holding the intents, each of these fields tells setListeners whether that button is
     * already wired: a non-null field makes it skip the button.
     */
    private Intent notificationIntent;
    private Intent playIntent;
    private Intent nextIntent;
    private Intent previousIntent;
    private Intent shuffleIntent;
    private Intent repeatIntent;
    private Intent closeIntent;
    private Notification notification;
    public RemoteViews notificationLayout;
    public RemoteViews notificationSmallLayout;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG,"Start notification");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Starting the service with this action builds and posts the notification; every other
            // action matched below is a tap sent back by one of the notification's own
            // PendingIntents.
            if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
                // Each set call adds an action to a RemoteViews, so every start builds the layouts
                // and their click targets anew instead of growing the same ones.
                notificationSmallLayout = notificationLayout = null;
                // Clearing these intent fields is what makes setListeners attach click targets
                // again, since it wires a button only while its field is null; without this the
                // fresh layouts would get no click targets.
                notificationIntent = playIntent = previousIntent = nextIntent = shuffleIntent = repeatIntent = closeIntent = null;
                if(notificationSmallLayout==null) {
                    Log.i(LOG_TAG, "Create Small Content Views");
                    notificationSmallLayout = new RemoteViews(this.getPackageName(),R.layout.notification_layout_small);
                }

                if(notificationLayout==null) {
                    Log.i(LOG_TAG, "Create Content Views");
                    notificationLayout = new RemoteViews(this.getPackageName(),R.layout.notification_layout);
                }

                Log.i(LOG_TAG, "Received Start Foreground Intent ");

                // This local intent is separate from the field of the same name, which stays null
                // for setListeners; tapping the notification body sends MAIN_ACTION back here,
                // which brings the app's task to the front.
                Intent notificationIntent = new Intent(this, ForegroundService.class);
                notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
                // Every PendingIntent here uses request code 0 and no flags; they still stay apart
                // because Android compares the intents' actions when matching PendingIntents, and
                // each button uses a different action.
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, 0);

                // pick the button images from the player state
                try {
                    // Order matters: decideButtons must run before setViews, which reads the
                    // drawable ids it stores.
                    decideButtons();

                    // set the appropriate button image
                    setViews();
                    // set the listeners for the buttons
                    setListeners(this);

                    notification = new NotificationCompat.Builder(this)
                            .setContentTitle(appumTitle)
                            .setTicker(appumTitle)
                            .setContentText(songTitle)
                            .setSmallIcon(smallIconResource)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setOngoing(true)
                            .build();

                    // bigContentView, the expanded layout, exists only from Jelly Bean on; older
                    // releases show just the small layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notification.bigContentView = notificationLayout;
                    }
                    notification.contentView = notificationSmallLayout;

                    // Every start command reposts under the same id, so the shown notification
                    // is replaced rather than duplicated.
                    startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notification);
                }catch(Exception ex){
                    ex.printStackTrace();
                }

            } else if (intent.getAction().equals(Constants.ACTION.MAIN_ACTION)) {
                Log.i(LOG_TAG, "Clicked Main");
                moveToFront();
            } else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {
                Log.i(LOG_TAG, "Clicked Previous");
                // The notification buttons reuse the app's on-screen handlers by clicking the
                // views held in Constants; if such a view has not been set, the call throws and
                // the outer catch ends the command with no effect.
                Constants.btnPrevious.performClick();
            } else if (intent.getAction().equals(Constants.ACTION.REPEAT)) {
                Log.i(LOG_TAG, "Clicked Repeat");
                Constants.btnRepeat.performClick();
            } else if (intent.getAction().equals(Constants.ACTION.SHUFFLE)) {
                Log.i(LOG_TAG, "Clicked Shuffle");
                Constants.btnShuffle.performClick();
            } else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
                Log.i(LOG_TAG, "Clicked Next");
                Constants.btnNext.performClick();
            } else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {
                try{
                    Log.i(LOG_TAG, "Clicked Play");
                Constants.btnPlay.performClick();
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
                Log.i(LOG_TAG, "Received Stop Foreground Intent");
                // Passing true removes the notification along with the foreground state; stopSelf
                // then ends the service, which leads to onDestroy.
                stopForeground(true);
                stopSelf();
            }
        }catch (NullPointerException e){
        }
        // A null intent, which Android passes when it restarts a sticky service, or a null action
        // makes getAction or equals throw, and the empty catch turns that into a command that does
        // nothing. START_STICKY asks the system to recreate the service after its process is
        // killed.
        return Service.START_STICKY;
    }

    /**
     * Maps each Constants flag to the image that shows it: for example, isPlaying true gives
     * btn_pause, so the button offers the opposite of the current state, and isShuffle true gives
     * the focused shuffle image. It also records a frequency label from isBypass.
     */
    private static void decideButtons(){
        try {
            if(Constants.isPlaying) {
                Log.d(LOG_TAG,"Play in foreground is - "+Constants.isPlaying +", Make Pause");
                playPause = R.drawable.btn_pause;
            }else{
                Log.d(LOG_TAG,"Play in foreground is - "+Constants.isPlaying +", Make Play");
                playPause = R.drawable.btn_play;
            }

            if(Constants.isShuffle){
                shuffle = R.drawable.btn_shuffle_focused;
            }else{
                shuffle = R.drawable.btn_shuffle;
            }

            if(Constants.isRepeat){
                repeat = R.drawable.btn_repeat_focused;
            }else{
                repeat = R.drawable.btn_repeat;
            }

            if(Constants.isBypass){
                bypass = "440hz";
            }else{
                bypass = "432hz";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shuffle and repeat images exist only in the large layout, so the small one gets just the
     * play image, the frequency label and the titles. The label is 440hz when Constants.isBypass
     * is true and 432hz otherwise.
     */
    private void setViews(){
        notificationLayout.setImageViewResource(R.id.btnPlay, playPause);
        notificationSmallLayout.setImageViewResource(R.id.btn_play_small, playPause);
        notificationLayout.setImageViewResource(R.id.btnRepeat, repeat);
        notificationLayout.setImageViewResource(R.id.btnShuffle, shuffle);

        if(Constants.isBypass) {
            notificationLayout.setTextViewText(R.id.bypassNote,"440hz");
            notificationSmallLayout.setTextViewText(R.id.bypassNote,"440hz");
        }else{
            notificationLayout.setTextViewText(R.id.bypassNote,"432hz");
            notificationSmallLayout.setTextViewText(R.id.bypassNote,"432hz");
        }

        notificationLayout.setTextViewText(R.id.songName,songTitle);
        notificationSmallLayout.setTextViewText(R.id.song_name_small, songTitle);
        notificationLayout.setTextViewText(R.id.album_name, appumTitle);
        notificationSmallLayout.setTextViewText(R.id.album_name_small, appumTitle);

    }

    /**
     * Attaches one PendingIntent per button, each sending this service an intent with its own
     * action; the small layout gets only the cover, play, previous and next targets, while
     * shuffle, repeat and close are wired only in the large one.
     */
    private void setListeners(Context context) {
        if(notificationIntent==null) {
            notificationIntent = new Intent(context, ForegroundService.class);
            notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, notificationIntent, 0);
            notificationLayout.setOnClickPendingIntent(R.id.albumCover, pendingIntent);
            notificationSmallLayout.setOnClickPendingIntent(R.id.albumCover, pendingIntent);
        }

        if(playIntent==null) {
            playIntent = new Intent(context, ForegroundService.class);
            playIntent.setAction(Constants.ACTION.PLAY_ACTION);
            PendingIntent pplayIntent = PendingIntent.getService(context, 0,
                    playIntent, 0);
            notificationLayout.setOnClickPendingIntent(R.id.btnPlay, pplayIntent);
            notificationSmallLayout.setOnClickPendingIntent(R.id.btn_play_small, pplayIntent);
        }

        if(previousIntent==null) {
            previousIntent = new Intent(context, ForegroundService.class);
            previousIntent.setAction(Constants.ACTION.PREV_ACTION);
            PendingIntent ppreviousIntent = PendingIntent.getService(context, 0,
                    previousIntent, 0);
            notificationLayout.setOnClickPendingIntent(R.id.btnPrevious, ppreviousIntent);
            notificationSmallLayout.setOnClickPendingIntent(R.id.btn_previous_small, ppreviousIntent);
        }

        if(nextIntent==null) {
            nextIntent = new Intent(context, ForegroundService.class);
            nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
            PendingIntent pnextIntent = PendingIntent.getService(context, 0,
                    nextIntent, 0);
            notificationLayout.setOnClickPendingIntent(R.id.btnNext, pnextIntent);
            notificationSmallLayout.setOnClickPendingIntent(R.id.btn_next_small, pnextIntent);
        }

        if(shuffleIntent==null) {
            shuffleIntent = new Intent(context, ForegroundService.class);
            shuffleIntent.setAction(Constants.ACTION.SHUFFLE);
            PendingIntent pshuffleIntent = PendingIntent.getService(context, 0,
                    shuffleIntent, 0);
            notificationLayout.setOnClickPendingIntent(R.id.btnShuffle, pshuffleIntent);
        }

        if(repeatIntent==null) {
            repeatIntent = new Intent(context, ForegroundService.class);
            repeatIntent.setAction(Constants.ACTION.REPEAT);
            PendingIntent prepeatIntent = PendingIntent.getService(context, 0, repeatIntent, 0);
            notificationLayout.setOnClickPendingIntent(R.id.btnRepeat, prepeatIntent);
        }

        if(closeIntent==null) {
            closeIntent = new Intent(context, ForegroundService.class);
            closeIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
            PendingIntent pcloseIntent = PendingIntent.getService(context, 0, closeIntent, 0);
            notificationLayout.setOnClickPendingIntent(R.id.clearNotification, pcloseIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "In onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Scans the running tasks returned by getRunningTasks and brings to the front each task whose
     * base activity's short component string contains this app's package name, taking the home
     * screen along with it.
     */
    protected void moveToFront()
    {
        try {
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List <ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);

            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).baseActivity.toShortString().indexOf(getApplicationContext().getPackageName()) > -1) {
                    // Any failure, including a null ActivityManager, is caught and logged.
                    am.moveTaskToFront(taskList.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
