package lockscreen;

import android.media.AudioManager;

/**
 * Registers the lock screen's remote control client with the audio manager, and removes it.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager,
                                                   RemoteControlClientCompat remoteControlClient) {
        // Unwraps the compat object. The same object must be passed to unregister.
        audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager,
                                                     RemoteControlClientCompat remoteControlClient) {
        // Removes the client registered with the same compat object.
        audioManager.unregisterRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }
}
