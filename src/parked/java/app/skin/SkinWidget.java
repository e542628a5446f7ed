/*
 * A refresh header component that can take part in skinning; the constructor resets its refresh
 * state right after the superclass is built.
 */
package app.skin;

import android.content.Context;
import android.util.AttributeSet;

import refreshapi.RefreshHeader;
import refreshbase.RefreshComponent;
import refreshconst.RefreshStateConstants;
import skin.widget.SkinSupportable;

public final class SkinWidget extends RefreshComponent implements RefreshHeader, SkinSupportable {

  public SkinWidget(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Assigned after super returns, so DEFAULT is the state the component starts with.
    refreshState = RefreshStateConstants.DEFAULT;
  }

  @Override
  public void applySkin() {

  }
}
