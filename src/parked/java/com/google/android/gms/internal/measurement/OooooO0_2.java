/*
 * Base for parsed messages that bulk-appends an Iterable into a List while rejecting null
 * elements. When a null turns up, the elements this call already appended are removed before
 * NullPointerException is thrown, so the list keeps its earlier contents. Parsing a whole byte
 * array is routed to the subclass's range-based parsers.
 */
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public abstract class OooooO0_2 implements o000O00O_2 {

    // Removes the elements added from index i on, then reports the null element.
    public static void OooO(List list, int i) {
        // The capacity of 26 covers the fixed text: "Element at index " is 17 characters and " is
        // null." is 9.
        StringBuilder stringBuilder = new StringBuilder(26 + String.valueOf(list.size() - i).length());
        // The reported index is the number of elements already appended. A list that held 2 and
        // had 3 appended reports 3, the null's position in the source.
        stringBuilder.append("Element at index ").append(list.size() - i).append(" is null.");
        String stringBuilder2 = stringBuilder.toString();
        // Removes from the end back to i, so the list returns to its size before the call.
        for (int size = list.size() - 1; size >= i; size--) {
            list.remove(size);
        }
        throw new NullPointerException(stringBuilder2);
    }

    public static void OooOOO0(Iterable iterable, List list) {
        // Throws NullPointerException at once for a null iterable.
        iterable.getClass();
        int size;
        if (iterable instanceof o0000o0o_2) {
            List underlyingList = ((o0000o0o_2) iterable).zza();
            // In this branch the target list must also be an o0000o0o_2, or the cast throws
            // ClassCastException.
            o0000o0o_2 lazyStringList = (o0000o0o_2) list;
            size = list.size();
            for (Object element : underlyingList) {
                if (element == null) {
                    // Same rollback as OooO, using the size recorded before the loop.
                    int size2 = lazyStringList.size() - size;
                    StringBuilder stringBuilder = new StringBuilder(26 + String.valueOf(size2).length());
                    stringBuilder.append("Element at index ").append(size2).append(" is null.");
                    String stringBuilder2 = stringBuilder.toString();
                    for (int size3 = lazyStringList.size() - 1; size3 >= size; size3--) {
                        lazyStringList.remove(size3);
                    }
                    throw new NullPointerException(stringBuilder2);
                } else if (element instanceof o00oO0O_2) {
                    o00oO0O_2 byteString = (o00oO0O_2) element;
                    lazyStringList.zzb(byteString);
                } else if (element instanceof byte[]) {
                    byte[] bArr = (byte[]) element;
                    lazyStringList.zzb(o00oO0O_2.OooOOOO(bArr, 0, bArr.length));
                } else {
                    lazyStringList.add((String) element);
                }
            }
        } else if (iterable instanceof o000OO00_2) {
            // Iterables of type o000OO00_2 are appended with addAll and get no per-element null
            // check here.
            list.addAll((Collection) iterable);
        } else {
            if (iterable instanceof Collection) {
                // Reserves room for all new elements up front so the list does not grow repeatedly
                // while appending.
                int size4 = ((Collection) iterable).size();
                if (list instanceof ArrayList) {
                    ((ArrayList) list).ensureCapacity(list.size() + size4);
                } else if (list instanceof o000OO0o_2) {
                    ((o000OO0o_2) list).OooO0oo(list.size() + size4);
                }
            }
            size = list.size();
            int i;
            // Random-access lists are read by index instead of through an iterator.
            if (iterable instanceof List) {
                if (iterable instanceof RandomAccess) {
                    List list2 = (List) iterable;
                    int size5 = list2.size();
                    for (i = 0; i < size5; i++) {
                        Object obj = list2.get(i);
                        if (obj == null) {
                            // OooO always throws, so a null is never appended.
                            OooO(list, size);
                        }
                        list.add(obj);
                    }
                    return;
                }
            }
            // Any other iterable, or a list without random access, is walked with its iterator.
            for (Object obj2 : iterable) {
                if (obj2 == null) {
                    OooO(list, size);
                }
                list.add(obj2);
            }
        }
    }

    public abstract OooooO0_2 OooOO0(byte[] bArr, int i, int i2) throws zzaeh;

    public abstract OooooO0_2 OooOO0O(byte[] bArr, int i, int i2, o00000O0_2 extensionRegistryLite) throws zzaeh;

    @Override
    public final o000O00O_2 OoooOo0(byte[] bArr, o00000O0_2 extensionRegistryLite) throws zzaeh {
        // Parses the whole array, from offset 0 to its length, with the given registry.
        return OooOO0O(bArr, 0, bArr.length, extensionRegistryLite);
    }

    @Override
    public final o000O00O_2 o0OoOo0(byte[] bArr) throws zzaeh {
        return OooOO0(bArr, 0, bArr.length);
    }
}
