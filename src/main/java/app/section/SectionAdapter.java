/*
 * Presents a list of top-level sections to a MultiTypeAdapter as one flat item list, and relays
 * structural changes to that adapter. get, size and isEmpty walk the sections and sum their item
 * counts, so positions match Section.getItem. Edits at the top level notify the adapter directly.
 * Nested edits go through one ForwardingObserver, whose offset is raised by the item count of
 * earlier siblings during a walk and lowered afterwards. Notifications reach nothing until
 * setAdapter binds an adapter.
 */
package app.section;

import androidx.arch.core.util.Function;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.AdapterListApi;
import com.lanmerex.TmExApp.adapter.SelectGroupAdapter;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import action.BatchAction;

public class SectionAdapter extends SelectGroupAdapter implements AdapterListApi {

    /**
     * Shared by every walk; each loop undoes its own addition to offset, so the offset returns to
     * its starting value when a walk ends.
     */
    private final ForwardingObserver observer = new ForwardingObserver();
    /**
     * Top-level sections in display order; setSections stores the caller's list itself.
     */
    private List sections = new LinkedList();
    private MultiTypeAdapter adapter;

    private static Boolean startsAt(int start, Section s) {
        return s.key == start;
    }

    private static int compareStarts(Comparator cmp, Section lhs, Section rhs) {
        return cmp.compare(lhs.key, rhs.key);
    }

    /**
     * Detaches the previous adapter only if it still shows this list, then binds and fully
     * refreshes the new one. The observer gets the same adapter so that nested notifications reach
     * it. Passing null only detaches.
     */
    @Override
    public void setAdapter(MultiTypeAdapter adapter) {
        if (this.adapter != null && this.adapter.getData() == this) {
            this.adapter.setData(null);
            this.adapter.notifyDataSetChanged();
        }
        this.adapter = adapter;
        this.observer.adapter = adapter;
        if (adapter != null) {
            adapter.setData(this);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean visitAt(int keyStart, SectionVisitor visitor) {
        return visit(s -> startsAt(keyStart, s), visitor);
    }

    /**
     * A top-level section that does not match is skipped, and its children are not searched. A
     * matching one is passed on to Section.visit, which tests it again and hands it to the visitor
     * with the observer offset at its flattened start.
     */
    public boolean visit(Function<Section, Boolean> matcher, SectionVisitor visitor) {
        int offset = 0;
        for (Object so : sections) {
            Section s = (Section) so;
            observer.offset += offset;
            boolean handled = matcher.apply(s) ? s.visit(matcher, visitor, observer) : false;
            observer.offset -= offset;
            if (handled) {
                return true;
            }
            offset += s.getItemCount();
        }
        return false;
    }

    public void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the whole walk as soon as one section reports false.
     */
    public void invokeAll(BatchAction invoker) {
        for (Object so : sections) {
            Section s = (Section) so;
            if (!s.invokeAll(invoker)) {
                return;
            }
        }
    }

    /**
     * Searches top-level sections only; a key that exists only in a nested section gives null.
     */
    public Section findSection(int key) {
        for (Object so : sections) {
            Section s = (Section) so;
            if (s.key == key) {
                return s;
            }
        }
        return null;
    }

    public MultiTypeAdapter getAdapter() {
        return adapter;
    }

    /**
     * A null parent inserts at the top level using the same rules as Section.put, but notifies the
     * adapter directly. A replacement refreshes everything, and an insertion reports the node's
     * items at offset. A non-null parent is searched for through the tree.
     */
    @SuppressWarnings("unchecked")
    public boolean put(Integer parent, Section node, Comparator ordered) {
        if (parent == null) {
            int offset = 0;
            if (ordered != null) {
                ListIterator iter = sections.listIterator();
                Comparator cmp = (Comparator<Section>) (before, after) -> compareStarts(ordered, before, after);
                while (iter.hasNext()) {
                    Section s = (Section) iter.next();
                    int result = cmp.compare(s, node);
                    if (result == 0) {
                        iter.remove();
                        iter.add(node);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return true;
                    } else if (result > 0) {
                        // For example, with keys 1 (4 items) and 5 and a natural-order comparator,
                        // adding key 3 stops at key 5 with offset 4, so the node's items are
                        // reported inserted at 4.
                        iter.previous();
                        iter.add(node);
                        if (adapter != null) {
                            adapter.notifyItemRangeInserted(offset, node.getItemCount());
                        }
                        return true;
                    }
                    offset += s.getItemCount();
                }
            } else {
                ListIterator iter = sections.listIterator();
                while (iter.hasNext()) {
                    Section s = (Section) iter.next();
                    if (s.key == node.key) {
                        iter.remove();
                        iter.add(node);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                    offset += s.getItemCount();
                }
            }
            sections.add(node);
            if (adapter != null) {
                adapter.notifyItemRangeInserted(offset, node.getItemCount());
            }
            return true;
        } else {
            boolean add = false;
            int offset = 0;
            for (ListIterator iter = sections.listIterator(); iter.hasNext(); ) {
                Section s = (Section) iter.next();
                // Each top-level section sees the number of items before it, so a nested insert is
                // reported at its flattened position.
                observer.offset += offset;
                add = s.put(parent, node, ordered, observer);
                observer.offset -= offset;
                if (add) {
                    break;
                }
                offset += s.getItemCount();
            }
            return add;
        }
    }

    /**
     * Iterates the live list; changes made through this iterator are not reported to the adapter.
     */
    public ListIterator sectionIterator() {
        return sections.listIterator();
    }

    /**
     * Unordered top-level add: it replaces a section with the same key, or else appends.
     */
    public boolean add(Section s) {
        return put(null, s, null);
    }

    public void setSections(List sections) {
        if (sections == null) {
            this.sections = new LinkedList();
        } else {
            this.sections = sections;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first section with this key found depth-first, unlinks it from its parent and
     * reports its items as removed at their flattened start. Returns the section, or null when no
     * section has the key.
     */
    public Section removeSection(int key) {
        Section removed = null;
        int offset = 0;
        for (ListIterator iter = sections.listIterator(); iter.hasNext(); ) {
            Section s = (Section) iter.next();
            observer.offset += offset;
            removed = s.remove(key, observer);
            // A top-level match is unlinked here; the offset includes the items of earlier
            // sections, so position 0 maps to the section's first item.
            if (removed == s) {
                iter.remove();
                observer.onItemRangeRemoved(0, removed.getItemCount());
            }
            observer.offset -= offset;
            if (removed != null) {
                break;
            }
            offset += s.getItemCount();
        }
        return removed;
    }

    @Override
    public void clear() {
        sections.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Subtracts each section's count in turn; for example, with counts 3 and 2, index 4 gives the
     * second section's item 1. An index at or beyond size throws.
     */
    @Override
    public Object get(int index) {
        int remaining = index;
        for (Object o : sections) {
            Section s = (Section) o;
            int c = s.getItemCount();
            if (remaining < c) {
                return s.getItem(remaining);
            }
            remaining -= c;
        }
        throw new IndexOutOfBoundsException("index:" + index + " total:" + size());
    }

    /**
     * Stops at the first section that has items instead of summing every count.
     */
    @Override
    public boolean isEmpty() {
        for (Object s : sections) {
            if (((Section) s).getItemCount() > 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int size() {
        int count = 0;
        for (Object o : sections) {
            Section s = (Section) o;
            count += s.getItemCount();
        }
        return count;
    }

    /**
     * Receives the matched section and the shared observer. Its offset is the section's flattened
     * start, so positions sent relative to the section reach the adapter correctly. Returning true
     * ends the search.
     */
    public interface SectionVisitor {
        boolean visit(Section node, RecyclerView.AdapterDataObserver observer);
    }

    /**
     * Turns positions relative to a section into adapter positions by adding offset, and drops
     * notifications while no adapter is set.
     */
    static class ForwardingObserver extends RecyclerView.AdapterDataObserver {

        MultiTypeAdapter adapter;
        /**
         * Flattened start of the section currently being walked; callers add to it and subtract
         * from it around each nested call.
         */
        int offset = 0;

        @Override
        public void onChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (adapter != null) {
                adapter.notifyItemRangeChanged(offset + positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (adapter != null) {
                adapter.notifyItemRangeInserted(offset + positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (adapter != null) {
                // Forwarded as a move of the single item at fromPosition; itemCount is not passed
                // on.
                adapter.notifyItemMoved(offset + fromPosition, offset + toPosition);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (adapter != null) {
                adapter.notifyItemRangeRemoved(offset + positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (adapter != null) {
                adapter.notifyItemRangeChanged(offset + positionStart, itemCount, payload);
            }
        }
    }
}
