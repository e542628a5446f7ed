/*
 * Tests and changes bits of an int mask; a multi-bit flag tests true if any of its bits is set.
 */
package app.util;

public abstract class BitFlags {

  public static boolean hasFlag(int value, int flag) {
    return (value & flag) != 0;
  }

  public static int setFlag(int value, int flag, boolean enabled) {
    return enabled ? (value | flag) : (value & ~flag);
  }
}
