/*
 * Value key built from a dialog id, message id and kind; equals and hashCode both use all three
 * fields, so keys with equal triples find the same hash-map entry.
 */
package app.translate;

import java.util.Objects;

public class TranslationKey {
    /**
     * Fields are public and mutable, and changing one after the key is stored in a hash-based
     * collection makes that entry unreachable.
     */
    public long dialogId;
    public int messageId;
    public int kind;

    public TranslationKey(long dialogId, int messageId, int kind) {
        this.dialogId = dialogId;
        this.messageId = messageId;
        this.kind = kind;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TranslationKey)) return false;
        TranslationKey key = (TranslationKey) o;
        return dialogId == key.dialogId
                && messageId == key.messageId
                && kind == key.kind;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dialogId, messageId, kind);
    }

    @Override
    public String toString() {
        return "[" + dialogId + "," + messageId + "," + kind + "]";
    }
}
