/*
 * Supplies ThickLanguageIdentifier delegates built from the caller's context and options.
 */
package languageid.registry;

import android.content.Context;

import com.google.mlkit.nl.languageid.bundled.internal.ThickLanguageIdentifier;

import languageid.api.LanguageIdOptions;
import languageid.internal.LanguageIdDelegate;
import languageid.internal.LanguageIdFactory;

public final class ThickLanguageIdFactory implements LanguageIdFactory {
  @Override
  public final LanguageIdDelegate create(
      Context context, LanguageIdOptions languageIdOptions) {
    return new ThickLanguageIdentifier(context, languageIdOptions);
  }

  @Override
  public final int getPriority() {
    // Priority 100 puts this factory first when DelegateSelector sorts, and
    // DelegatingLanguageIdentifier treats exactly 100 as marking the thick backend.
    return 100;
  }
}
