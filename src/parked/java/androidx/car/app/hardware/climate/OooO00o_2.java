/*
 * Holds one empty static method per climate profile type, each taking a CarClimateProfileCallback
 * and that profile. None of them reads its arguments, keeps state or calls another, so calls may
 * come in any order and change nothing. The class is abstract and has only static members, so
 * callers invoke these methods through the class name.
 */
package androidx.car.app.hardware.climate;

/**
 * Static handlers that take a {@link CarClimateProfileCallback} and a climate profile; they do
 * nothing.
 */
public abstract class OooO00o_2 {

    /**
     * Neither argument is dereferenced, so a null callback or a null profile passes without an
     * exception. The same holds for each method in this class.
     */
    public static void OooO0oO(CarClimateProfileCallback callback,
            HvacAcProfile acProfile) {
    }

    public static void OooO0oo(CarClimateProfileCallback callback,
            HvacAutoModeProfile autoModeProfile) {
    }

    public static void OooOO0(CarClimateProfileCallback callback,
            HvacDualModeProfile dualModeProfile) {
    }

    public static void OooOO0O(CarClimateProfileCallback callback,
            HvacMaxAcModeProfile maxAcModeProfile) {
    }

    public static void OooOO0o(CarClimateProfileCallback callback,
            HvacPowerProfile powerProfile) {
    }

    public static void OooOOO(CarClimateProfileCallback callback,
            MaxDefrosterProfile maxDefrosterProfile) {
    }

    public static void OooOOO0(CarClimateProfileCallback callback,
            HvacRecirculationProfile recirculationProfile) {
    }

    public static void OooO(CarClimateProfileCallback callback,
            HvacAutoRecirculationProfile autoRecirculationProfile) {
    }

    public static void OooO0o(CarClimateProfileCallback callback,
            FanSpeedLevelProfile fanSpeedLevelProfile) {
    }

    public static void OooO0o0(CarClimateProfileCallback callback,
            FanDirectionProfile fanDirectionProfile) {
    }

    public static void OooO0OO(CarClimateProfileCallback callback,
            DefrosterProfile defrosterProfile) {
    }

    public static void OooO0Oo(CarClimateProfileCallback callback,
            ElectricDefrosterProfile electricDefrosterProfile) {
    }

    /**
     * Each method here takes a distinct profile type and has a distinct name. A caller must
     * therefore match both the name and the profile class.
     */
    public static void OooO0O0(CarClimateProfileCallback callback,
            CarZoneMappingInfoProfile carZoneMappingInfoProfile) {
    }

    public static void OooOOo0(CarClimateProfileCallback callback,
            SteeringWheelHeatProfile steeringWheelHeatProfile) {
    }

    public static void OooOOOO(CarClimateProfileCallback callback,
            SeatTemperatureProfile seatTemperatureProfile) {
    }

    public static void OooOOOo(CarClimateProfileCallback callback,
            SeatVentilationProfile seatVentilationProfile) {
    }

    /**
     * Each method returns void and throws nothing itself, so a caller gets no result or signal
     * back from any of them.
     */
    public static void OooO00o(CarClimateProfileCallback callback,
            CabinTemperatureProfile cabinTemperatureProfile) {
    }
}
