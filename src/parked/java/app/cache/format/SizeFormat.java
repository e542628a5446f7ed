/*
 * Static helpers that turn byte counts into a size-bucket label and turn a part of a total into a
 * percent or ratio. The short public names only forward to the longer-named workers. Each worker
 * returns zero when total is zero or negative, so it never divides by zero.
 */
package app.cache.format;

import app.util.DurationUtils;

import app.math.MathUtils2;

public abstract class SizeFormat {
    public static final String sizeLabel(long bytes) {
        return sizeBucketLabel(bytes);
    }

    public static final double percentClamped(long part, long total) {
        return computePercent(part, total);
    }

    public static final int percentRounded(long part, long total) {
        return percentRoundedInt(part, total);
    }

    public static final double scaledRatio(long part, long total) {
        return kilobyteRatio(part, total);
    }

    public static final double computePercent(long part, long total) {
        if (total > 0L) {
            // The product is formed in double, so part * 100 cannot overflow a long. The result is
            // clamped, so part 150 of total 100 gives 150, then 100.
            double ratio = ((double) part * 100.0D) / (double) total;
            return MathUtils2.clampDouble(ratio, 0.0D, 100.0D);
        }
        return 0.0D;
    }

    public static final String sizeBucketLabel(long bytes) {
        // The thresholds are 10, 100 and 1024 binary megabytes, and each upper bound is exclusive,
        // so exactly 10485760 bytes falls into "10-100MB".
        if (bytes < 10485760L) {
            return "0-10MB";
        }
        if (bytes < 104857600L) {
            return "10-100MB";
        }
        if (bytes < 1073741824L) {
            return "100MB-1GB";
        }
        return "1GB+";
    }

    public static final int percentRoundedInt(long part, long total) {
        if (total > 0L) {
            double ratio = (double) part / (double) total;
            // The ratio is rounded to an int before clamping, so 1 of 3 gives 33 and a negative
            // part ends at 0.
            return MathUtils2.clampInt(DurationUtils.roundToInt(ratio * 100), 0, 100);
        }
        return 0;
    }

    // part in units of 1024 divided by total in units of 1000
    public static final double kilobyteRatio(long part, long total) {
        if (total > 0L) {
            // Part 1024 with total 1 gives 1024 * 1000 / 1024 / 1 = 1000.0.
            return (double) part * 1000.0D / 1024 / (double) total;
        }
        return 0.0D;
    }

}
