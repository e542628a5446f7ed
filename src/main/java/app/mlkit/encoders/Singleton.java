/*
 * Hands out one lazily created Singleton; the synchronized getter stops two concurrent first calls
 * from each creating one.
 */
package app.mlkit.encoders;

public final class Singleton {
    private static Singleton instance;

    private Singleton() {}

    public static synchronized Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }
}
