/*
 * Applies frame adaptation parameters to a captured frame and passes the result to a processor.
 * The second method builds a new cropped and scaled frame, or returns null when the frame is to be
 * dropped. The first method delivers that frame and then releases it.
 */
package org.webrtc;

public abstract class OooooO0_2 {

	public static void OooO00o(VideoProcessor processor, VideoFrame frame, VideoProcessor.FrameAdaptationParameters parameters) {
		VideoFrame adaptedFrame = OooO0O0(frame, parameters);
		if (adaptedFrame != null) {
			processor.onFrameCaptured(adaptedFrame);
			// The adapted frame is released right after delivery, so a processor that keeps it
			// past this call must retain it.
			adaptedFrame.release();
		}
	}

	public static VideoFrame OooO0O0(VideoFrame frame, VideoProcessor.FrameAdaptationParameters parameters) {
		// Drop frame.
		if (parameters.drop) {
			return null;
		}

		// Crop frame.
		int croppedWidth = parameters.cropWidth;
		int croppedHeight = parameters.cropHeight;

		// Scale frame.
		int scaledWidth = parameters.scaleWidth;
		int scaledHeight = parameters.scaleHeight;

		// Crop and scale.
		VideoFrame.Buffer buffer = frame.getBuffer().cropAndScale(
				parameters.cropX,
				parameters.cropY,
				croppedWidth,
				croppedHeight,
				scaledWidth,
				scaledHeight
		);

		// The new frame keeps the source rotation but takes its timestamp from the parameters, not
		// from the input frame.
		return new VideoFrame(buffer, frame.getRotation(), parameters.timestampNs);
	}

}
