/*
 * Forwards the system's audio-becoming-noisy broadcast to one listener: setListener stores the
 * listener and registers this receiver on the application context, onReceive calls it, and
 * removeListener swaps in the no-op listener before unregistering.
 */
package com.calravan.modules.brentvatne.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class AudioBecomingNoisyReceiver extends BroadcastReceiver {

    private final Context appContext;
    /**
     * Starts as the no-op listener so onReceive can call it without a null check.
     */
    private BecomingNoisyListener listener = BecomingNoisyListener.NO_OP;

    public AudioBecomingNoisyReceiver(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            listener.onAudioBecomingNoisy();
        }
    }

    public void removeListener() {
        listener = BecomingNoisyListener.NO_OP;
        try {
            appContext.unregisterReceiver(this);
        } catch (Exception ignored) {}
    }

    public void setListener(BecomingNoisyListener listener) {
        this.listener = listener;
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        appContext.registerReceiver(this, intentFilter);
    }

}
