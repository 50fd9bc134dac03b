/*
 * Callback for noisy-audio events; NO_OP is a listener whose callback does nothing.
 */
package com.calravan.modules.brentvatne.receiver;

public interface BecomingNoisyListener {
    BecomingNoisyListener NO_OP = new BecomingNoisyListener() {
        @Override
        public void onAudioBecomingNoisy() {
        }
    };

    void onAudioBecomingNoisy();
}
