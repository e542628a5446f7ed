/*
 * Iterates over the keys of the map returned by zzbf's o0000OOO(), exposing them as Strings and
 * refusing removal.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzbf;

import java.util.Objects;

import java.util.Iterator;

public final class KeyIterator implements Iterator {

    public final zzbf source;
    public final Iterator keys;

    public KeyIterator(zzbf eventParams) {
        Objects.requireNonNull(eventParams);
        this.source = eventParams;
        // One iterator is taken here and shared by hasNext and next, so the keys can be walked
        // only once.
        keys = eventParams.o0000OOO().keySet().iterator();
    }

    @Override
    public final String next() {
        // Assumes every key is a String; any other key makes the cast throw ClassCastException.
        return (String) keys.next();
    }

    @Override
    public final boolean hasNext() {
        return keys.hasNext();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Remove not supported");
    }
}
