/*
 * Contract for a labeling backend; ImageLabeler calls load from loadModel, detect from labelImage
 * and close from close, and both load and detect can throw MlKitException.
 */
package imagelabeling.internal;

import com.google.mlkit.common.MlKitException;

import java.util.List;

import vision.image.BitmapImage;

public interface LabelerEngine {

    /** Closes the image labeling engine. */
    void close();

    /** Performs image labeling on the given input and returns the labels. */
    List detect(BitmapImage bitmapImage) throws MlKitException;

    /** Loads the labeling engine. */
    void load() throws MlKitException;
}
