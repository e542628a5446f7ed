package org.telegram.messenger.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.guide.GuideViewPager;
import com.lanmerex.guide.indicator.PageIndicator;

import org.telegram.messenger.R;

/**
 * Holds the views of layout_guide_activity (GuideActivity): the page pager, its dots, the start
 * button and the language switch. bind throws when a view is missing.
 */
public final class LayoutGuideActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GuideViewPager guideViewpager;

  @NonNull
  public final PageIndicator bottomPage;

  @NonNull
  public final TextView tvStart;

  @NonNull
  public final TextView tvSwitchLanguage;

  private LayoutGuideActivityBinding(@NonNull LinearLayout rootView, @NonNull GuideViewPager guideViewpager,
      @NonNull PageIndicator bottomPage, @NonNull TextView tvStart, @NonNull TextView tvSwitchLanguage) {
    this.rootView = rootView;
    this.guideViewpager = guideViewpager;
    this.bottomPage = bottomPage;
    this.tvStart = tvStart;
    this.tvSwitchLanguage = tvSwitchLanguage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGuideActivityBinding bind(@NonNull View rootView) {
    int id = R.id.guide_viewpager;
    GuideViewPager pager = ViewBindings.findChildViewById(rootView, id);
    if (pager != null) {
      id = R.id.bottom_page;
      PageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator != null) {
        id = R.id.tv_start;
        TextView start = ViewBindings.findChildViewById(rootView, id);
        if (start != null) {
          id = R.id.tv_switch_language;
          TextView language = ViewBindings.findChildViewById(rootView, id);
          if (language != null) {
            return new LayoutGuideActivityBinding((LinearLayout) rootView, pager, indicator, start, language);
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
