/*
 * Pauses and resumes Main.player432 around phone calls. Any call state other than idle, such as
 * ringing or off-hook, pauses the player. Going back to idle restarts it only if
 * Constants.isPlaying is set. One shared instance is handed out by getInstance, and exceptions in
 * the handler are ignored.
 */
package helpers;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelvinix.inthesun.Main;

import objects.Constants;

public class MyPhoneStateListener extends PhoneStateListener {
 
	private static MyPhoneStateListener sInstance;
	
  public MyPhoneStateListener(Context ctx) {
	  
  
    }
  
	/**
	 * The instance is created lazily without synchronization. The context passed in is not stored.
	 */
	public static MyPhoneStateListener getInstance(Context context){
		if (sInstance == null){
			sInstance = new MyPhoneStateListener(context);
		}
			return sInstance;
		
	}
  
  @Override
  public void onCallStateChanged(int state,String incomingNumber){
    super.onCallStateChanged(state, incomingNumber);
    
    try{
    // Ringing and an active call both count as non-idle, so either one pauses playback.
    if(state != TelephonyManager.CALL_STATE_IDLE){
    	Log.d("Call Listener", "Trying");
		Main.player432.pause();
		
        
	
    }else if (state == TelephonyManager.CALL_STATE_IDLE && Constants.isPlaying ){
    	
    	Main.player432.start();

			
    	
    }
    }catch(Exception ex){
    	
    }
    
  }
}
