/*
 * Keeps the static audio state for playback and links it to the lock screen and media buttons.
 * lockScreenControls requests audio focus, acquires a wake lock, registers the media-button
 * receiver, creates the remote-control client once, and publishes the playing state and track
 * metadata. lockControlsPlay and lockControlsPause update that state later, and
 * unregisterAudioManager releases focus, the receiver, the client and the wake lock. All methods
 * share the static fields, so order matters. lockControlsPause needs mWakeLock, which
 * initAudioManager sets. lockControlsPlay needs mContext, which setContext or lockScreenControls
 * sets.
 */
package helpers;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.PowerManager;
import android.util.Log;

import com.pelvinix.inthesun.Main;

import lockscreen.MediaButtonHelper;
import lockscreen.RemoteControlClientCompat;
import lockscreen.RemoteControlHelper;

import objects.Constants;

public class MusicManagerHelper {
	
	/**
	 * The first non-null context is kept, and setContext never replaces it.
	 */
	private static Context mContext;
	
	private static String TAG = "MusicManagerHelper";
	private static AudioManager mAudioManager;
	// Another app or a call taking the focus pauses the player as a call does; its return resumes it.
    private static AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// When focus returns, playback resumes only if Constants.isPlaying is set, so a pause
			// the user chose stays paused. Loss with ducking matches neither branch.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				Main.player432.pause();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && Constants.isPlaying) {
				Main.player432.start();
			}
		}
	};
	private static RemoteControlClientCompat mRemoteControlClientCompat;
	private static ComponentName mMediaButtonReceiverComponent;
	private static PowerManager.WakeLock mWakeLock;
	private static ComponentName mBlueTooth;

	public static void setContext(Context context) {
		
		if(mContext == null) {
			mContext = context;
		}
		
	}
	
	//use this on the lock screen
	public static void lockScreenControls(Context context, String songTitle, String albumTitle, String artistName, Bitmap albumArt){
        try
        {
        	
        	if (mContext == null){
        		mContext = context;
        	}
        	
        	// Every call requests focus and, if needed, acquires the wake lock again before
        	// registering the button receiver.
        	initAudioManager(context);
        	setBlueTooth(context);
        	
    		// The component is created once and reused on later calls.
    		if (mMediaButtonReceiverComponent == null){
    			mMediaButtonReceiverComponent = new ComponentName(context, PhysicalMediaButtonsReceiver.class);
        	}
    		
    		//physical headset buttons support
			MediaButtonHelper.registerMediaButtonEventReceiverCompat(
					mAudioManager, mMediaButtonReceiverComponent);
			
			//remote controls for the lock screen
			if (mRemoteControlClientCompat == null){
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			    // The pending intent delivers lock-screen button presses as ACTION_MEDIA_BUTTON
			    // broadcasts to PhysicalMediaButtonsReceiver.
			    intent.setComponent(mMediaButtonReceiverComponent);
	    		
				// The remote-control client is created and registered once per registration; later
				// calls update state and metadata on the same client.
				mRemoteControlClientCompat = new RemoteControlClientCompat(
						PendingIntent.getBroadcast(context,
								0,
								intent,
								0));
				RemoteControlHelper.registerRemoteControlClient(mAudioManager,
						mRemoteControlClientCompat);
			}
			
			// This method is called for a track that is playing, so the state is always set to
			// playing here.
			mRemoteControlClientCompat.setPlaybackState(
					RemoteControlClient.PLAYSTATE_PLAYING);
			

		
			// Only previous, pause and next are advertised to the lock screen.
			mRemoteControlClientCompat.setTransportControlFlags(
				RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
				RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
				RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
			

		
			mRemoteControlClientCompat.editMetadata(true)
				// Associated the information displayed by the Remote Control with the current audio content	
				.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artistName)
				.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, albumTitle)
				.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, songTitle)
				// Set the album art as a bitmap
				.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt)
				
				.apply();

			// When Bluetooth A2DP audio is on, the track fields are also broadcast through
			// onTrackChanged.
			if(mAudioManager.isBluetoothA2dpOn()){
				Log.d("AudioManager", "isBluetoothA2dpOn() = true");
				onTrackChanged(context, songTitle, artistName, albumTitle);
				
			}


		}catch(Exception ex){
			ex.printStackTrace();
		}
    }


	
	private static void onTrackChanged(Context context, String songTitle, String artistName, String albumTitle)
	{
	    // The broadcast carries the title, artist and album in the extras "track", "artist" and
	    // "album".
	    Intent avrcp = new Intent("com.android.music.metachanged");
	    avrcp.putExtra("track", songTitle);
	    avrcp.putExtra("artist", artistName);
	    avrcp.putExtra("album", albumTitle);
	    context.sendBroadcast(avrcp);
	}
	
	public static void lockControlsPlay(){
		
		// Focus and the wake lock are taken again here because lockControlsPause releases the
		// lock.
		initAudioManager(mContext);
		
		if (mRemoteControlClientCompat != null){
			mRemoteControlClientCompat.setPlaybackState(
					RemoteControlClient.PLAYSTATE_PLAYING);
		}
		
	}
	
	public static void lockControlsPause(){
		try{
			if (mRemoteControlClientCompat != null){	
				mRemoteControlClientCompat.setPlaybackState(
						RemoteControlClient.PLAYSTATE_PAUSED);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();

		}
		
		
		// This runs outside the try, so if initAudioManager never ran, mWakeLock is null and the
		// exception reaches the caller.
		mWakeLock.release();
	}
	
	
	public static void initAudioManager(Context context){
		try{
			if (mAudioManager == null) {
				mAudioManager = (AudioManager) context.getSystemService(
						Context.AUDIO_SERVICE);
			}

			
			
			// Focus is requested on every call, for the music stream and without a time limit.
			mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
    				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);				
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		try{  
			PowerManager pm = (PowerManager) context.getSystemService(
					Context.POWER_SERVICE);

			if(mWakeLock == null)
			{
				// The lock is created once and tagged with the caller's class name. Because it is
				// not reference-counted, one release frees it however many times it was acquired.
				mWakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK,
					context.getClass().getName());
				mWakeLock.setReferenceCounted(false);
			}		

			if(mWakeLock != null)
			{
				if(!mWakeLock.isHeld())
				{
					mWakeLock.acquire();
				}			
				
			}


		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
	}
	
	public static void setBlueTooth(Context context){
		try{
			if(mBlueTooth == null)
				mBlueTooth = new ComponentName(context, PhysicalMediaButtonsReceiver.class);

			// This needs mAudioManager to be set first. If it is not, the exception is caught and
			// printed, and nothing is registered.
			mAudioManager.registerMediaButtonEventReceiver(mBlueTooth);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void unregisterAudioManager(Context context){
		try{
			// If any step fails, the steps after it in this block are skipped.
			mAudioManager.unregisterMediaButtonEventReceiver(mBlueTooth);
			mAudioManager.abandonAudioFocus(
					mOnAudioFocusChangeListener);
			
			RemoteControlHelper.unregisterRemoteControlClient(mAudioManager,
					mRemoteControlClientCompat);
			// Clearing the client makes the next lockScreenControls create and register a new one.
			mRemoteControlClientCompat = null;
			
			if(mWakeLock != null)
			{
				if(mWakeLock.isHeld())
				{
					mWakeLock.release();
				}			
				
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		

	}
	

	
}
