/*
 * Sections form a tree that flattens into one list of items. A group section's items are its
 * children's items joined in list order, and a leaf section supplies its items through
 * getLocalCount and getLocalItem. The recursive visit, put and remove methods walk the tree.
 * Before each nested call they add the item count of earlier siblings to the shared observer's
 * offset, and they subtract it again afterwards. This lets a notification raised at any depth
 * arrive at its flattened position.
 */
package app.section;

import androidx.arch.core.util.Function;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import action.BatchAction;

public abstract class Section {
    public final int key;
    /**
     * Child sections in display order; getItemCount, getItem and invokeAll read them only when
     * group is true.
     */
    private final List children = new LinkedList();
    public final boolean group;

    public Section(int key) {
        this(key, false);
    }

    public Section(int key, boolean group) {
        this.key = key;
        this.group = group;
    }

    private static int compareKeys(Comparator cmp, Section lhs, Section rhs) {
        return cmp.compare(lhs.key, rhs.key);
    }

    /**
     * Depth-first search. A matching section returns the visitor's result without its children
     * being searched. Otherwise each child is tried in order with the offset raised by the items
     * before it; for example, the third child sees the offset plus the counts of the first two.
     * The search returns true at the first child that reports true.
     */
    @SuppressWarnings("unchecked")
    boolean visit(Function<Section,Boolean> matcher, SectionAdapter.SectionVisitor visitor, SectionAdapter.ForwardingObserver observer) {
        if (matcher.apply(this)) {
            return visitor.visit(this, observer);
        }
        int offset = 0;
        for (Object o : children) {
            Section s = (Section) o;
            observer.offset += offset;
            boolean handled = s.visit(matcher, visitor, observer);
            observer.offset -= offset;
            if (handled) {
                return true;
            }
            offset += s.getItemCount();
        }
        return false;
    }

    /**
     * Applies the invoker to every leaf item in tree order. It stops at the first call that
     * returns false and passes false up so that callers stop too.
     */
    boolean invokeAll(BatchAction invoker) {
        if (group) {
            for (Object o : children) {
                Section s = (Section) o;
                if (!s.invokeAll(invoker)) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < getLocalCount(); i++) {
                Object item = getLocalItem(i);
                // The result is unboxed, so invoke must return a non-null Boolean.
                if (!(Boolean) invoker.invoke(item)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Maps a flattened index to a leaf item by subtracting each child's count until the index
     * falls inside one. For example, with children of 2 and 3 items, index 3 gives the second
     * child's item 1. A leaf passes the index straight to getLocalItem.
     */
    public Object getItem(int index) {
        if (group) {
            int remaining = index;
            for (Object so : children) {
                Section s = (Section) so;
                int c = s.getItemCount();
                if (remaining < c) {
                    return s.getItem(remaining);
                }
                remaining -= c;
            }
            throw new IndexOutOfBoundsException(key + " index:" + index + " total:" + getItemCount());
        } else {
            return getLocalItem(index);
        }
    }

    /**
     * Adds node as a child of the group whose key equals parent, searching depth-first. It returns
     * false for leaves and when no group in this subtree has that key.
     */
    @SuppressWarnings("unchecked")
    boolean put(Integer parent, Section node, Comparator ordered, SectionAdapter.ForwardingObserver observer) {
        if (!group) {
            return false;
        } else if (parent == key) {
            int offset = 0;
            // With a comparator, children stay ordered by key: a child with an equal key is
            // replaced, otherwise node goes before the first child with a larger key.
            if (ordered != null) {
                ListIterator iter = children.listIterator();
                Comparator cmp = (Comparator<Section>) (before, after) -> compareKeys(ordered, before, after);
                while (iter.hasNext()) {
                    Section s = (Section) iter.next();
                    int result = cmp.compare(s, node);
                    if (result == 0) {
                        iter.remove();
                        iter.add(node);
                        // A replacement may change the item count, so the whole data set is
                        // reported as changed instead of a range.
                        observer.onChanged();
                        return true;
                    } else if (result > 0) {
                        // Steps back over the larger child so add places node before it; offset
                        // now counts only the earlier children, which is node's start within this
                        // group.
                        iter.previous();
                        iter.add(node);
                        observer.onItemRangeInserted(offset, node.getItemCount());
                        return true;
                    }
                    offset += s.getItemCount();
                }
            } else {
                ListIterator iter = children.listIterator();
                while (iter.hasNext()) {
                    Section s = (Section) iter.next();
                    if (s.key == node.key) {
                        iter.remove();
                        iter.add(node);
                        observer.onChanged();
                        return true;
                    }
                    offset += s.getItemCount();
                }
            }
            // With no match and no larger key, node is appended, and offset then equals the sum of
            // all children's counts.
            children.add(node);
            observer.onItemRangeInserted(offset, node.getItemCount());
            return true;
        } else {
            boolean add = false;
            int offset = 0;
            for (ListIterator it = children.listIterator(); it.hasNext(); ) {
                Section s = (Section) it.next();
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
     * A section whose key matches returns itself so that its direct parent can unlink it; the
     * parent then returns it upward. Otherwise the result is null.
     */
    Section remove(int key, SectionAdapter.ForwardingObserver observer) {
        if (this.key == key) {
            return this;
        }
        Section removed = null;
        int offset = 0;
        for (ListIterator it = children.listIterator(); it.hasNext(); ) {
            Section s = (Section) it.next();
            observer.offset += offset;
            removed = s.remove(key, observer);
            if (removed == s) {
                it.remove();
                // The offset still includes the earlier siblings' items at this point, so position
                // 0 maps to the removed child's first flattened position.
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

    /**
     * Counts are recomputed recursively on every call.
     */
    public int getItemCount() {
        if (group) {
            int count = 0;
            for (Object o : children) {
                Section s = (Section) o;
                count += s.getItemCount();
            }
            return count;
        } else {
            return getLocalCount();
        }
    }

    /**
     * Number of items owned by a leaf; used only when group is false.
     */
    public abstract int getLocalCount();

    public abstract Object getLocalItem(int index);
}
