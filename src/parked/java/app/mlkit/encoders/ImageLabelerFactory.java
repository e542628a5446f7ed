/*
 * Builds one MlLatencyLogger for each SenderConfig key. Each logger gets the shared ML context, an
 * event sender made for that config, and the config's model name.
 */
package app.mlkit.encoders;

import o00Oo0oO.OooO;
import o00Oo0oO.OooO0o0_2;
import o00Oo0oO.OooOOO0_2;

final class ImageLabelerFactory extends OooO0o0_2 {
    ImageLabelerFactory(ImageLabelerComponent component) {
    }

    @Override
    protected final Object OooO00o(Object key) {
        SenderConfig senderConfig = (SenderConfig) key;
        OooO mlKitContext = OooO.OooO0OO();
        MlEventSender eventSender = new MlEventSender(OooO.OooO0OO().OooO0O0(), senderConfig);
        return new MlLatencyLogger(mlKitContext.OooO0O0(), (OooOOO0_2) mlKitContext.OooO00o(OooOOO0_2.class), eventSender, senderConfig.getModelName());
    }
}
