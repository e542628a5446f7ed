/*
 * Process-wide gate to the system AudioManager for speakerphone and Bluetooth SCO state. Reads and
 * writes go to Utilities.globalQueue, and a cached speaker flag answers synchronous queries.
 */
package org.telegram.messenger.voip;

import android.content.Context;
import android.media.AudioManager;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.Utilities;

public class VoipAudioManager {
    /**
     * The holder class is loaded only on the first get(), so the JVM creates the single instance
     * lazily and thread-safely.
     */
    private static final class InstanceHolder {
        static final VoipAudioManager INSTANCE = new VoipAudioManager();
    }

    /**
     * Null until setSpeakerphoneOn runs once. After that it holds the last requested value, even
     * before the queued system call has been applied.
     */
    private Boolean isSpeakerphoneOn;

    public static VoipAudioManager get(){
        return InstanceHolder.INSTANCE;
    }

    private AudioManager getAudioManager() {
        return (AudioManager) ApplicationLoader.applicationContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Both flags are read together on the global queue, and the callback then runs on the UI
     * thread.
     */
    public void isBluetoothAndSpeakerOnAsync(Utilities.Callback2<Boolean, Boolean> callback) {
        Utilities.globalQueue.postRunnable(() -> {
            boolean isBluetoothOn, isSpeakerOn;
            AudioManager audioManager = getAudioManager();
            isBluetoothOn = audioManager.isBluetoothScoOn();
            isSpeakerOn = audioManager.isSpeakerphoneOn();
            AndroidUtilities.runOnUIThread(() -> {
                callback.run(isBluetoothOn, isSpeakerOn);
            });
        });
    }

    public boolean isSpeakerphoneOn() {
        return isSpeakerphoneOn == null ? getAudioManager().isSpeakerphoneOn() : isSpeakerphoneOn;
    }

    /**
     * The cache is updated first, so an isSpeakerphoneOn() call right after this returns the new
     * value even if the queued change has not run yet.
     */
    public void setSpeakerphoneOn(boolean isOn) {
        isSpeakerphoneOn = isOn;
        AudioManager audioManager = getAudioManager();
        Utilities.globalQueue.postRunnable(() -> {
            audioManager.setSpeakerphoneOn(isOn);
        });
    }

    private VoipAudioManager() {
    }
}
