/*
 * Builder for LoggingOptions that records in initBits which of the two required flags were
 * supplied, and refuses to build until both bits are set and libraryName is non-null.
 */
package mlkit.logging;

public final class LoggingOptionsBuilder extends LoggingOptionsBuilderBase {
    public boolean enableFirelog;
    public int firelogEventType;
    public String libraryName;
    // Bit 1: enableFirelog set, bit 2: firelogEventType set
    public byte initBits;

    @Override // mlkit.logging.LoggingOptionsBuilderBase
    public final LoggingOptionsBuilderBase setEnableFirelog(boolean z) {
        this.enableFirelog = z;
        // Setting bit 1 lets build tell that this value was supplied, since a false boolean alone
        // cannot show that.
        this.initBits = (byte) (this.initBits | 1);
        return this;
    }

    @Override // mlkit.logging.LoggingOptionsBuilderBase
    public final LoggingOptionsBuilderBase setFirelogEventType(int firelogEventType) {
        this.firelogEventType = firelogEventType;
        // Setting bit 2 marks the event type as supplied, for the same reason.
        this.initBits = (byte) (this.initBits | 2);
        return this;
    }

    public final LoggingOptionsBuilderBase setLibraryName(String str) {
        this.libraryName = str;
        return this;
    }

    @Override // mlkit.logging.LoggingOptionsBuilderBase
    public final LoggingOptionsBase build() {
        StringBuilder sb;
        // Both bits set gives initBits 3; together with a non-null libraryName this is the only
        // path that returns options.
        if (this.initBits == 3 && this.libraryName != null) {
            return new LoggingOptions(this.libraryName, this.enableFirelog, this.firelogEventType, null);
        }
        // Otherwise every missing property is named: with only setLibraryName called, initBits is
        // 0 and the message reads "Missing required properties: enableFirelog firelogEventType".
        sb = new StringBuilder();
        if (this.libraryName == null) {
            sb.append(" libraryName");
        }
        if ((this.initBits & 1) == 0) {
            sb.append(" enableFirelog");
        }
        if ((this.initBits & 2) == 0) {
            sb.append(" firelogEventType");
        }
        throw new IllegalStateException("Missing required properties:".concat(sb.toString()));
    }
}
