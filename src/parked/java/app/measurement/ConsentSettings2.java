/*
 * Stores one consent status per storage type together with an integer source code, and converts it
 * to and from a "G1"-prefixed symbol string, a digit string, an Android Bundle of
 * "granted"/"denied" strings and nullable Booleans. Two instances combine with merge, where DENIED
 * beats GRANTED and any explicit value beats POLICY, UNINITIALIZED or absence, or with
 * fillMissingFrom, which fills only UNINITIALIZED entries from another instance. isHigherPriority
 * and sourceName read the source codes. Every constructor builds a fresh EnumMap, so an instance
 * never holds a map passed in by a caller.
 */
package app.measurement;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/**
 * Consent statuses per storage type, together with the source they came from.
 */
public final class ConsentSettings2 {

	/** Stores the current status of all of the consent types in the consent conditions. */
	public final EnumMap<ConsentType2, ConsentStatus2> statuses;

	/** Source of these consent conditions. */
	public final int source;

	/** Returns the source of a consent conditions */
	public final int getSource() {
		return this.source;
	}

	/** Returns whether any status is set. */
	public final boolean hasAnyStatus() {
		// If all consent statuses are uninitialized, we say that this consent setting has no status.
		for (ConsentStatus2 status : this.statuses.values()) {
			// Any value other than UNINITIALIZED, including a null entry, makes this true; an
			// empty map gives false.
			if (status != ConsentStatus2.UNINITIALIZED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compare two consent sources.
	 * A lower value takes precedence, except that -20 (API) and -30 (TCF) each win over the other.
	 *
	 * @param source The source whose priority we want to know if it is higher than the another
	 * @param destination The destination we compare the source against
	 *
	 * @return If the source may replace the destination
	 */
	public static boolean isHigherPriority(int source, int destination) {
		// API over TCF
		if (source == -20 && destination == -30) {
			return true;
		}
		// TCF over API
		if (source == -30 && destination == -20) {
			return true;
		}
		// Otherwise equal sources may replace each other and the smaller code wins: 0 replaces 30,
		// but 90 does not replace 30.
		return source == destination || source < destination;
	}

	/** Default settings with no statuses set and an unknown source. */
	public static final ConsentSettings2 DEFAULT = new ConsentSettings2(/* ad_storage = */ null,
		/* analytics_storage =*/null, 100);

	/**
	 * Factory constructor to setup consent setting.
	 *
	 * @param adStorage Status of the {@link ConsentType2#AD_STORAGE}.
	 * @param analyticsStorage Status of the {@link ConsentType2#ANALYTICS_STORAGE}.
	 */
	public static ConsentSettings2 fromStatuses(ConsentStatus2 adStorage,
		ConsentStatus2 analyticsStorage, int source) {
		// Null arguments are stored as null values, unlike the Boolean constructor, which turns
		// null into UNINITIALIZED.
		EnumMap<ConsentType2, ConsentStatus2> statuses = new EnumMap<>(ConsentType2.class);
		statuses.put(ConsentType2.AD_STORAGE, adStorage);
		statuses.put(ConsentType2.ANALYTICS_STORAGE, analyticsStorage);
		// The result is tagged with the given source.
		return new ConsentSettings2(statuses, source);
	}

	/**
	 * Gives each known source code a label for toString; any code not listed, such as 10 or -40,
	 * becomes "OTHER".
	 */
	public static String sourceName(int source) {
		switch (source) {
			case -30:
				return "TCF";
			case -20:
				return "API";
			case -10:
				return "MANIFEST";
			case 0:
				return "1P_API";
			case 30:
				return "1P_INIT";
			case 90:
				return "REMOTE_CONFIG";
			case 100:
				return "UNKNOWN";
			default:
				return "OTHER";
		}
	}

	/**
	 * Factory method to parse the string-based consent setting into a {@link ConsentSettings2}.
	 *
	 * <p>This method must handle all possible value emitted out of {@link #toSymbolString()}
	 *
	 * @param consentString consent in String state.
	 */
	public static ConsentSettings2 fromString(String consentString, int source) {
		EnumMap<ConsentType2, ConsentStatus2> statuses = new EnumMap<>(ConsentType2.class);
		int index = 0;

		// Each type, in getTypes order, reads the char at its position plus 2. For "G1-0" the
		// first type gets '-' (UNINITIALIZED) and the second gets '0' (DENIED); a null or short
		// string leaves the remaining types UNINITIALIZED.
		for (ConsentType2 type : ConsentGroup2.STORAGE.getTypes()) {
			String consentSubstring = consentString == null ? "" : consentString;
			ConsentStatus2 status;
			// Start new string from index 2 to skip the "G1" prefix.
			int newStart = index + 2;
			// The two prefix chars are never checked, so any two leading chars are skipped.
			if (newStart < consentSubstring.length()) {
				status = statusFromChar(consentSubstring.charAt(newStart));
			}
			else {
				status = ConsentStatus2.UNINITIALIZED;
			}
			statuses.put(type, status);
			index++;
		}
		return new ConsentSettings2(statuses, source);
	}

	/**
	 * Factory method to parse a consent setting from a Bundle.
	 *
	 * @param consentBundle The {@link Bundle} containing consent data.
	 */
	public static ConsentSettings2 fromBundle(Bundle consentBundle, int source) {
		// A null bundle sets only ad and analytics storage, both UNINITIALIZED, under the given
		// source, while a non-null bundle sets every type from getAllTypes.
		if (consentBundle == null) {
			return new ConsentSettings2(/* adStorage= */ null, /* analyticsStorage= */ null, source);
		}

		EnumMap<ConsentType2, ConsentStatus2> statuses = new EnumMap<>(ConsentType2.class);

		for (ConsentType2 type : ConsentGroup2.STORAGE.getAllTypes()) {
			String status = consentBundle.getString(type.consentTypeName);
			// A missing key and an unrecognised string both parse to UNINITIALIZED.
			statuses.put(type, parseStatus(status));
		}
		return new ConsentSettings2(statuses, source);
	}

	/** Converts the status into a Bundle value. */
	public static String toBundleValue(final ConsentStatus2 status) {
		// POLICY and UNINITIALIZED have no bundle form, so toBundle leaves them out and fromBundle
		// reads them back as UNINITIALIZED.
		switch (status) {
			case GRANTED:
				return "granted";
			case DENIED:
				return "denied";
			case POLICY:
			case UNINITIALIZED:
			default:
				return null;
		}
	}

	/** Converts a string back into a known consent status. */
	public static ConsentStatus2 parseStatus(final String status) {
		if (status == null) {
			return ConsentStatus2.UNINITIALIZED;
		}
		else if (status.equals("granted")) {
			return ConsentStatus2.GRANTED;
		}
		else if (status.equals("denied")) {
			return ConsentStatus2.DENIED;
		}
		return ConsentStatus2.UNINITIALIZED;
	}

	/** Converts a nullable Boolean into a {@link ConsentStatus2}. */
	public static ConsentStatus2 fromBoolean(final Boolean status) {
		if (status == null) {
			return ConsentStatus2.UNINITIALIZED;
		}
		return status ? ConsentStatus2.GRANTED : ConsentStatus2.DENIED;
	}

	/**
	 * Gets the char representation of a {@link ConsentStatus2}.
	 *
	 * @param s The status
	 * @return char, '-' for a missing or uninitialized status
	 */
	public static char toChar(final ConsentStatus2 s) {
		if (s != null) {
			switch (s) {
				case GRANTED:
					return '1';
				case DENIED:
					return '0';
				// '+' keeps POLICY apart from GRANTED, so symbol strings keep it, unlike
				// toDigitString.
				case POLICY:
					return '+';
				case UNINITIALIZED:
				default:
					break;
			}
		}
		return '-';
	}

	/**
	 * Gets the {@link ConsentStatus2} object for a char representation.
	 *
	 * @param c The char representation of a {@link ConsentStatus2}
	 *
	 * @return {@link ConsentStatus2}, {@link ConsentStatus2#UNINITIALIZED} for an unknown char
	 */
	public static ConsentStatus2 statusFromChar(final char c) {
		// Reverses toChar: '1', '0' and '+' map back, and '-' or any other char becomes
		// UNINITIALIZED.
		switch (c) {
			case '1':
				return ConsentStatus2.GRANTED;
			case '0':
				return ConsentStatus2.DENIED;
			case '+':
				return ConsentStatus2.POLICY;
			default:
				return ConsentStatus2.UNINITIALIZED;
		}
	}

	/** Copies the given statuses. */
	public ConsentSettings2(
		final EnumMap<ConsentType2, ConsentStatus2> statuses, final int source) {
		// A fresh map is filled, so later changes to the caller's map do not reach this instance;
		// a null map makes putAll throw.
		this.statuses = new EnumMap<>(ConsentType2.class);
		this.statuses.putAll(statuses);
		this.source = source;
	}

	/**
	 * Creates settings from nullable booleans for ad and analytics storage.
	 */
	public ConsentSettings2(final Boolean adStorage, final Boolean analyticsStorage, int source) {
		this.statuses = new EnumMap<>(ConsentType2.class);
		// Both entries are always present and never null here, because fromBoolean maps null to
		// UNINITIALIZED.
		statuses.put(ConsentType2.AD_STORAGE, fromBoolean(adStorage));
		statuses.put(ConsentType2.ANALYTICS_STORAGE, fromBoolean(analyticsStorage));
		this.source = source;
	}

	/** True if the {@code type} not DENIED. */
	public final boolean isAllowed(final ConsentType2 type) {
		// An absent type gives null, which counts as allowed, as UNINITIALIZED and POLICY do; only
		// an explicit DENIED returns false.
		return statuses.get(type) != ConsentStatus2.DENIED;
	}

	/** Gets the status of the analytics storage type. */
	public final ConsentStatus2 getAnalyticsStorage() {
		ConsentStatus2 status = statuses.get(ConsentType2.ANALYTICS_STORAGE);
		return status == null ? ConsentStatus2.UNINITIALIZED : status;
	}

	/**
	 * Returns the string representation of the consent settings.
	 *
	 * <p>The format is "G1" followed by one char per storage type, as returned by
	 * {@link ConsentSettings2#toChar(ConsentStatus2)}.
	 */
	public final String toSymbolString() {
		// If the types in getTypes order are GRANTED and then DENIED, this yields "G110".
		// fromString parses this form back, but the source is not part of the string.
		StringBuilder builder = new StringBuilder("G1");
		for (ConsentType2 type : ConsentGroup2.STORAGE.getTypes()) {
			ConsentStatus2 status = statuses.get(type);
			if (status == null) {
				status = ConsentStatus2.UNINITIALIZED;
			}
			builder.append(toChar(status));
		}
		return builder.toString();
	}

	public final Bundle toBundle() {
		final Bundle builder = new Bundle();
		// Walks the map's own entries in enum order and writes only GRANTED and DENIED, so
		// settings holding only POLICY or UNINITIALIZED give an empty Bundle.
		for (final Map.Entry<ConsentType2, ConsentStatus2> entry : statuses.entrySet()) {
			ConsentStatus2 v = entry.getValue();
			final String value = toBundleValue(v);
			if (value != null) {
				builder.putString(entry.getKey().consentTypeName, value);
			}
		}
		return builder;
	}

	/**
	 * Same layout as toSymbolString, except that POLICY is written as '1'. The result cannot tell
	 * POLICY from GRANTED, and fromString reads it back as GRANTED.
	 */
	public final String toDigitString() {
		StringBuilder builder = new StringBuilder("G1");
		for (final ConsentType2 type : ConsentGroup2.STORAGE.getTypes()) {
			final ConsentStatus2 status = statuses.get(type);
			char statusChar = '-';
			if (status != null) {
				switch (status) {
					case DENIED: {
						statusChar = '0';
						break;
					}
					case POLICY:
					case GRANTED:
						statusChar = '1';
						break;
					case UNINITIALIZED:
					default:
						break;
				}
			}

			builder.append(statusChar);
		}
		return builder.toString();
	}

	/** Gets the status of the ad storage type. */
	public final ConsentStatus2 getAdStorage() {
		final ConsentStatus2 status = statuses.get(ConsentType2.AD_STORAGE);
		if (status == null) {
			return ConsentStatus2.UNINITIALIZED;
		}
		return status;
	}

	/**
	 * Determines if this {@link ConsentSettings2} is more restrictive than another.
	 *
	 * <p>This returns true if there is at least one {@link ConsentType2} where this is DENIED and the
	 * other is not.
	 */
	public final boolean isMoreRestrictiveThan(final ConsentSettings2 other) {
		// Only this instance's own keys are checked; a type absent from other reads as null and
		// counts as not denied. For example, this DENIED against other UNINITIALIZED gives true.
		ConsentType2[] typeList = statuses.keySet().toArray(new ConsentType2[0]);
		for (ConsentType2 type : typeList) {
			ConsentStatus2 thisStatus = statuses.get(type);
			ConsentStatus2 otherStatus = other.statuses.get(type);
			if ((thisStatus == ConsentStatus2.DENIED) && (otherStatus != ConsentStatus2.DENIED)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Merges two consent settings per storage type.
	 *
	 * <pre>
	 * left              right             result
	 * ===============================================
	 * UNITIALIZED    +    UNINITIALIZED  => UNINITIALIZED
	 * UNITIALIZED    +    POLICY         => POLICY
	 * UNITIALIZED    +    DENIED         => DENIED
	 * UNITIALIZED    +    GRANTED        => GRANTED
	 *
	 * POLICY         +    UNITIALIZED    => POLICY
	 * POLICY         +    POLICY         => POLICY
	 * POLICY         +    DENIED         => DENIED
	 * POLICY         +    GRANTED        => GRANTED
	 *
	 * DENIED         +    UNITIALIZED    => DENIED
	 * DENIED         +    POLICY         => DENIED
	 * DENIED         +    DENIED         => DENIED
	 * DENIED         +    GRANTED        => DENIED
	 *
	 * GRANTED        +    UNITIALIZED    => GRANTED
	 * GRANTED        +    POLICY         => GRANTED
	 * GRANTED        +    DENIED         => DENIED
	 * GRANTED        +    GRANTED        => GRANTED
	 * </pre>
	 *
	 * @param right The settings to merge with
	 * @return A new instance of {@link ConsentSettings2} with source 100.
	 */
	public final ConsentSettings2 merge(final ConsentSettings2 right) {
		EnumMap<ConsentType2, ConsentStatus2> newStatus = new EnumMap<>(ConsentType2.class);
		for (ConsentType2 type : ConsentGroup2.STORAGE.getAllTypes()) {
			ConsentStatus2 lhs = statuses.get(type);
			ConsentStatus2 rhs = right.statuses.get(type);
			ConsentStatus2 merged;
			// The checks run in a fixed order of precedence: absence loses to anything, then
			// UNINITIALIZED, then POLICY; two explicit values give DENIED if either is DENIED. For
			// example, POLICY + GRANTED reaches the POLICY branch and gives GRANTED.
			if (lhs == null) {
				merged = rhs;
			} else if (rhs == null) {
				merged = lhs;
			} else if (lhs == ConsentStatus2.UNINITIALIZED) {
				merged = rhs;
			} else if (rhs == ConsentStatus2.UNINITIALIZED) {
				merged = lhs;
			} else if (lhs == ConsentStatus2.POLICY) {
				merged = rhs;
			} else if (rhs == ConsentStatus2.POLICY) {
				merged = lhs;
			} else {
				merged = lhs == ConsentStatus2.DENIED || rhs == ConsentStatus2.DENIED
					? ConsentStatus2.DENIED : ConsentStatus2.GRANTED;
			}
			// A type missing from both sides stays absent rather than becoming UNINITIALIZED.
			if (merged != null) {
				newStatus.put(type, merged);
			}
		}
		// sourceName reports source 100 as UNKNOWN, so the merged result never keeps the source of
		// either input.
		return new ConsentSettings2(
			/* statuses =*/ newStatus, 100);
	}
	/**
	 * Creates a {@link ConsentSettings2} that contains all the {@link ConsentType2} fields set to the
	 * desired state by first going to the {@code this} instance and then to its {@code other}. The
	 * source of {@code this} is kept.
	 */
	public final ConsentSettings2 fillMissingFrom(final ConsentSettings2 other) {
		final EnumMap<ConsentType2, ConsentStatus2> newStatus =
			new EnumMap<>(ConsentType2.class);

		for (final ConsentType2 type : ConsentGroup2.STORAGE.getAllTypes()) {
			ConsentStatus2 status = this.statuses.get(type);
			// Only an explicit UNINITIALIZED is looked up in other. A type absent from this stays
			// absent even if other has it, and other's value is taken as it is, which may itself
			// be UNINITIALIZED or null.
			if (status == ConsentStatus2.UNINITIALIZED) {
				status = other.statuses.get(type);
			}
			if (status != null) {
				newStatus.put(type, status);
			}
		}

		return new ConsentSettings2(newStatus, this.source);
	}

	@Override
	public final boolean equals(final Object obj) {
		if (!(obj instanceof ConsentSettings2)) {
			return false;
		}

		final ConsentSettings2 other = (ConsentSettings2) obj;
		for (final ConsentType2 type : ConsentGroup2.STORAGE.getAllTypes()) {
			// Only the keys from STORAGE.getAllTypes are compared, by identity; a null entry
			// counts as equal to an absent one.
			if (statuses.get(type) != other.statuses.get(type)) {
				return false;
			}
		}
		return source == other.source;
	}

	/**
	 * Overrides {@link Object} to ensure hashing is compatible with {@link #equals(Object)}.
	 */
	@Override
	public final int hashCode() {
		// Starts from source times 17, then folds in each map value in enum order with multiplier
		// 31.
		int result = source * 17;
		for (ConsentStatus2 status : statuses.values()) {
			result = (result * 31) + status.hashCode();
		}
		return result;
	}

	/**
	 * Produces a human readable string for the consent settings.
	 */
	@Override
	public final String toString() {
		// Prints the source label and then a comma and a name=STATUS pair for each type; an absent
		// type prints as UNINITIALIZED.
		StringBuilder builder = new StringBuilder().append("source=").append(sourceName(source));
		for (ConsentType2 type : ConsentGroup2.STORAGE.getAllTypes()) {
			builder.append(",").append(type.consentTypeName).append("=");
			ConsentStatus2 status = this.statuses.get(type);
			if (status == null) {
				status = ConsentStatus2.UNINITIALIZED;
			}
			builder.append(status);
		}
		return builder.toString();
	}
}
