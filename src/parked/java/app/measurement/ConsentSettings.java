/*
 * Tracks, per consent type, which source last set that consent. It converts the whole map to and
 * from a compact string: a leading '1' plus one character per type, in enum order. Types missing
 * from the map read as UNSET.
 */
package app.measurement;

import java.util.EnumMap;

public final class ConsentSettings {
    public final EnumMap sources = new EnumMap<>(ConsentType.class);

    public ConsentSettings() {
    }

    // Expects a leading '1' followed by one character per consent type.
    public static ConsentSettings parse(String str) {
        EnumMap enumMap = new EnumMap<>(ConsentType.class);
        // Strings not starting with '1' produce empty settings, where every type reads as UNSET.
        if (str.length() > ConsentType.values().length && str.charAt(0) == '1') {
            int i = 1;
            for (ConsentType consentType : ConsentType.values()) {
                // Characters are taken from index 1 onward in enum order, matching the layout
                // toString writes.
                enumMap.put(consentType, ConsentSource.fromChar(str.charAt(i)));
                i++;
            }
            return new ConsentSettings(enumMap);
        }
        return new ConsentSettings();
    }

    public final ConsentSource getSource(ConsentType consentType) {
        ConsentSource consentSource = (ConsentSource) this.sources.get(consentType);
        return consentSource == null ? ConsentSource.UNSET : consentSource;
    }

    public final void setSource(ConsentType consentType, int i) {
        ConsentSource consentSource;
        // Numeric codes map as follows: -30 to TCF, -20 and 0 to API, -10 to MANIFEST, 30 to
        // INITIALIZATION, and any other value to UNSET.
        if (i != -30) {
            if (i != -20) {
                if (i != -10) {
                    consentSource = i != 0 ? i != 30 ? ConsentSource.UNSET : ConsentSource.INITIALIZATION : ConsentSource.API;
                } else {
                    consentSource = ConsentSource.MANIFEST;
                }
            } else {
                consentSource = ConsentSource.API;
            }
        } else {
            consentSource = ConsentSource.TCF;
        }
        this.sources.put(consentType, consentSource);
    }

    public final void setSource(ConsentType consentType, ConsentSource consentSource) {
        this.sources.put(consentType, consentSource);
    }

    @Override
    public final String toString() {
        // The leading "1" is the marker that parse checks for.
        StringBuilder sb = new StringBuilder("1");
        for (ConsentType consentType : ConsentType.values()) {
            ConsentSource consentSource = (ConsentSource) this.sources.get(consentType);
            if (consentSource == null) {
                consentSource = ConsentSource.UNSET;
            }
            sb.append(consentSource.toChar());
        }
        return sb.toString();
    }

    public ConsentSettings(EnumMap enumMap) {
        this.sources.putAll(enumMap);
    }
}
