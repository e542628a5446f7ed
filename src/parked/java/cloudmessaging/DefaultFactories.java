/*
 * Holds one shared register factory and one remote call factory, both created once when the class
 * loads.
 */
package cloudmessaging;

public abstract class DefaultFactories {
    /**
     * Volatile, so a value written by one thread is seen by reads on all other threads.
     */
    public static volatile RegisterFactory factory;
    public static volatile RemoteCallFactory remoteCallFactory;

    static {
        factory = new RegisterFactory();
        remoteCallFactory = new RemoteCallFactory();
    }

    public static RegisterFactory getFactory() {
        return factory;
    }
}
