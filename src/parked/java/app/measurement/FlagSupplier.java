/*
 * Singleton supplier whose get boxes the boolean from o00OO0O0_2.OooO00o into a new Boolean object
 * on every call.
 */
package app.measurement;

public final class FlagSupplier implements ValueSupplier {
        public static final FlagSupplier INSTANCE = new FlagSupplier();

        @Override
        public final Object get() {
            return new Boolean(com.google.android.gms.internal.measurement.o00OO0O0_2.OooO00o());
        }

}
