/*
 * Functional interface that takes two values and returns nothing, usable as a lambda.
 */
package app.build;

@FunctionalInterface
public interface PairConsumer<M, T> {
    void accept(M m, T t);
}
