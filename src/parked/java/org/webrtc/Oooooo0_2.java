/*
 * Forwards each received frame to the wrapped VideoSource through a static call. Setting a parent
 * sink does nothing.
 */
package org.webrtc;

public final class Oooooo0_2 implements VideoSink {

	public final VideoSource o000000;

	public Oooooo0_2(VideoSource source) {
		this.o000000 = source;
	}

	@Override
	public final void onFrame(VideoFrame videoFrame) {
		VideoSource.OooO0OO(o000000, videoFrame);
	}

	@Override
	public void setParentSink(VideoSink sink) {
		OooooOO_2.OooO00o(this, sink);
	}
}
