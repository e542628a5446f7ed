/*
 * Bidirectional cursor over positions 0 to size, with each element fetched by index through the
 * abstract OooO0O0. The cursor sits between elements: next reads at the cursor and then advances,
 * while previous steps back and then reads. With size 3 and start 0, next gives index 0 and leaves
 * the cursor at 1, and previous then gives index 0 again.
 */
package com.google.android.gms.internal.measurement;

import java.util.NoSuchElementException;

abstract class o00OO00o extends o00OOOO_2 {
    private final int OooOOOO;
    private int OooOOOo;

    protected o00OO00o(int size, int position) {
        o00O0oO_2.OooO0O0(position, size, "index");
        OooOOOO = size;
        OooOOOo = position;
    }

    protected abstract Object OooO0O0(int index);

    @Override
    public final boolean hasNext() {
        return OooOOOo < OooOOOO;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return OooO0O0(OooOOOo++);
    }

    @Override
    public final int nextIndex() {
        return OooOOOo;
    }

    @Override
    public final boolean hasPrevious() {
        return OooOOOo > 0;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return OooO0O0(--OooOOOo);
    }

    @Override
    public final int previousIndex() {
        // This is -1 when the cursor is at 0.
        return OooOOOo - 1;
    }
}
