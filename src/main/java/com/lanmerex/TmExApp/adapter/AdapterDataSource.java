package com.lanmerex.TmExApp.adapter;

/**
 * The domain context for lists whose holders call nothing back on the screen: the holders bind
 * their data and handle their own clicks.
 */
public class AdapterDataSource implements DomainContext {
}
