package com.lanmerex.TmExApp.adapter;

import java.util.AbstractList;

/**
 * Base of the lists that feed an adapter (ObservableList): a java.util.List whose subclasses
 * supply the storage and report their changes.
 */
public abstract class BaseList extends AbstractList<Object> {
}
