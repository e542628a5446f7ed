/*
 * Captures the arguments for one LanguageIdentifierImpl.OooO0o0 call, so createClient can make
 * that call later, and more than once, each time returning a LogSink.
 */
package languageid.internal;

import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl;

import mlkit.logging.EventListener2;
import telemetry.LogOptions;
import mlkit.logging.LogSink;
import mlkit.logging.Result;

public final class LanguageIdClientConfig {

    public final LanguageIdentifierImpl impl;
    public final long timeout;
    public final boolean enableFlag;
    public final LogOptions options;
    public final EventListener2 eventListener;
    public final Result settings;

    public LanguageIdClientConfig(LanguageIdentifierImpl impl, long timeout, boolean enableFlag, LogOptions options, EventListener2 eventListener, Result settings) {
        this.impl = impl;
        this.timeout = timeout;
        this.enableFlag = enableFlag;
        this.options = options;
        this.eventListener = eventListener;
        this.settings = settings;
    }

    public final LogSink createClient() {
        // All five arguments are the stored constructor values.
        return this.impl.OooO0o0(this.timeout, this.enableFlag, this.options, this.eventListener, this.settings);
    }
}
