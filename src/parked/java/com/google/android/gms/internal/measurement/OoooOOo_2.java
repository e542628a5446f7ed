/*
 * Captures the current call stack and returns the frames that follow the last run of frames
 * belonging to a given class. The result can be cut to a maximum depth. OooO00o checks the depth
 * argument, finds the cut point with OooO0O0, then copies that slice.
 */
package com.google.android.gms.internal.measurement;

public final class OoooOOo_2 implements OoooOOO_2 {
    // Index of the first frame after the frames of the given class, or -1 if the class is not found.
    public static final int OooO0O0(StackTraceElement[] stackTraceElementArr, Class cls, int i) {
        String name = cls.getName();
        Object obj = null;
        // Scanning always begins at index 3, so the three innermost frames are never checked.
        for (int i2 = 3; i2 < stackTraceElementArr.length; i2++) {
            if (stackTraceElementArr[i2].getClassName().equals(name)) {
                // obj acts as a flag that the class has been seen. The first non-matching frame
                // after that is returned: frames [x, y, z, C, C, D] give 5.
                obj = 1;
            } else if (obj != null) {
                return i2;
            }
        }
        return -1;
    }

    @Override
    public final StackTraceElement[] OooO00o(Class cls, int i, int i2) {
        StackTraceElement[] stackTraceElementArr;
        // Only -1, meaning no limit, or a positive depth is accepted. 0 or -2 throws
        // IllegalArgumentException.
        boolean z = i == -1 || i > 0;
        OoooO_2.OooO0O0(z, "maxDepth must be > 0 or -1");
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        int indexAfterClass = OooO0O0(stackTrace, cls, 3);
        if (indexAfterClass == -1) {
            // If the class is not on the stack, an empty array is returned rather than null.
            stackTraceElementArr = new StackTraceElement[0];
        } else {
            int length = stackTrace.length;
            int i3 = length - indexAfterClass;
            // Example: 10 frames with the cut at 4 leaves 6. A depth of 3 copies frames 4 to 6,
            // while -1 or 8 copies all 6.
            if (i <= 0 || i >= i3) {
                i = i3;
            }
            stackTraceElementArr = new StackTraceElement[i];
            System.arraycopy(stackTrace, indexAfterClass, stackTraceElementArr, 0, i);
        }
        return stackTraceElementArr;
    }
}
