package util;

import java.util.function.Supplier;

/** A value made by its supplier on the first getValue and kept from then on. */
public class Lazy<T> {

    private Supplier<T> supplier;
    private T value;

    public Lazy(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public synchronized T getValue() {
        if (supplier != null) {
            value = supplier.get();
            supplier = null;
        }
        return value;
    }
}
