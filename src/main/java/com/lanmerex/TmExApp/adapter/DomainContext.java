package com.lanmerex.TmExApp.adapter;

/**
 * The context a list's holders are created in: the screen-side callbacks its holders call back
 * into. Holder factories store it on each holder they create.
 */
public interface DomainContext extends AdapterCallback {
}
