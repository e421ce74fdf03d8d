package lockscreen;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers the receiver of the media and headset buttons.
 */
public class MediaButtonHelper {

    /**
     * Media button intents go to this receiver while it is registered.
     */
    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
                                                              ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
