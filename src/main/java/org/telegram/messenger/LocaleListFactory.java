/*
 * Wraps the given Locale array in a new android.os.LocaleList, keeping its order.
 */
package org.telegram.messenger;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListFactory {
	public static LocaleList createLocaleList(Locale[] locales) {
		return new LocaleList(locales);
	}
}
