/*
 * Holder whose constructor ignores its argument; the public version field starts at zero.
 */
package vision.config;

public final class OptionsHolder {

    public OptionsHolder(DefaultOptions options) {
    }

    public int version;
}
