/*
 * Immutable session record holding a generator, identifier, start and optional end time, crash
 * flag, app, user, os, device, events list and generatorType, with value-based equals, hashCode
 * and toString. A SessionBuilder gathers values through chained setters, and build creates a
 * Session only when every required property is present. generator, identifier and app must be
 * non-null. The primitives startedAt, crashed and generatorType must have been set explicitly,
 * which the builder tracks in initBits. toBuilder seeds a builder from an existing session, so a
 * changed copy can be rebuilt while the original stays as it is.
 */
package report;

import java.util.List;

public final class Session extends ReportModels.Session {
    public final String generator;
    public final String identifier;
    public final String appQualitySessionId;
    public final long startedAt;
    /**
     * endedAt is boxed so it may be null, whereas startedAt always holds a value.
     */
    public final Long endedAt;
    public final boolean crashed;
    public final Session.SessionApplication app;
    public final Session.SessionUser user;
    public final Session.SessionOperatingSystem os;
    public final Session.SessionDevice device;
    public final List events;
    public final int generatorType;

    @Override
    public final String getIdentifier() {
        return this.identifier;
    }

    @Override
    public final Session.SessionApplication getApp() {
        return this.app;
    }

    @Override
    public final String getAppQualitySessionId() {
        return this.appQualitySessionId;
    }

    @Override
    public final Session.SessionDevice getDevice() {
        return this.device;
    }

    @Override
    public final List getEvents() {
        return this.events;
    }

    @Override
    public final Long getEndedAt() {
        return this.endedAt;
    }

    @Override
    public final String getGenerator() {
        return this.generator;
    }

    @Override
    public final int getGeneratorType() {
        return this.generatorType;
    }

    @Override
    public final Session.SessionOperatingSystem getOs() {
        return this.os;
    }

    @Override
    public final long getStartedAt() {
        return this.startedAt;
    }

    @Override
    public final boolean isCrashed() {
        return this.crashed;
    }

    @Override
    public final Session.SessionUser getUser() {
        return this.user;
    }

    @Override
    public final ReportModels.Session.SessionBuilder toBuilder() {
        return new Session.SessionBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Compares through the getters of any ReportModels.Session, so equality is by value across
        // implementations. generator, identifier and app are compared directly because build
        // guarantees them non-null. The other reference fields accept null on both sides.
        if (o instanceof ReportModels.Session) {
            ReportModels.Session that = (ReportModels.Session) o;
            return this.generator.equals(that.getGenerator()) && this.identifier.equals(that.getIdentifier()) && (this.appQualitySessionId == null ? that.getAppQualitySessionId() == null : this.appQualitySessionId.equals(that.getAppQualitySessionId())) && this.startedAt == that.getStartedAt() && (this.endedAt == null ? that.getEndedAt() == null : this.endedAt.equals(that.getEndedAt())) && this.crashed == that.isCrashed() && this.app.equals(that.getApp()) && (this.user == null ? that.getUser() == null : this.user.equals(that.getUser())) && (this.os == null ? that.getOs() == null : this.os.equals(that.getOs())) && (this.device == null ? that.getDevice() == null : this.device.equals(that.getDevice())) && (this.events == null ? that.getEvents() == null : this.events.equals(that.getEvents())) && this.generatorType == that.getGeneratorType();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.generator.hashCode();
        h$ *= 1000003;
        h$ ^= this.identifier.hashCode();
        h$ *= 1000003;
        h$ ^= this.appQualitySessionId == null ? 0 : this.appQualitySessionId.hashCode();
        h$ *= 1000003;
        // Folds the long into an int by XORing its high and low 32 bits; for startedAt 0x100000002
        // the high part 1 XOR the low part 2 gives 3.
        h$ ^= (int) (this.startedAt >>> 32 ^ this.startedAt);
        h$ *= 1000003;
        h$ ^= this.endedAt == null ? 0 : this.endedAt.hashCode();
        h$ *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        h$ ^= this.crashed ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.app.hashCode();
        h$ *= 1000003;
        h$ ^= this.user == null ? 0 : this.user.hashCode();
        h$ *= 1000003;
        h$ ^= this.os == null ? 0 : this.os.hashCode();
        h$ *= 1000003;
        h$ ^= this.device == null ? 0 : this.device.hashCode();
        h$ *= 1000003;
        h$ ^= this.events == null ? 0 : this.events.hashCode();
        h$ *= 1000003;
        h$ ^= this.generatorType;
        return h$;
    }

    @Override
    public String toString() {
        return "Session{generator=" + this.generator + ", identifier=" + this.identifier + ", appQualitySessionId=" + this.appQualitySessionId + ", startedAt=" + this.startedAt + ", endedAt=" + this.endedAt + ", crashed=" + this.crashed + ", app=" + this.app + ", user=" + this.user + ", os=" + this.os + ", device=" + this.device + ", events=" + this.events + ", generatorType=" + this.generatorType + "}";
    }

    /**
     * No checks are made here. The builder's build verifies the required properties before calling
     * this constructor.
     */
    public Session(String generator, String identifier, String appQualitySessionId, long startedAt, Long endedAt, boolean crashed, Session.SessionApplication app, Session.SessionUser user, Session.SessionOperatingSystem os, Session.SessionDevice device, List events, int generatorType) {
        this.generator = generator;
        this.identifier = identifier;
        this.appQualitySessionId = appQualitySessionId;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.crashed = crashed;
        this.app = app;
        this.user = user;
        this.os = os;
        this.device = device;
        this.events = events;
        this.generatorType = generatorType;
    }

    public static final class SessionBuilder extends ReportModels.Session.SessionBuilder {
        public String generator;
        public String identifier;
        public String appQualitySessionId;
        /**
         * Primitive fields start at 0 or false, so a null check cannot show whether they were set;
         * initBits records that instead.
         */
        public long startedAt;
        public Long endedAt;
        public boolean crashed;
        public ReportModels.Session.SessionApplication app;
        public ReportModels.Session.SessionUser user;
        public ReportModels.Session.SessionOperatingSystem os;
        public ReportModels.Session.SessionDevice device;
        public List events;
        public int generatorType;
        // Set flags: 1 = startedAt, 2 = crashed, 4 = generatorType
        public byte initBits;

        public SessionBuilder() {
        }

        /**
         * Copies every field from an existing session and sets initBits to 7, since all three
         * primitives come from it. The events list reference is shared as returned by the getter,
         * not copied here.
         */
        public SessionBuilder(ReportModels.Session v) {
            this.generator = v.getGenerator();
            this.identifier = v.getIdentifier();
            this.appQualitySessionId = v.getAppQualitySessionId();
            this.startedAt = v.getStartedAt();
            this.endedAt = v.getEndedAt();
            this.crashed = v.isCrashed();
            this.app = v.getApp();
            this.user = v.getUser();
            this.os = v.getOs();
            this.device = v.getDevice();
            this.events = v.getEvents();
            this.generatorType = v.getGeneratorType();
            this.initBits = 7;
        }

        @Override
        public ReportModels.Session.SessionBuilder setGenerator(String generator) {
            // Required references reject null at once, so a builder can only lack them if the
            // setter was never called.
            if (generator == null) {
                throw new NullPointerException("Null generator");
            } else {
                this.generator = generator;
                return this;
            }
        }

        @Override
        public ReportModels.Session.SessionBuilder setIdentifier(String identifier) {
            if (identifier == null) {
                throw new NullPointerException("Null identifier");
            } else {
                this.identifier = identifier;
                return this;
            }
        }

        @Override
        public ReportModels.Session.SessionBuilder setAppQualitySessionId(String appQualitySessionId) {
            this.appQualitySessionId = appQualitySessionId;
            return this;
        }

        @Override
        public ReportModels.Session.SessionBuilder setStartedAt(long startedAt) {
            this.startedAt = startedAt;
            // Sets bit 1 so build knows startedAt was given even when its value is 0.
            this.initBits = (byte)(this.initBits | 1);
            return this;
        }

        @Override
        public ReportModels.Session.SessionBuilder setEndedAt(Long endedAt) {
            this.endedAt = endedAt;
            return this;
        }

        @Override
        public ReportModels.Session.SessionBuilder setCrashed(boolean crashed) {
            this.crashed = crashed;
            // Bit 2 marks crashed as set, so an explicit false counts as supplied.
            this.initBits = (byte)(this.initBits | 2);
            return this;
        }

        @Override
        public ReportModels.Session.SessionBuilder setApp(ReportModels.Session.SessionApplication app) {
            if (app == null) {
                throw new NullPointerException("Null app");
            } else {
                this.app = app;
                return this;
            }
        }

        @Override
        public ReportModels.Session.SessionBuilder setUser(ReportModels.Session.SessionUser user) {
            this.user = user;
            return this;
        }

        @Override
        public ReportModels.Session.SessionBuilder setOs(ReportModels.Session.SessionOperatingSystem os) {
            this.os = os;
            return this;
        }

        @Override
        public ReportModels.Session.SessionBuilder setDevice(ReportModels.Session.SessionDevice device) {
            this.device = device;
            return this;
        }

        @Override
        public ReportModels.Session.SessionBuilder setEvents(List events) {
            this.events = events;
            return this;
        }

        @Override
        public ReportModels.Session.SessionBuilder setGeneratorType(int generatorType) {
            this.generatorType = generatorType;
            // Bit 4 marks generatorType as set, so an explicit 0 counts as supplied.
            this.initBits = (byte)(this.initBits | 4);
            return this;
        }

        @Override
        public ReportModels.Session build() {
            // 7 means bits 1, 2 and 4 are all set. If only setStartedAt and setCrashed were
            // called, initBits is 3, and the else branch reports generatorType along with any null
            // reference fields.
            if (this.initBits == 7 && this.generator != null && this.identifier != null && this.app != null) {
                return new Session(this.generator, this.identifier, this.appQualitySessionId, this.startedAt, this.endedAt, this.crashed, this.app, this.user, this.os, this.device, this.events, this.generatorType);
            } else {
                // Collects every missing property, each prefixed by a space, so a single exception
                // reports them all. A fresh builder with only setGenerator called yields "Missing
                // required properties: identifier startedAt crashed app generatorType".
                StringBuilder sb = new StringBuilder();
                if (this.generator == null) {
                    sb.append(" generator");
                }

                if (this.identifier == null) {
                    sb.append(" identifier");
                }

                if ((this.initBits & 1) == 0) {
                    sb.append(" startedAt");
                }

                if ((this.initBits & 2) == 0) {
                    sb.append(" crashed");
                }

                if (this.app == null) {
                    sb.append(" app");
                }

                if ((this.initBits & 4) == 0) {
                    sb.append(" generatorType");
                }

                throw new IllegalStateException("Missing required properties:" + sb);
            }
        }
    }
}
