/*
 * DelegatingLanguageIdentifier calls init once after creating a delegate, calls identifyLanguages
 * for each request, and calls release before dropping it.
 */
package languageid.internal;

import com.google.mlkit.common.MlKitException;

import java.util.List;

/**
 * Backend that performs the language identification.
 */
public interface LanguageIdDelegate {
    List identifyLanguages(String input, float confidenceThreshold);
    void init() throws MlKitException;
    void release();
}
