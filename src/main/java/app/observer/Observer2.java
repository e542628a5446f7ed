/*
 * Callback receiving the notifying Observable and the argument it passed.
 */
package app.observer;

public interface Observer2
{
    void update(Observable observable, Object flags);
}
