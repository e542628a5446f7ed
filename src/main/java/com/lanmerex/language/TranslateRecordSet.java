/*
 * Groups values into per-dialog lists keyed by a long dialog id and held in a LongSparseArray. add
 * creates a dialog's list lazily through fetchMessageContainer. remove and removeGet delete the
 * dialog's entry as soon as its list becomes empty, so the array never keeps an empty list.
 * removeAll(long) detaches one dialog's list, and removeAll() swaps in a fresh array.
 */
package com.lanmerex.language;

import android.util.LongSparseArray;

import java.util.LinkedList;
import java.util.List;

public class TranslateRecordSet<T> {
    private LongSparseArray<List<T>> dialogIdArray = new LongSparseArray<>();

    public void add(long dialogId, T value) {
        List<T> messageContainer = fetchMessageContainer(dialogId);
        messageContainer.add(value);
    }
    /**
     * Drops the first element equal to object, matched by List.remove(Object) with equals; returns
     * false when the dialog has no list or nothing matches.
     */
    public boolean remove(long dialogId, Object object) {
        List<T> list = dialogIdArray.get(dialogId);
        if (list != null) {
            boolean remove = list.remove(object);
            if (remove && list.isEmpty()) {
                dialogIdArray.remove(dialogId);
            }
            return remove;
        }
        return false;
    }

    /**
     * Unlike remove, returns the stored instance, which can differ from the argument it matched by
     * equals; returns null when there is no list or no match.
     */
    public T removeGet(long dialogId, Object object) {
        List<T> list = dialogIdArray.get(dialogId);
        if (list != null) {
            int indexOf = list.indexOf(object);
            if (indexOf >= 0) {
                T remove = list.remove(indexOf);
                if (list.isEmpty()) {
                    dialogIdArray.remove(dialogId);
                }
                return remove;
            }
        }
        return null;
    }

    /**
     * Hands back the dialog's list itself and unlinks it from the array; returns null when the
     * dialog has no entry.
     */
    public List<T> removeAll(long dialogId) {
        int i = dialogIdArray.indexOfKey(dialogId);
        if (i >= 0) {
            List<T> list = dialogIdArray.valueAt(i);
            dialogIdArray.removeAt(i);
            return list;
        }
        return null;
    }

    /**
     * Detaches all records, leaving an empty array in their place.
     * @return the previous array
     */
    public LongSparseArray<List<T>> removeAll() {
        LongSparseArray<List<T>> dialogIdArray = this.dialogIdArray;
        // Replacing the field rather than clearing it leaves the returned array untouched for the
        // caller.
        this.dialogIdArray = new LongSparseArray<>();
        return dialogIdArray;
    }

    /**
     * Membership test by equals within one dialog's list; false for a dialog with no entry.
     */
    public boolean container(long dialogId, Object object) {
        List<T> list = dialogIdArray.get(dialogId);
        if (list != null) {
            return list.contains(object);
        }
        return false;
    }

    public void clear() {
        dialogIdArray.clear();
    }

    /**
     * Creates and registers a LinkedList on first use, so add never sees null.
     */
    private List<T> fetchMessageContainer(long dialogId) {
        List<T> messageIdArray = dialogIdArray.get(dialogId);
        if (messageIdArray == null) {
            messageIdArray = new LinkedList<>();
            dialogIdArray.put(dialogId, messageIdArray);
        }
        return messageIdArray;
    }
}
