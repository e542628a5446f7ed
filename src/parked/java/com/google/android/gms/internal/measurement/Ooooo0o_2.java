/*
 * Iterates all Integer keys from the first iterator, then all String keys from the second,
 * wrapping each in an o00OOooO_2 built from its string form.
 */
package com.google.android.gms.internal.measurement;

import java.util.Objects;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Ooooo0o_2 implements Iterator {
    public final Iterator o000000;
    public final Iterator o000000O;

    public Ooooo0o_2(o0000OO_2 parserOwner, Iterator it, Iterator it2) {
        this.o000000 = it;
        this.o000000O = it2;
        // The owner is only null-checked and never stored.
        Objects.requireNonNull(parserOwner);
    }

    @Override
    public final boolean hasNext() {
        return this.o000000.hasNext() || this.o000000O.hasNext();
    }

    @Override
    public final Object next() {
        if (this.o000000.hasNext()) {
            // An Integer becomes its decimal text, so 7 becomes "7".
            return new o00OOooO_2(((Integer) this.o000000.next()).toString());
        }
        if (this.o000000O.hasNext()) {
            return new o00OOooO_2((String) this.o000000O.next());
        }
        throw new NoSuchElementException();
    }
}
