/*
 * Turns a raw binder into an ImageLabelerCreator. Null stays null, an in-process implementation is
 * returned as it is, and any other binder is wrapped in ImageLabelerCreatorProxy.
 */
package app.mlkit.encoders;

import android.os.IBinder;
import android.os.IInterface;

public abstract class ImageLabelerCreatorStub extends RemoteStub implements ImageLabelerCreator {
    public static ImageLabelerCreator asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.mlkit.vision.label.aidls.IImageLabelerCreator");
        return localInterface instanceof ImageLabelerCreator ? (ImageLabelerCreator) localInterface : new ImageLabelerCreatorProxy(iBinder);
    }
}
