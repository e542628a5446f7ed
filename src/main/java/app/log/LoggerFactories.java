/*
 * Supplies the default log factory, which is the shared no-op factory.
 */
package app.log;

public abstract class LoggerFactories {

    public static LogFactory defaultFactory() {
        return NoopLogFactory.instance;
    }

}
