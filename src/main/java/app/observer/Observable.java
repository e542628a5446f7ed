/*
 * Keeps a duplicate-free list of observers and calls each one's update with itself and an optional
 * argument. Adding and removing lock the object; notifying copies the list under the lock, then
 * calls observers outside it, most recently added first.
 */
package app.observer;

import java.util.ArrayList;

public abstract class Observable
{
    public final ArrayList observers = new ArrayList();

    public synchronized void addObserver(Observer2 observer)
    {
        if (observer == null)
        {
            throw new NullPointerException();
        }

        if (!observers.contains(observer))
        {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(Observer2 observer)
    {
        observers.remove(observer);
    }

    public void notifyObservers()
    {
        notifyObserversWith(null);
    }

    public void notifyObserversWith(Object arg)
    {
        Observer2[] arrLocal;

        synchronized (this)
        {
            arrLocal = (Observer2[]) observers.toArray(new Observer2[observers.size()]);
        }

        for (int i = arrLocal.length-1; i>= 0; i--)
        {
            arrLocal[i].update(this, arg);
        }
    }
}
