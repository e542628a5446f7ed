/*
 * Returns the result of o000oo0O_2.OooOO0O() each time it is asked, after first reading Flags.all;
 * INSTANCE is a single shared instance that holds no state.
 */
package app.measurement;

import java.util.List;

/** Supplies the value of a flag. */
public final class ConsentStringSupplier implements ValueSupplier {
	public static final ConsentStringSupplier INSTANCE = new ConsentStringSupplier();

	@Override
	public final Object get() {
		// Reads the flag list so that its class is initialized.
		List list = Flags.all;
		return com.google.android.gms.internal.measurement.o000oo0O_2.OooOO0O();
	}
}
