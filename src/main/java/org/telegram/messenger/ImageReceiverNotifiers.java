/*
 * Holds two static hooks for image-drawn and image-set events, and both bodies are empty, so
 * calling either does nothing.
 */
package org.telegram.messenger;

import android.graphics.drawable.Drawable;

public abstract class ImageReceiverNotifiers {
	public static void notifyImageDrawn(ImageReceiver.ImageReceiverDelegate imageReceiverDelegate, int id, String str, Drawable drawable) {
	}

	public static void notifyImageSet(ImageReceiver.ImageReceiverDelegate imageReceiverDelegate, ImageReceiver imageReceiver) {
	}
}
