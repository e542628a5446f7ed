/*
 * Looks up the advertising ID and limit-ad-tracking flag for each package and caches each result
 * in memory until an expiry set by per-package config. Callers go through getAdIdIfConsented or
 * getHashedAdId, which return empty results without any lookup unless AD_STORAGE consent is
 * granted and the metadata flag is set. A lookup that fails keeps the previous value during a
 * grace period. The constructor also creates several long preferences with default 0, which this
 * class never reads.
 */
package app.measurement;

import android.content.pm.PackageManager;
import android.util.Pair;

import api.client.Preconditions;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Objects;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Component for managing advertising IDs and their related preferences.
 */
public final class AdIdStore extends InitializableComponent2 {
    /**
     * Keyed by package name, with CachedAdId values. An entry is reused only while elapsedRealtime
     * is below its expiresAt.
     */
    public final Map cache = new HashMap();
    public final LongPreference backoff;
    public final LongPreference lastDeleteStale;
    public final LongPreference lastDeleteStaleBatch;
    public final LongPreference lastUploadAttempt;
    public final LongPreference lastUpload;
    public final LongPreference midnightOffset;

    public AdIdStore(AppContext context) {
        super(context);
        PreferenceStore prefs = owner.getPreferences();
        Objects.requireNonNull(prefs);
        lastDeleteStale = new LongPreference(prefs, "last_delete_stale", 0L);

        prefs = owner.getPreferences();
        Objects.requireNonNull(prefs);
        lastDeleteStaleBatch = new LongPreference(prefs, "last_delete_stale_batch", 0L);

        prefs = owner.getPreferences();
        Objects.requireNonNull(prefs);
        backoff = new LongPreference(prefs, "backoff", 0L);

        prefs = owner.getPreferences();
        Objects.requireNonNull(prefs);
        lastUpload = new LongPreference(prefs, "last_upload", 0L);

        prefs = owner.getPreferences();
        Objects.requireNonNull(prefs);
        lastUploadAttempt = new LongPreference(prefs, "last_upload_attempt", 0L);

        prefs = owner.getPreferences();
        Objects.requireNonNull(prefs);
        midnightOffset = new LongPreference(prefs, "midnight_offset", 0L);
    }

    @Override
    public final boolean onInitialize() {
        return false;
    }

    /**
     * Must run on the worker thread. Returns a Pair of ID string and Boolean limit flag.
     */
    public final Pair getAdIdAndLimit(String packageName) {
        checkOnWorkerThread();
        long currentTime = owner.getClock().elapsedRealtime();

        CachedAdId cached = (CachedAdId) cache.get(packageName);
        // Strict comparison: with expiresAt 5000, a call at 4999 hits the cache and a call at 5000
        // looks the ID up again.
        if (cached != null && currentTime < cached.expiresAt) {
            return new Pair(cached.value, cached.limitAdTracking);
        }

        AdvertisingIdClient.OooO00o(true);
        // Expiry is fixed before the lookup starts. For example, now 1000 plus a cache time of
        // 300000 gives 301000.
        long expiryTime = currentTime + owner.getConfig()
                .getLong(packageName, ConfigFlags.adIdCacheTime);
        CachedAdId fresh;
        try {
            AdvertisingIdClient.Info info;
            try {
                // Lets the compiler accept the catch clause below.
                if (false) {
                    throw (PackageManager.NameNotFoundException) null;
                }
                info = AdvertisingIdClient.getAdvertisingIdInfo(owner.getContext());
            } catch (PackageManager.NameNotFoundException e) {
                info = null;
                // Within the grace period the previous value is still returned.
                if (cached != null && currentTime < cached.expiresAt + owner.getConfig()
                        .getLong(packageName, ConfigFlags.adIdGraceTime)) {
                    return new Pair(cached.value, cached.limitAdTracking);
                }
            }
            // Reached when the lookup failed and the grace check did not return. The fixed ID
            // below is returned with limit false, and nothing is cached.
            if (info == null) {
                return new Pair("00000000-0000-0000-0000-000000000000", Boolean.FALSE);
            }
            String adId = info.getId();
            if (adId != null) {
                fresh = new CachedAdId(adId, info.isLimitAdTrackingEnabled(), expiryTime);
            } else {
                // A null ID is stored as an empty string, so a fresh entry never holds a null
                // value.
                fresh = new CachedAdId("", info.isLimitAdTrackingEnabled(), expiryTime);
            }
        } catch (Exception e) {
            owner.getLogger().warn().log("Unable to get advertising id", e);
            // Any other failure is cached as an empty ID with limit false. No new lookup is tried
            // until expiryTime passes.
            fresh = new CachedAdId("", false, expiryTime);
        }
        // Overwrites any earlier entry for this package, including one that was still inside its
        // grace period.
        cache.put(packageName, fresh);
        AdvertisingIdClient.OooO00o(false);
        return new Pair(fresh.value, fresh.limitAdTracking);
    }

    public final Pair getAdIdIfConsented(zzr metadata, ConsentSettings2 consentSettings) {
        String packageName = metadata.o000000;
        Preconditions.checkNotEmpty(packageName);
        // Without AD_STORAGE consent, or with the metadata flag false, the result is empty and
        // false, and no lookup or caching takes place.
        if (!consentSettings.isAllowed(ConsentType2.AD_STORAGE) || !metadata.o0000O00) {
            return new Pair("", Boolean.FALSE);
        }
        return getAdIdAndLimit(packageName);
    }

    public final String getHashedAdId(zzr metadata, ConsentSettings2 consentSettings) {
        String packageName = metadata.o000000;
        Preconditions.checkNotEmpty(packageName);
        // The not-consented case returns an empty string, while a missing digest returns null, so
        // callers can tell the two cases apart.
        if (!consentSettings.isAllowed(ConsentType2.AD_STORAGE) || !metadata.o0000O00) {
            return "";
        }

        checkOnWorkerThread();
        String adId = (String) getAdIdAndLimit(packageName).first;
        // The algorithm is whatever DigestFactory supplies. When no digest is available, the
        // method returns null.
        MessageDigest digest = DigestFactory.getDigest();
        if (digest == null) {
            return null;
        }
        // Signum 1 makes the digest a non-negative number. %032X zero-pads it to at least 32
        // uppercase hex digits, so a digest whose value is 0xAB becomes 30 zeros followed by AB.
        // getBytes uses the platform default charset.
        return String.format(Locale.US, "%032X",
                new BigInteger(1, digest.digest(adId.getBytes())));
    }
}
