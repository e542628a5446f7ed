/*
 * Notified with an int position when a page is selected or removed.
 */
package app.recentplay;

public interface IntSelectionListener {
    void onPageSelected(int position);
    void onPageRemoved(int position);
}
