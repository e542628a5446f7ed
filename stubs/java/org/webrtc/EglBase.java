/*
 * Stand-in for WebRTC's shared EGL context holder (org.webrtc), part of the call's native media
 * engine: there is no GPU context on the JVM, so the context is a plain handle renderers share.
 */
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    Context getEglBaseContext();

    static EglBase create() {
        Context context = new Context() {
        };
        return () -> context;
    }
}
