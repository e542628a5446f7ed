/*
 * Holds a language's code, display names and a q value, with no behavior.
 */
package com.lanmerex.language;

public class Language {
	public String code;
	public String displayName;
	public String q;
	public String ownDisplayName;
}
