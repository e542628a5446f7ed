/*
 * Holds one integer video filter value per tag. The value is read lazily from the global shared
 * preferences and cached in memory. Writes go to both the cache and the preferences, and a
 * videoFilterUpdate notification carrying the tag is posted only when the value actually changes.
 */
package app.videofilter;

import android.content.SharedPreferences;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;

/**
 * Store for accessing video filter settings.
 * This only stores the settings for use.
 */
public final class VideoFilterSetting implements VideoFilterStore {

  /**
   * Null until the first read or write. Both accessors are synchronized on this instance, so they
   * never race on this field.
   */
  public Integer cachedValue = null;
  public final String tag;

  public VideoFilterSetting(String videoFilterTag) {
    this.tag = videoFilterTag;
  }

  @Override
  public synchronized int getFilterValue() {
    Integer value = cachedValue;
    if (value == null) {
      SharedPreferences pref = MessagesController.getGlobalMainSettings();
      // A key that was never written yields 256.
      value = pref.getInt(settingKey(), 256);
      cachedValue = value;
    }

    return value;
  }

  @Override
  public synchronized boolean setFilterValue(int value) {
    // Loads the stored value first, so the comparison below is against the persisted value and not
    // against null.
    if (cachedValue == null) {
      getFilterValue();
    }

    Integer oldValue = cachedValue;
    // The Integer is unboxed here, so values are compared as numbers and not by reference. Setting
    // the same value again returns false and posts nothing.
    if (oldValue == null || oldValue != value) {
      cachedValue = value;
      SharedPreferences pref = MessagesController.getGlobalMainSettings();
      SharedPreferences.Editor editor = pref.edit();
      editor.putInt(settingKey(), value).apply();
      NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.videoFilterUpdate, tag);
      return true;
    }
    return false;
  }

  // Computes the actual SharedPref key depending on tag value
  public final String settingKey() {
    // For example, tag "a" gives "key_video_filter_setting_a", while a null or empty tag shares
    // the plain key.
    if (tag != null && tag.length() != 0) {
      return "key_video_filter_setting_" + tag;
    }
    return "key_video_filter_setting";
  }

  @Override
  public String getTag() {
    return tag;
  }
}
