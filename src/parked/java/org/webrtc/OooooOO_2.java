/*
 * Default parent-sink hook that ignores the given sink and stores nothing.
 */
package org.webrtc;

public abstract class OooooOO_2 {

	public static void OooO00o(VideoSink self, VideoSink sink) {
		// Do nothing on default.
	}
}
