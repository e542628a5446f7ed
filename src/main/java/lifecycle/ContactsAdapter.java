/*
 * Something that holds resources until it is destroyed: ListAnimator calls performDestroy on an
 * item once the item has finished animating out of the list. (The name is the one its callers
 * import.)
 */
package lifecycle;

public interface ContactsAdapter {
    void performDestroy();
}
