/*
 * Factory adapter for wall-clock time. Its get() delegates to the static wallClock(), which asks
 * Clocks for a new clock and passes it through inject.Checks.checkNotNull before returning it.
 */
package clock;

public final class WallClockSupplier implements inject.Factory {
    public static WallClockSupplier instance() {
        return Holder.instance();
    }

    public static Clock2 wallClock() {
        return (Clock2) inject.Checks.checkNotNull(Clocks.wallClock());
    }

    @Override
    public Clock2 get() {
        return wallClock();
    }

    public abstract static class Holder {
        /**
         * Created eagerly when Holder is first initialised, so instance() always returns this one
         * object.
         */
        public static final WallClockSupplier INSTANCE = new WallClockSupplier();

        public static WallClockSupplier instance() {
            return INSTANCE;
        }
    }
}
