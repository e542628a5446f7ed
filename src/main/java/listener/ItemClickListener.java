/*
 * Declares a single callback receiving a clicked item's position.
 */
package listener;

public interface ItemClickListener{
    void onItemClick(int position);
}
