/*
 * Binder interface for reading typed flag values by name. Each getter takes a default value and an
 * int flag argument, and init receives a wrapped object.
 */
package flags;

import android.os.IInterface;

import app.lifecycle.ObjectWrapper;

public interface FlagProvider extends IInterface {
  void init(ObjectWrapper wrapper);

  boolean getBooleanFlagValue(String name, boolean defaultVal, int flag);

  int getIntFlagValue(String name, int defaultVal, int flag);

  long getLongFlagValue(String name, long defaultVal, int flag);

  String getStringFlagValue(String name, String defaultVal, int flag);
}
