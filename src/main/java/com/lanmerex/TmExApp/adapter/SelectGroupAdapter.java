package com.lanmerex.TmExApp.adapter;

import java.util.AbstractList;

/**
 * Base of the attachable item lists (NotifyingList, section and bitmask lists): a java.util.List
 * of the rows an adapter shows; subclasses supply get and size and attach themselves to an adapter.
 */
public abstract class SelectGroupAdapter<T> extends AbstractList<T> {
}
