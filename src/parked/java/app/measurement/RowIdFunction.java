/*
 * Singleton Function that maps a zzoh row to its o000000O value boxed as a Long. Its andThen and
 * compose defer to the library's default implementations.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzoh;

import java.util.function.Function$_CC;

import java.util.function.Function;

public final class RowIdFunction implements Function {
    public static final RowIdFunction INSTANCE = new RowIdFunction();

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        // Any argument that is not a zzoh throws ClassCastException.
        return Long.valueOf(((zzoh) obj).o000000O);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
