/*
 * Produces pseudo-random UUIDs tied to one per-process trace UUID. A 48-bit linear congruential
 * state, seeded once from SecureRandom, is advanced atomically, and its output is XORed into the
 * halves of the trace UUID. The shared DEFAULT instance is the one the span classes draw ids from.
 */
package com.google.android.gms.internal.measurement;

import android.os.StrictMode;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class RandomIdGenerator {
    public static final RandomIdGenerator DEFAULT;
    public final AtomicLong seed;
    public final UUID traceId;

    static {
        // Creating SecureRandom and a random UUID may read from disk, so disk reads are allowed
        // for this step and the previous policy is restored in finally.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            DEFAULT = new RandomIdGenerator(UUID.randomUUID(), new SecureRandom().nextLong());
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public RandomIdGenerator(UUID traceId, long seed) {
        this.traceId = traceId;
        // Scrambles the seed with the multiplier and keeps the low 48 bits, the same setup
        // java.util.Random uses for its seed.
        this.seed = new AtomicLong((seed ^ 25214903917L) & 281474976710655L);
    }

    public static RandomIdGenerator getDefault() {
        return DEFAULT;
    }

    // Advances the shared 48-bit linear congruential state twice and joins the two 32-bit outputs.
    public final long nextRandom() {
        long current, next, nextSeed;
        // Retries when another thread changes the state between get and compareAndSet, so each
        // caller consumes its own two steps.
        do {
            current = seed.get();
            next = (current * 25214903917L + 11) & 281474976710655L;
            nextSeed = (next * 25214903917L + 11) & 281474976710655L;
        } while (!seed.compareAndSet(current, nextSeed));
        // The upper 32 bits of each 48-bit state form the high and low words; the low int is
        // sign-extended when added, so a negative low word borrows from the high half.
        return (((long) (int) (next >>> 16)) << 32) + ((int) (nextSeed >>> 16));
    }

    public final UUID nextUuid() {
        // Clearing bits 12 to 15 keeps the version nibble of the trace UUID unchanged, and
        // shifting the low word right by 2 zeroes its top two bits, so the variant bits of the
        // trace UUID survive the XOR.
        return new UUID((~0xf000L & nextRandom()) ^ traceId.getMostSignificantBits(), (nextRandom() >>> 2) ^ traceId.getLeastSignificantBits());
    }
}
