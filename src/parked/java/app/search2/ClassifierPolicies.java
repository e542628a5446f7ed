/*
 * Singleton holding two fixed LabelThresholds, each built once in the static initializer;
 * getAdsPolicy returns the one with an ADS entry and onStarted returns the other.
 */
package app.search2;

import com.galvoto.telegramclassifier.ContactsAdapter;

import tuples.AnalyticsParams;

import collections.MapUtils;

public final class ClassifierPolicies {
    public static final LabelThresholds eventDispatcher;
    public static final LabelThresholds onStarted;

    public static final ClassifierPolicies INSTANCE = new ClassifierPolicies();

    static {
        // Sets a 0.9 value for the ADS category only; the second policy below passes no
        // per-category map.
        eventDispatcher = new LabelThresholds(0.0f, MapUtils.toMap(AnalyticsParams.of(ContactsAdapter.ADS, Float.valueOf(0.9f))), 1, null);
        onStarted = new LabelThresholds(0.0f, null, 3, null);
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
