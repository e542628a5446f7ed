/*
 * Stand-in for the call's native media engine (tgvoip / WebRTC: audio and video between the two
 * devices), a device-bound library that can't run on the JVM. It carries the video states the
 * code reads and keeps the microphone's mute; no media flows.
 */
package org.telegram.messenger.voip;

public class Instance {

    public static final int VIDEO_STATE_INACTIVE = 0;
    public static final int VIDEO_STATE_PAUSED = 1;
    public static final int VIDEO_STATE_ACTIVE = 2;

    private boolean muteMicrophone;
    private boolean videoCapture;
    private boolean stopped;

    public static Instance makeInstance() {
        return new Instance();
    }

    public void setMuteMicrophone(boolean mute) {
        muteMicrophone = mute;
    }

    public void setVideoCapture(boolean on) {
        videoCapture = on;
    }

    public void stop() {
        stopped = true;
    }
}
