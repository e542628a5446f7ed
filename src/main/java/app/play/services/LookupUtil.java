package app.play.services;

public abstract class LookupUtil {
    // Maps a zero-based ordinal to its one-based value, falling back to 1.
    public static int toEnumValue(int ordinal) {
        int[] values = {1, 2, 3, 4, 5, 6};
        for (int index = 0; index < 6; index++) {
            int value = values[index];
            int valueOrdinal = value - 1;
            if (value == 0) {
                throw null;
            }
            if (valueOrdinal == ordinal) {
                return value;
            }
        }
        return 1;
    }
}
