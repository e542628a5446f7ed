package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import org.telegram.messenger.ImageReceiver;

/**
 * The drawing made on an edited photo or video, laid over the media: the paint image (a file
 * path) fills the overlay; PaintingImageReceiverDelegate redraws it once the image is loaded.
 */
public class PaintingOverlay extends FrameLayout {

    private final ImageReceiver paintReceiver = new ImageReceiver(this);

    public PaintingOverlay(Context context) {
        super(context);
        setWillNotDraw(false);
        paintReceiver.setDelegate(new PaintingImageReceiverDelegate());
    }

    /** Shows the paint image at path over the media (null clears it). */
    public void setPaintPath(String path) {
        if (path == null) {
            paintReceiver.clearImage();
        } else {
            paintReceiver.setImage(path, null, null, null, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paintReceiver.setImageCoords(0, 0, getWidth(), getHeight());
        paintReceiver.draw(canvas);
    }

    /** The paint image arrived (draw: it is shown now): the overlay's view draws again. */
    public static void onImageSet(ImageReceiver imageReceiver, boolean draw, boolean set, boolean thumb) {
        if (draw && imageReceiver.getParentView() != null) {
            imageReceiver.getParentView().invalidate();
        }
    }
}
