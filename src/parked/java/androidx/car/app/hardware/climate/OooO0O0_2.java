/*
 * Provides empty static methods that each take a CarClimateStateCallback and a CarValue. They
 * share one parameter list and differ only by name. They keep no state, so they may be called in
 * any order, repeatedly or not at all.
 */
package androidx.car.app.hardware.climate;

import androidx.car.app.hardware.common.CarValue;

/**
 * Static handlers that take a {@link CarClimateStateCallback} and a {@link CarValue}; they do
 * nothing.
 */
public abstract class OooO0O0_2 {

    /**
     * Neither the callback nor the value is read, so null inputs raise no exception and the
     * callback is never invoked.
     */
    public static void OooO(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooO00o(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooO0O0(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooO0OO(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooO0Oo(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooO0o(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooO0o0(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooO0oO(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooO0oo(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooOO0(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooOO0O(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooOO0o(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooOOO(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooOOO0(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    public static void OooOOOO(CarClimateStateCallback callback,
            CarValue carValue) {
    }

    /**
     * All sixteen methods share the same parameter types, so a call routed to the wrong name still
     * compiles. The compiler will not flag a caller that picks the wrong one.
     */
    public static void OooOOOo(CarClimateStateCallback callback,
            CarValue carValue) {
    }
}
