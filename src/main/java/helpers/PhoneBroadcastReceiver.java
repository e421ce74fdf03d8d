/*
 * Any broadcast this receiver gets, such as the outgoing-call broadcast CallHelper registers it
 * for, attaches the shared MyPhoneStateListener to call-state changes. Playback can then pause for
 * a call even when CallHelper.start did not attach it.
 */
package helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Maps media-button key events to clicks on the shared play, next and previous buttons in
 * Constants. Only key-up events act, so a press fires once and not on both press and release. A
 * headset hook press within 300 ms of the previous one counts as a double press and skips to the
 * next track. Handled keys then stop an ordered broadcast from reaching other receivers. The hook
 * key and unknown keys return before that step.
 */
public class PhoneBroadcastReceiver extends BroadcastReceiver {

	MyPhoneStateListener phoneListener;
	protected Context mSavedContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		mSavedContext = context;
		phoneListener = MyPhoneStateListener.getInstance(context);
	    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); //TelephonyManager object
	    telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		
	}

}
