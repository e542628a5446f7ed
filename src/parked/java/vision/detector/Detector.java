package vision.detector;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.OooO0o;
import com.google.android.gms.tasks.Task;

import java.io.Closeable;

import vision.image.BitmapImage;

/**
 * A detector that takes an image and returns a task with the detection result.
 */
public interface Detector
        extends Closeable,
        LifecycleObserver,
        com.google.mlkit.vision.common.internal.OooO00o_2.OooO0OO_2,
        OooO0o {

    /** Closes the Detector and releases its resources. */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    void close();

    /** Processes the given image. */
    Task processImage(BitmapImage bitmap);
}
