/*
 * Base for list iterators over a fixed size whose cursor sits between elements. next reads at the
 * cursor and then advances, while previous steps back and then reads. Subclasses only supply
 * getElement.
 */
package app.mlkit.encoders;

import java.util.NoSuchElementException;

abstract class IndexedListIterator extends Oooooo0_2 {
    private final int size;
    private int index;

    protected IndexedListIterator(int size, int position) {
        Checks.checkPositionIndex(position, size, "index");
        this.size = size;
        this.index = position;
    }

    protected abstract Object getElement(int index);

    public final boolean hasNext() {
        return this.index < this.size;
    }

    public final boolean hasPrevious() {
        return this.index > 0;
    }

    public final Object next() {
        if (hasNext()) {
            // With size 3 and index 2, next returns element 2 and leaves index at 3, after which
            // hasNext is false.
            int current = this.index;
            this.index = current + 1;
            return getElement(current);
        }
        throw new NoSuchElementException();
    }

    public final int nextIndex() {
        return this.index;
    }

    public final Object previous() {
        if (hasPrevious()) {
            int current = this.index - 1;
            this.index = current;
            return getElement(current);
        }
        throw new NoSuchElementException();
    }

    public final int previousIndex() {
        // At the start, where index is 0, this returns -1.
        return this.index - 1;
    }
}
