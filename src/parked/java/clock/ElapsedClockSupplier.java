/*
 * Factory adapter for elapsed-realtime clocks. Its get() delegates to the static elapsedClock(),
 * which asks Clocks for a new ElapsedClock and passes it through inject.Checks.checkNotNull before
 * returning it.
 */
package clock;

public final class ElapsedClockSupplier implements inject.Factory {
    public static ElapsedClockSupplier instance() {
        return Holder.instance();
    }

    public static Clock2 elapsedClock() {
        return (Clock2) inject.Checks.checkNotNull(Clocks.elapsedClock());
    }

    @Override
    public Clock2 get() {
        return elapsedClock();
    }

    public abstract static class Holder {
        /**
         * Created eagerly when Holder is first initialised, so instance() always returns this same
         * object.
         */
        public static final ElapsedClockSupplier INSTANCE = new ElapsedClockSupplier();

        public static ElapsedClockSupplier instance() {
            return INSTANCE;
        }
    }
}
