/*
 * Turns a job's priority, target time and attempt count into the delay and device conditions on an
 * Android JobInfo.Builder. Each JobPriority maps to a JobConfig that holds an initial backoff, a
 * maximum latency and the required constraints. configureJob looks that config up; computeLatency
 * grows the backoff with the attempt number and clamps it, and applyConstraints copies the
 * constraints onto the builder. Instances come from create or from Builder, and Builder checks
 * that a clock is set and that every priority has a config.
 */
package jobs.scheduling;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.job.JobInfo;

import java.util.Collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import clock.Clock2;
import priority.JobPriority;

public abstract class PriorityJobScheduler {
    /**
     * Duplicates collapse in the HashSet, and the returned set cannot be changed.
     */
    public static <T> Set<T> setOf(T... values) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }

    public enum JobConstraint {
        NETWORK_UNMETERED,
        DEVICE_IDLE,
        DEVICE_CHARGING,
    }

    public static Builder builder() {
        return new Builder();
    }

    public static PriorityJobScheduler create(
            Clock2 clock, Map<JobPriority, JobConfig> configs) {
        return new PriorityJobSchedulerImpl(clock, configs);
    }

    /**
     * Builder.build throws unless these three entries cover every JobPriority value. VERY_LOW
     * waits a day and runs only while the device is idle.
     */
    public static PriorityJobScheduler createDefault(Clock2 clock) {
        return PriorityJobScheduler.builder()
                .putConfig(
                        JobPriority.DEFAULT,
                        JobConfig.builder()
                                .setInitialBackoffMs(SECONDS.toMillis(30))
                                .setMaxLatencyMs(DAYS.toMillis(1))
                                .build())
                .putConfig(
                        JobPriority.HIGHEST,
                        JobConfig.builder()
                                .setInitialBackoffMs(SECONDS.toMillis(1))
                                .setMaxLatencyMs(DAYS.toMillis(1))
                                .build())
                .putConfig(
                        JobPriority.VERY_LOW,
                        JobConfig.builder()
                                .setInitialBackoffMs(DAYS.toMillis(1))
                                .setMaxLatencyMs(DAYS.toMillis(1))
                                .setRequiredConstraints(setOf(JobConstraint.DEVICE_IDLE))
                                .build())
                .setClock(clock)
                .build();
    }

    public abstract static class JobConfig {
        /** Convenience method for building a JobConfig. */
        public static ConfigBuilder builder() {
            // Starts with no required constraints, so a config that never calls
            // setRequiredConstraints imposes none.
            return new jobs.scheduling.JobConfigImpl.Builder().setRequiredConstraints(Collections.emptySet());
        }

        /** The initial backoff in milliseconds for the job. */
        public abstract long getInitialBackoffMs();

        /** The max latency in milliseconds for the job. */
        public abstract long getMaxLatencyMs();

        public abstract Set<JobConstraint> getRequiredConstraints();

        public abstract static class ConfigBuilder {
            public abstract ConfigBuilder setInitialBackoffMs(long period);

            public abstract ConfigBuilder setMaxLatencyMs(long maxLatencyMs);

            public abstract ConfigBuilder setRequiredConstraints(Set<JobConstraint> constraints);

            public abstract JobConfig build();
        }
    }

    public static class Builder {
        public Clock2 clock;
        public Map<JobPriority, JobConfig> configs = new HashMap<>();

        public Builder putConfig(JobPriority type, JobConfig config) {
            configs.put(type, config);
            return this;
        }

        public Builder setClock(Clock2 clock) {
            this.clock = clock;
            return this;
        }

        public PriorityJobScheduler build() {
            if (clock == null) {
                throw new NullPointerException("missing required property: clock");
            }
            // Keys are JobPriority values, so fewer keys than values means at least one priority
            // has no config, and a later lookup for it would return null.
            if (configs.keySet().size() < JobPriority.values().length) {
                throw new IllegalStateException("Not all priorities have been configured");
            }
            // The filled map goes to create and this builder switches to a new map, so further
            // putConfig calls do not reach the map that was passed on.
            Map<JobPriority, JobConfig> configs = this.configs;
            this.configs = new HashMap<>();
            return create(clock, configs);
        }
    }

    public abstract Clock2 getClock();

    public abstract Map<JobPriority, JobConfig> getConfigs();

    public JobInfo.Builder configureJob(
            JobInfo.Builder builder, JobPriority priority, long scheduleTimeMs, int numAttempts) {
        builder.setMinimumLatency(computeLatency(priority, scheduleTimeMs, numAttempts));
        // The priority must have a config. create, unlike Builder, does not check that every
        // priority has one.
        applyConstraints(builder, getConfigs().get(priority).getRequiredConstraints());
        return builder;
    }

    public final long backoffDelay(int numAttempts, long initialBackoffMs) {
        // Counts start at 1, so the first attempt gives attempt 0: the log of 0 is negative
        // infinity, the ratio is -0.0, factor becomes 1 and the delay equals initialBackoffMs.
        int attempt = numAttempts - 1;
        // baseDelay only feeds the log. Values of 0 or 1 are replaced with 2 so that baseDelay
        // times attempt is at least 2 from attempt 1 on, and its log stays positive.
        long baseDelay = initialBackoffMs > 1 ? initialBackoffMs : 2;
        // Scales the delay up while baseDelay * attempt is still small.
        double factor = Math.max(1.0, Math.log(10000.0) / Math.log(baseDelay * attempt));
        // For a 1000 ms backoff, attempt 1 gives ln(10000)/ln(1000) ≈ 1.333, so 3 × 1000 × 1.333 =
        // 4000 ms. Attempt 2 gives about 1.212, so 9 × 1000 × 1.212 ≈ 10905 ms. With 30000 ms the
        // ratio is already below 1 at attempt 1, so the delay is simply 3^attempt × 30000.
        return (long) (Math.pow(3, attempt) * initialBackoffMs * factor);
    }

    public long computeLatency(JobPriority priority, long scheduleTimeMs, int numAttempts) {
        // Despite its name, this is the time left until scheduleTimeMs. It is negative once that
        // time has passed, and then it never wins the max below.
        long timeSinceCommit = scheduleTimeMs - getClock().now();
        JobConfig jobConfig = getConfigs().get(priority);
        long backoff = backoffDelay(numAttempts, jobConfig.getInitialBackoffMs());
        // The delay is at least the backoff, at least the time left until scheduleTimeMs, and at
        // most maxLatencyMs. For VERY_LOW, a second attempt gives 3 × 1 day = 3 days, which the
        // 1-day cap cuts back to 1 day.
        return Math.min(Math.max(backoff, timeSinceCommit), jobConfig.getMaxLatencyMs());
    }

    public final void applyConstraints(JobInfo.Builder builder, Set<JobConstraint> requiredConstraints) {
        // The network type is set in both branches, but charging and idle are only ever switched
        // on, so a reused builder keeps any true value set earlier.
        if (requiredConstraints.contains(JobConstraint.NETWORK_UNMETERED)) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        if (requiredConstraints.contains(JobConstraint.DEVICE_CHARGING)) {
            builder.setRequiresCharging(true);
        }
        if (requiredConstraints.contains(JobConstraint.DEVICE_IDLE)) {
            builder.setRequiresDeviceIdle(true);
        }
    }
}
