/*
 * Empty abstract class with no members, so it cannot be instantiated directly.
 */
package app.search2;

public abstract class BaseParser {}
