/*
 * Declares three long-valued time readings that an implementing clock must supply.
 */
package app.build;

public interface Clock2 {
    long currentTimeMillis();

    long elapsedRealtime();

    long nanoTime();
}
