/*
 * Lookup tables that map character codes to JSON escape output, covering codes 0 to 92.
 * escapeStrings holds the full escape text for each character that needs one, and escapeCodes
 * holds a compact per-character code over the same index range. Both tables are filled once at
 * class load and handed out as the same mutable arrays by the getters.
 */
package json;

public abstract class JsonEscapes {

    // Escape sequences indexed by character code; control characters get unicode escapes.
    public static final String[] escapeStrings = new String[93];

    /**
     * Only the low four bits are used, so values 0 to 9 map to the digits '0' to '9' and values 10
     * to 15 map to the letters 'a' to 'f'; for example, 11 + 87 gives 'b'.
     */
    public static final char hexDigit(int i) {
        int nibble = i & 15;
        return (char) (nibble < 10 ? nibble + 48 : nibble + 87);
    }

    static {
        for (int i = 0; i < 32; i++) {
            escapeStrings[i] = "\\u" + hexDigit(i >> 12) + hexDigit(i >> 8) + hexDigit(i >> 4) + hexDigit(i);
        }
        escapeStrings[34] = "\\\"";
        escapeStrings[92] = "\\\\";
        // These entries overwrite the generic unicode escapes written by the loop for the five
        // control characters that have short forms.
        escapeStrings[9] = "\\t";
        escapeStrings[8] = "\\b";
        escapeStrings[10] = "\\n";
        escapeStrings[13] = "\\r";
        escapeStrings[12] = "\\f";
    }

    // 1 marks a control character; other entries hold the character that follows the backslash.
    public static final byte[] escapeCodes = new byte[93];

    static {
        // Codes 0 to 31 are flagged with 1 first; the short-form entries below then replace that
        // flag for their characters.
        for (int i = 0; i < 32; i++) {
            escapeCodes[i] = 1;
        }
        // Every index that is not set here or in the loop keeps the array default of 0.
        escapeCodes[34] = 34;
        escapeCodes[92] = 92;
        escapeCodes[9] = 116;
        escapeCodes[8] = 98;
        escapeCodes[10] = 110;
        escapeCodes[13] = 114;
        escapeCodes[12] = 102;
    }

    public static final byte[] getEscapeCodes() {
        return escapeCodes;
    }

    public static final String[] getEscapeStrings() {
        return escapeStrings;
    }
}
