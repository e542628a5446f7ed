/*
 * Presents a linked list of Section objects as one flat, read-only List: each section adds a
 * header row (the Section itself) when its tag is non-null, then its visible items. Only size,
 * isEmpty and get work; every other List method throws UnsupportedOperationException. While a
 * section's expanded flag is true, its default, and it holds more than retractLimit items, only
 * the first retractLimit items are exposed. get walks the sections in list order, subtracting each
 * section's row count until the index falls inside one, and insertSorted places sections in
 * ascending id order.
 */
package app.hashtag.data;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

public class SectionedList implements List<Object> {
    /**
     * Flat indexes follow the order of this list; the field is package-visible, so only
     * insertSorted keeps it ordered by id.
     */
    LinkedList<Section> sections = new LinkedList<>();

    @Override
    public int size() {
        int size = 0;
        for (Section section : sections) {
            size += section.getItemCount();
        }
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Like every List method here except size, isEmpty and get, this throws, so a for-each loop
     * over this list fails; walk it with size and get instead.
     */
    @NonNull
    @Override
    public Iterator<Object> iterator() {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] a) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * With section A (header and 2 items, 3 rows) then B (no header, 4 items), get(4) leaves rest
     * 4 - 3 = 1 and returns B's items[1]; an index past all rows throws with the total.
     */
    @Override
    public Object get(int index) {
        int rest = index;
        for (Section section : sections) {
            int size = section.getItemCount();
            if (rest < size) {
                return section.getItem(rest);
            }
            rest -= size;
        }
        throw new IndexOutOfBoundsException("index:" + index + " total:" + this.size());
    }

    @Override
    public Object set(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(int index, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int indexOf(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int lastIndexOf(Object o) {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public ListIterator<Object> listIterator() {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public ListIterator<Object> listIterator(int index) {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public List<Object> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object o) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void forEach(Consumer<? super Object> action) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeIf(Predicate<? super Object> filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void replaceAll(UnaryOperator<Object> operator) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sort(Comparator<? super Object> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Spliterator<Object> spliterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Stream<Object> stream() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Stream<Object> parallelStream() {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T[] toArray(IntFunction<T[]> generator) {
        throw new UnsupportedOperationException();
    }

    /**
     * A group of rows; items is a public LinkedList that callers fill directly, so each positional
     * read walks it.
     */
    public static class Section {
        final int sectionId;
        final String tag;
        final String text;
        final String extra;
        public final List<Object> items = new LinkedList<>();
        private final int retractLimit;
        /**
         * True from the start, so a section that overflows shows only retractLimit items until
         * setExpanded(false).
         */
        private boolean expanded = true;

        public Section(int sectionId, String tag, String text, String extra, int retractLimit) {
            this.sectionId = sectionId;
            this.tag = tag;
            this.text = text;
            this.extra = extra;
            this.retractLimit = retractLimit;
        }

        public boolean isRetractActive() {
            return expanded && hasOverflow();
        }

        public boolean hasOverflow() {
            return items.size() > retractLimit;
        }

        public String getText() {
            return text;
        }

        public String getExtra() {
            return extra;
        }

        /**
         * With a limit of 3 and 5 items this gives 3 while truncation is on, and 5 after
         * setExpanded(false).
         */
        public int getVisibleCount() {
            if (isRetractActive()) {
                return Math.min(items.size(), retractLimit);
            }
            return items.size();
        }

        public String getTag() {
            return tag;
        }

        /**
         * Any non-null tag, the empty string included, adds one header row.
         */
        public int getItemCount() {
            return tag == null ? getVisibleCount() : getVisibleCount() + 1;
        }

        public int getSectionId() {
            return sectionId;
        }

        /**
         * With a tag, position 0 is the section itself and position p maps to items[p - 1]; with a
         * limit of 3, 5 items and truncation on, positions 0 to 3 work and 4 throws because 4 - 1
         * >= 3.
         */
        public Object getItem(int position) {
            if (tag == null) {
                if (isRetractActive() && position >= retractLimit) {
                    throw new IndexOutOfBoundsException("index:" + position + " retract count:" + retractLimit);
                }
                return items.get(position);
            }
            if (isRetractActive() && position - 1 >= retractLimit) {
                throw new IndexOutOfBoundsException("index:" + position + " retract count:" + retractLimit);
            }
            return position == 0 ? this : items.get(position - 1);
        }

        /**
         * Ignored while the items fit the limit, so the flag keeps its last value until the
         * section overflows.
         */
        public void setExpanded(boolean expanded) {
            if (!hasOverflow()) {
                return;
            }
            this.expanded = expanded;
        }
    }

    /**
     * Always one row and nothing else: its empty tag makes a header, getVisibleCount is 0 and
     * hasOverflow is false, so get returns the placeholder itself.
     */
    public static class PlaceholderSection extends Section {
        /**
         * Public, mutable and read at construction, so changing it affects only placeholders built
         * afterwards; insertSorted skips a second placeholder with the same id.
         */
        public static int placeholderId = -1;

        public PlaceholderSection() {
            super(placeholderId, "", null, null, Integer.MAX_VALUE);
        }

        @Override
        public boolean hasOverflow() {
            return false;
        }

        @Override
        public int getVisibleCount() {
            return 0;
        }

        @Override
        public void setExpanded(boolean expanded) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Removes only the first section with that id and does nothing if none matches.
     */
    public void removeById(int sectionId) {
        Iterator<Section> iter = sections.listIterator();
        while (iter.hasNext()) {
            if (iter.next().sectionId == sectionId) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Linear scan; returns null when no section has that id.
     */
    public Section findById(int sectionId) {
        for (Section section : sections) {
            if (section.sectionId == sectionId) {
                return section;
            }
        }
        return null;
    }

    // Keeps sections ordered by id and ignores duplicates
    public void insertSorted(Section section) {
        // Counts sections until one with a larger id: with ids 1, 5, 9, inserting 6 lands at index
        // 2, giving 1, 5, 6, 9, and an existing equal id means the section already in place stays.
        int index = 0;
        for (Section sct : sections) {
            if (sct.sectionId > section.sectionId) {
                break;
            } else if (sct.sectionId == section.sectionId) {
                return;
            }
            index++;
        }
        sections.add(index, section);
    }


}
