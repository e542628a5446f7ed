package app.explore2;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.lanmerex.video.VideoTgFragment;

import org.telegram.ui.ActionBar.ResourcesProviderDefaults;
import org.telegram.ui.ActionBar.Theme;

/**
 * Supplies theme resources for the video screens. Every method hands itself to the shared
 * ResourcesProviderDefaults helper except getColor. That one resolves colors through
 * VideoTgFragment instead, so color lookups follow the video fragment's palette while drawables,
 * paints, dark mode and the other behaviour come from the defaults.
 */
public final class VideoResourcesProvider implements Theme.ResourcesProvider {

  @Override
  public boolean isDark() {
    return ResourcesProviderDefaults.isDark(this);
  }

  @Override
  public Drawable getDrawable(String key) {
    return ResourcesProviderDefaults.getDrawable(this, key);
  }

  @Override
  public Paint getPaint(String key) {
    return ResourcesProviderDefaults.getPaint(this, key);
  }

  @Override
  public void setAnimatedColor(int key, int color) {
    ResourcesProviderDefaults.setAnimatedColor(this, key, color);
  }

  @Override
  public final int getColor(int key) {
    // The only method not routed through ResourcesProviderDefaults. It is final, so subclasses
    // cannot change where color keys are resolved.
    return VideoTgFragment.resolveColor(key);
  }

  @Override
  public ColorFilter getAnimatedEmojiColorFilter() {
    return ResourcesProviderDefaults.getAnimatedEmojiColorFilter(this);
  }

  @Override
  public boolean hasGradientService() {
    return ResourcesProviderDefaults.hasGradientService(this);
  }

  @Override
  public boolean isCompactMode() {
    return ResourcesProviderDefaults.isCompactMode(this);
  }

  @Override
  public void applyServiceShaderMatrix(int w, int h, float translationX, float translationY) {
    ResourcesProviderDefaults.applyServiceShaderMatrix(this, w, h, translationX, translationY);
  }

  @Override
  public int getColorOrDefault(int k) {
    return ResourcesProviderDefaults.getColorOrDefault(this, k);
  }

  @Override
  public int getCurrentColor(int k) {
    return ResourcesProviderDefaults.getCurrentColor(this, k);
  }
}
