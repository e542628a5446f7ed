/*
 * Sends encoded log events to a CCT destination through the Firebase data transport. The
 * constructor initializes the runtime and wraps a proto transport in a Lazy, so it is created on
 * first use. A JSON transport is wrapped the same way only when the destination supports JSON.
 * encodeEvent turns a writer into an Event, and send routes it by the configured mode.
 */
package app.mlkit.encoders;

import android.content.Context;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.cct.CCTDestination;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

public final class LogEventSender implements EventSender {

    private Provider jsonTransport;
    private final SenderConfig config;
    private final Provider protoTransport;

    public LogEventSender(Context context, SenderConfig config) {
        this.config = config;
        final CCTDestination cctDestination = CCTDestination.OooO0oO;
        TransportRuntime.initialize(context);
        final TransportFactory transport = TransportRuntime.getInstance().newFactory(cctDestination);
        if (cctDestination.getSupportedEncodings().contains(Encoding.of("json"))) {
            jsonTransport = new Lazy(new MlKitJsonSupplier(transport));
        }
        protoTransport = new Lazy(new ProtoSupplier(transport));
    }

    /**
     * Event code 0 builds the Event with OooO0oO and any other code with OooO0o0; both payloads
     * are serialized for the configured mode.
     */
    static Event encodeEvent(SenderConfig config, LogEventWriter event) {
        int mode = config.getMode();
        return event.getEventCode() != 0
                ? Event.OooO0o0(event.toBytes(mode, false))
                : Event.OooO0oO(event.toBytes(mode, false));
    }

    @Override
    public final void send(LogEventWriter event) {
        // Mode 0 goes to JSON and any other mode goes to proto; if no JSON transport was created,
        // a mode-0 event is not sent.
        if (config.getMode() == 0) {
            if (jsonTransport != null) {
                ((Transport) this.jsonTransport.get()).send(encodeEvent(config, event));
            }
        } else {
            ((Transport) protoTransport.get()).send(encodeEvent(config, event));
        }
    }
}
