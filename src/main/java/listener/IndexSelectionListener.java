/*
 * Declares callbacks for an index becoming selected or deselected.
 */
package listener;

public interface IndexSelectionListener{
    void onIndexSelected(int index);

    void onIndexDeselected(int index);
}
