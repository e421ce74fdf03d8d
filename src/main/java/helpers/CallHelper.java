/*
 * Registers call monitoring so playback can react to phone calls. start registers the shared
 * MyPhoneStateListener for call-state changes and a PhoneBroadcastReceiver for outgoing-call
 * broadcasts. stop undoes both, and it must come after start because it uses the fields that start
 * sets.
 */
package helpers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallHelper {

	private MyPhoneStateListener mCallStateListener;
	private PhoneBroadcastReceiver mOutgoingReceiver;
	private TelephonyManager mTelephone;
	
	private Context mContext;
	
	public CallHelper(Context context){
		mContext = context;
	}
	
	public void start(){
		// getInstance returns the same listener that PhoneBroadcastReceiver registers, so both
		// paths attach one object.
		mCallStateListener = MyPhoneStateListener.getInstance(mContext);
		mOutgoingReceiver = new PhoneBroadcastReceiver();
        mTelephone = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephone.listen(mCallStateListener,PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        mContext.registerReceiver(mOutgoingReceiver, intentFilter);
	}
	
	public void stop(){
		// LISTEN_NONE detaches the listener. If start has not run, mTelephone is null and this
		// call throws.
		mTelephone.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
	     mContext.unregisterReceiver(mOutgoingReceiver);
	}
}
