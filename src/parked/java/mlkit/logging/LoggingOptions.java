/*
 * Immutable value holding a library name, a firelog flag and an event type, with value-based
 * equals, hashCode and toString. LoggingOptionsBuilder.build only constructs it with a non-null
 * libraryName, which all three methods dereference without a check.
 */
package mlkit.logging;

public final class LoggingOptions extends LoggingOptionsBase {
    public final boolean enableFirelog;
    public final int firelogEventType;
    public final String libraryName;

    public LoggingOptions(String str, boolean z, int i, BuilderMarker builderMarker) {
        this.libraryName = str;
        this.enableFirelog = z;
        this.firelogEventType = i;
    }
    @Override // mlkit.logging.LoggingOptionsBase
    public final int getFirelogEventType() {
        return this.firelogEventType;
    }

    @Override // mlkit.logging.LoggingOptionsBase
    public final String getLibraryName() {
        return this.libraryName;
    }

    @Override // mlkit.logging.LoggingOptionsBase
    public final boolean getEnableFirelog() {
        return this.enableFirelog;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z;
        // Matches any LoggingOptionsBase with the same name, flag and type, read through its
        // getters, so another subclass of the base can compare equal.
        if (obj != this) {
            if (obj instanceof LoggingOptionsBase) {
                LoggingOptionsBase loggingOptionsBase = (LoggingOptionsBase) obj;
                if (this.libraryName.equals(loggingOptionsBase.getLibraryName()) && this.enableFirelog == loggingOptionsBase.getEnableFirelog() && this.firelogEventType == loggingOptionsBase.getFirelogEventType()) {
                    z = true;
                    return z;
                }
            }
            z = false;
            return z;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are folded by XOR and multiplication by 1000003, with 1231 for true and 1237 for
        // false as Boolean.hashCode uses; equal instances hash equally, and overflow simply wraps.
        return ((((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ (true != this.enableFirelog ? 1237 : 1231)) * 1000003) ^ this.firelogEventType;
    }

    @Override
    public final String toString() {
        String str = this.libraryName;
        boolean z = this.enableFirelog;
        int i = this.firelogEventType;
        // The initial capacity is only a sizing hint; the output is the same if the text exceeds
        // it.
        StringBuilder sb = new StringBuilder(str.length() + 106);
        sb.append("MLKitLoggingOptions{libraryName=");
        sb.append(str);
        sb.append(", enableFirelog=");
        sb.append(z);
        sb.append(", firelogEventType=");
        sb.append(i);
        sb.append("}");
        return sb.toString();
    }
}
