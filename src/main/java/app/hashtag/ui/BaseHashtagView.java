/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package app.hashtag.ui;

public abstract class BaseHashtagView {
}
