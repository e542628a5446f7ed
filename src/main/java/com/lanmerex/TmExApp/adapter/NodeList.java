/*
 * A doubly linked list of values whose iterators stay usable when nodes are removed during
 * iteration. Every iterator is recorded as a key in a WeakHashMap, so an iterator no longer
 * referenced elsewhere drops out once it is garbage collected. remove tells each recorded iterator
 * about the node before unlinking it, so the iterator can move its cursor or end past that node.
 * An iterator's end is fixed to the tail when it is created, so values appended later are not
 * visited by it. count tracks the size and is kept in step by add and remove.
 */
package com.lanmerex.TmExApp.adapter;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

public class NodeList<T> implements Iterable<T> {

    // Live iterators, told about removed nodes so they can skip them
    public final WeakHashMap iterators = new WeakHashMap();

    public int count = 0;
    public Node head;
    public Node tail;

    /**
     * Appends at the tail and always returns true. Null values are accepted here, although
     * indexOf, contains and remove never match null.
     */
    public boolean add(T item) {
        var node = new Node(item);
        count++;
        if (tail == null) {
            head = tail = node;
        } else {
            tail.next = node;
            node.previous = tail;
            tail = node;
        }
        return true;
    }

    public boolean contains(Object item) {
        var index = indexOf(item);
        return index != -1;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        else if (!(obj instanceof NodeList)) return false;
        else {
            var another = (NodeList) obj;
            var size = size();
            // Sizes are compared first, then the elements pairwise in order using the left
            // element's equals.
            if (size == another.size()) {
                var iterator = iterator();
                var other = another.iterator();
                while (iterator.hasNext() && other.hasNext()) {
                    var left = iterator.next();
                    var right = other.next();
                    if ((left == null && right != null) || (left != null && !left.equals(right))) {
                        return false;
                    }
                }
                return !iterator.hasNext() && !other.hasNext();
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // Sums the element hashes, so the result does not depend on order, while equals does.
        var sum = 0;
        for (var v : this) {
            sum += Objects.hashCode(v);
        }
        return sum;
    }

    /**
     * Scans linearly from head using equals and returns the 0-based position of the first match,
     * or -1 for null or for no match.
     */
    public int indexOf(Object element) {
        if (element == null) {
            return -1;
        } else {
            var step = head;
            var index = 0;
            while (step != null) {
                if (element.equals(step.value))
                    return index;
                index++;
                step = step.next;
            }
            return -1;
        }
    }

    @Override
    public Iterator<T> iterator() {
        var iterator = new ForwardIterator(head, tail);
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public boolean remove(Object element) {
        if (element == null) {
            return false;
        } else {
            Node step = head;
            while (step != null) {
                if (element.equals(step.value)) {
                    count--;
                    // Iterators must be told before the node is unlinked, because they move off
                    // the node through its previous and next links, which are cleared below.
                    if (!iterators.isEmpty()) {
                        var iters = (Set<NodeRemovalListener>) iterators.keySet();
                        for (var iterator : iters) {
                            iterator.onNodeRemoved(step);
                        }
                    }

                    // Relinks the neighbours; removing the head or tail moves head or tail to the
                    // neighbour. Example: removing B from A,B,C leaves A.next as C and C.previous
                    // as A.
                    var prev = step.previous;
                    if (prev != null) {
                        prev.next = step.next;
                    } else {
                        head = step.next;
                    }

                    var next = step.next;
                    if (next != null) {
                        next.previous = prev;
                    } else {
                        tail = prev;
                    }
                    step.previous = null;
                    step.next = null;
                    return true;
                }
                step = step.next;
            }
            return false;
        }
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        var sb = new StringBuilder();
        sb.append("[");
        // Iterating here also records an iterator in the weak map.
        var synth = iterator();
        while (synth.hasNext()) {
            sb.append(String.valueOf(synth.next()));
            if (synth.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public interface NodeRemovalListener {
        public void onNodeRemoved(Node node);
    }

    public static class ForwardIterator extends BaseIterator {
        public ForwardIterator(Node head, Node tail) {
            super(head, tail);
        }

        @Override
        public Node getPrevious(Node current) {
            return current.previous;
        }

        @Override
        public Node getNext(Node current) {
            return current.next;
        }
    }

    public static abstract class BaseIterator implements Iterator, NodeRemovalListener {

        /**
         * next is the node the following call returns and end is the last node this iterator will
         * visit; a null next means the iterator is exhausted.
         */
        public Node next;
        public Node end;

        public BaseIterator(Node head, Node tail) {
            this.end = tail;
            this.next = head;
        }

        public abstract Node getPrevious(Node current);

        public abstract Node getNext(Node current);

        @Override
        public void onNodeRemoved(Node node) {
            // When the removed node is both the cursor and the end, nothing is left to visit, so
            // both are cleared.
            if (end == node && node == next) {
                end = next = null;
            }

            // A removed end moves back one node. With A,B,C, next at B and end at C, removing C
            // leaves end at B, so B is returned last.
            if (end == node) {
                end = getPrevious(end);
            }

            // A removed cursor moves past the node, using its links while they still point into
            // the list.
            if (next == node) {
                next = findNext();
            }
        }

        public final Node findNext() {
            // Reaching end, or having no end, finishes the iteration.
            if (next == end || end == null)
                return null;

            return getNext(next);
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Object next() {
            // The cursor moves on before the value is returned, so removing the returned value's
            // node afterwards does not affect it.
            var result = next;
            next = findNext();
            return result.value;
        }
    }

    public static class Node {

        public Object value;

        public Node next;
        public Node previous;

        public Node(Object value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof Node)) {
                return false;
            } else {
                var another = (Node) obj;
                return Objects.equals(another.value, value);
            }
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "node[" + value + "]";
        }
    }
}
