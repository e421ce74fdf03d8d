package helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import objects.Constants;

public class PhysicalMediaButtonsReceiver extends BroadcastReceiver {

	/**
	 * The event is static, so each broadcast overwrites the last one.
	 */
	private static KeyEvent event;
	private static final String TAG = "PhysicalMediaButtonsReceiver";
	/**
	 * Its starting value of 300 ms after the epoch means the first hook press is never taken as a
	 * double press.
	 */
	private static long lastClickTime = 300;
	private AudioManager localAudioManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive - " + TAG);

		try{
		event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		try{
		if(localAudioManager == null) localAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
			String intentAction = intent.getAction();
		if(intentAction != null && intentAction.equals(Intent.ACTION_MEDIA_BUTTON)){
			
			Log.i(TAG, "onReceive - " + Intent.ACTION_MEDIA_BUTTON);
			try {
			if(event != null && event.getAction() == KeyEvent.ACTION_UP) {
				
			
			int keyCode = event.getKeyCode();
			
			 switch(keyCode){
				 case KeyEvent.KEYCODE_HEADSETHOOK:
					 Log.i(TAG, "onReceive - KEYCODE_HEADSETHOOK");
					 // The first press of a double press still toggles play. For example, a press
					 // at t=1000 clicks play, and a press at t=1200 is 200 ms later, under 300, so
					 // it clicks next.
					 if(detectDoubleClickOnMedia()){
						 Constants.btnNext.performClick();
					 }else{
						 Constants.btnPlay.performClick();
					 }
					 // Returning here skips the abortBroadcast step below.
					 return;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					Log.i(TAG, "onReceive - KEYCODE_MEDIA_PLAY_PAUSE");
					Constants.btnPlay.performClick();
					break;
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
					Log.i(TAG, "onReceive - KEYCODE_MEDIA_FAST_FORWARD");
					Constants.btnNext.performClick();
					break;
				case KeyEvent.KEYCODE_MEDIA_REWIND:
					Log.i(TAG, "onReceive - KEYCODE_MEDIA_REWIND");
					Constants.btnPrevious.performClick();
					break;
				case KeyEvent.KEYCODE_MEDIA_STOP:
					Log.i(TAG, "onReceive - KEYCODE_MEDIA_STOP");
					// btnPlay toggles, so stop clicks it only while playing, which pauses
					// playback.
					if (Constants.isPlaying){
						Constants.btnPlay.performClick();
					}
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					Log.i(TAG, "onReceive - KEYCODE_MEDIA_NEXT");
					Constants.btnNext.performClick();
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					Log.i(TAG, "onReceive - KEYCODE_MEDIA_PREVIOUS");
					Constants.btnPrevious.performClick();
					break;
				case KeyEvent.ACTION_DOWN:
					Log.i(TAG, "onReceive - ACTION_DOWN");
					Constants.btnPlay.performClick();
					break;
				case KeyEvent.ACTION_UP:
					Log.i(TAG, "onReceive - ACTION_UP");
					break;
				default:
					Log.i(TAG, "onReceive - "+keyCode);
					return;
				}
			}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		try{
		// abortBroadcast applies only to ordered broadcasts, so the check comes first.
		if(isOrderedBroadcast())
			abortBroadcast();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
	}
	
	private boolean detectDoubleClickOnMedia() {
		final long DOUBLE_CLICK_TIME_DELTA = 300;
		long clickTime = System.currentTimeMillis();
		boolean result;
		// Both branches store the current time, so each press is measured against the press just
		// before it. A third quick press also counts as a double press.
		if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){
			lastClickTime = clickTime;
			result = true;
		}else{
			result = false;
			lastClickTime = clickTime;
		}
				
		return result;
	}
}
