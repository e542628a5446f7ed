/*
 * Holds a process-wide bit mask of feature switches. loadFromBootstrap fills it from one remote
 * config value, and isFlagSet tests it bit by bit. Until a load runs, every flag reads as off.
 */
package app.dialogsync;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.atomic.AtomicInteger;

public final class FeatureSwitches {

	public static final FeatureSwitches INSTANCE = new FeatureSwitches();

	// Bit mask read from the "lanmerex_switch_1" remote config value
	private static final AtomicInteger switchState = new AtomicInteger(0);

	private FeatureSwitches() {
	}

	/**
	 * True when any bit of flag is set in the mask. For example, a mask of 5 with flag 4 gives
	 * true, and with flag 2 gives false.
	 */
	public static final boolean isFlagSet(int flag) {
		return (switchState.get() & flag) != 0;
	}


	public static final boolean isEnabled() {
		return isFlagSet(1);
	}

	/**
	 * A null config, or any throwable from the read, stores 0 and turns every flag off.
	 */
	public static final void loadFromBootstrap(FirebaseRemoteConfig firebaseRemoteConfig) {
		int value = 0;
		if (firebaseRemoteConfig != null) {
			try {
				value = (int) firebaseRemoteConfig.OooOOo0("lanmerex_switch_1");
			} catch (Throwable ignored) {
			}
		}
		switchState.set(value);
	}
}
