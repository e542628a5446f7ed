package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import org.telegram.messenger.R;
import org.telegram.ui.Components.CheckBox2;

/**
 * Holds the views of layout_fragment_plan_list (PlanListFragment): the refresh layout with the
 * plan list, and the selection bar (select all box and text, delete button and text). bind throws
 * when a view is missing.
 */
public final class LayoutFragmentPlanListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SmartRefreshLayout planListRefresh;

  @NonNull
  public final RecyclerView planListContent;

  @NonNull
  public final LinearLayout clBottomEdit;

  @NonNull
  public final LinearLayout llSelectAll;

  @NonNull
  public final CheckBox2 selectBox;

  @NonNull
  public final TextView tvSelectAll;

  @NonNull
  public final FrameLayout flDelete;

  @NonNull
  public final TextView tvDelete;

  private LayoutFragmentPlanListBinding(@NonNull FrameLayout rootView, @NonNull SmartRefreshLayout planListRefresh,
      @NonNull RecyclerView planListContent, @NonNull LinearLayout clBottomEdit, @NonNull LinearLayout llSelectAll,
      @NonNull CheckBox2 selectBox, @NonNull TextView tvSelectAll, @NonNull FrameLayout flDelete,
      @NonNull TextView tvDelete) {
    this.rootView = rootView;
    this.planListRefresh = planListRefresh;
    this.planListContent = planListContent;
    this.clBottomEdit = clBottomEdit;
    this.llSelectAll = llSelectAll;
    this.selectBox = selectBox;
    this.tvSelectAll = tvSelectAll;
    this.flDelete = flDelete;
    this.tvDelete = tvDelete;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentPlanListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFragmentPlanListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_fragment_plan_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentPlanListBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.plan_list_refresh, R.id.plan_list_content, R.id.cl_bottom_edit, R.id.ll_select_all,
        R.id.select_box, R.id.tv_select_all, R.id.fl_delete, R.id.tv_delete};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutFragmentPlanListBinding((FrameLayout) rootView, (SmartRefreshLayout) views[0],
        (RecyclerView) views[1], (LinearLayout) views[2], (LinearLayout) views[3], (CheckBox2) views[4],
        (TextView) views[5], (FrameLayout) views[6], (TextView) views[7]);
  }
}
