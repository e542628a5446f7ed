/*
 * Gathers object encoders keyed by class and builds a ProtobufEncoder from fresh HashMap copies of
 * both maps, so registrations made later do not reach an encoder already built. Registering a
 * class also removes that class from valueEncoders, leaving at most one kind of encoder per class.
 */
package app.encoding;

import o00OO0O.OooO0OO_2;
import o00OO0OO.OooO0O0_2;

import java.util.HashMap;
import java.util.Map;

public final class ProtobufEncoderBuilder implements OooO0O0_2 {
    public static final int defaultIndex = 0;
    private static final OooO0OO_2 fallbackEncoder = ProtobufDefaultEncoder.INSTANCE;
    private final Map encoders = new HashMap();
    private final Map valueEncoders = new HashMap();
    private final OooO0OO_2 fallback = fallbackEncoder;

    @Override
    public final OooO0O0_2 OooO00o(Class cls, OooO0OO_2 objectEncoder) {
        this.encoders.put(cls, objectEncoder);
        this.valueEncoders.remove(cls);
        return this;
    }

    public final ProtobufEncoder build() {
        return new ProtobufEncoder(new HashMap(this.encoders), new HashMap(this.valueEncoders), this.fallback);
    }
}
