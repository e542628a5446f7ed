/*
 * Singleton holding two fixed LabelThresholds, each built once in the static initializer;
 * getAdsPolicy returns the one with an ADS entry and onStarted returns the other.
 */
package app.search2;

import com.galvoto.telegramclassifier.ContentLabel;

import java.util.Collections;

public final class ClassifierPolicies {
    public static final LabelThresholds eventDispatcher;
    public static final LabelThresholds onStarted;

    public static final ClassifierPolicies INSTANCE = new ClassifierPolicies();

    static {
        // Sets a 0.9 value for the ADS category only; the second policy below passes no
        // per-category map.
        eventDispatcher = new LabelThresholds(0.86f, Collections.singletonMap(ContentLabel.ADS, Float.valueOf(0.9f)));
        onStarted = new LabelThresholds(0.86f, Collections.emptyMap());
    }

    private ClassifierPolicies() {
    }

    public final LabelThresholds getAdsPolicy() {
        return eventDispatcher;
    }

    public final LabelThresholds onStarted() {
        return onStarted;
    }
}
