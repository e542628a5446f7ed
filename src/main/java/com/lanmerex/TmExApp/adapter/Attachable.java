/*
 * Lets an object bind itself to a MultiTypeAdapter supplied by the caller.
 */
package com.lanmerex.TmExApp.adapter;

public interface Attachable {
	void attach(MultiTypeAdapter adapter);
}
