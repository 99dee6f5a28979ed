/*
 * Binds activity_eq_list: an EqAdjustView, a RecyclerView, two LinearLayout rows, two TextViews
 * and an included title bar wrapped in its own binding. The inflate overloads build the tree and
 * pass it to bind. bind resolves every id in field order, then creates the unchangeable binding
 * through the private constructor. A missing id aborts with a NullPointerException naming it.
 */
package com.renrevia.renrevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;
import com.renrevia.renrevia.page.widget.view.EqAdjustView;

public final class ActivityEqListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EqAdjustView eqAdjustView;

  @NonNull
  public final LinearLayout llEqListType;

  @NonNull
  public final LinearLayout llEqTrim;

  /**
   * Only the view reference is bound; nothing here sets an adapter or layout manager, so the list
   * stays empty until the caller does.
   */
  @NonNull
  public final RecyclerView rvEqList;

  @NonNull
  public final LayoutTitleBarBinding titleBar;

  @NonNull
  public final TextView tvEqCustom;

  @NonNull
  public final TextView tvEqPreset;

  private ActivityEqListBinding(@NonNull ConstraintLayout rootView,
      @NonNull EqAdjustView eqAdjustView, @NonNull LinearLayout llEqListType,
      @NonNull LinearLayout llEqTrim, @NonNull RecyclerView rvEqList,
      @NonNull LayoutTitleBarBinding titleBar, @NonNull TextView tvEqCustom,
      @NonNull TextView tvEqPreset) {
    this.rootView = rootView;
    this.eqAdjustView = eqAdjustView;
    this.llEqListType = llEqListType;
    this.llEqTrim = llEqTrim;
    this.rvEqList = rvEqList;
    this.titleBar = titleBar;
    this.tvEqCustom = tvEqCustom;
    this.tvEqPreset = tvEqPreset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEqListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the parent must be non-null, because the view is added by hand after
   * inflating unattached.
   */
  @NonNull
  public static ActivityEqListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_eq_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Stops at the first absent child; if rv_eq_list is missing, the three lookups before it succeed
   * and id is R.id.rv_eq_list when the block is left.
   */
  @NonNull
  public static ActivityEqListBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.eq_adjust_view;
      // findChildViewById is generic, so this assignment casts; a view of another class under
      // eq_adjust_view fails with ClassCastException rather than the missing-view error.
      EqAdjustView eqAdjustView = ViewBindings.findChildViewById(rootView, id);
      if (eqAdjustView == null) {
        break missingId;
      }

      id = R.id.ll_eq_list_type;
      LinearLayout llEqListType = ViewBindings.findChildViewById(rootView, id);
      if (llEqListType == null) {
        break missingId;
      }

      id = R.id.ll_eq_trim;
      LinearLayout llEqTrim = ViewBindings.findChildViewById(rootView, id);
      if (llEqTrim == null) {
        break missingId;
      }

      id = R.id.rv_eq_list;
      RecyclerView rvEqList = ViewBindings.findChildViewById(rootView, id);
      if (rvEqList == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // Runs before tv_eq_custom and tv_eq_preset are checked, so a failure inside the title bar
      // binding surfaces ahead of theirs.
      LayoutTitleBarBinding binding_titleBar = LayoutTitleBarBinding.bind(titleBar);

      id = R.id.tv_eq_custom;
      TextView tvEqCustom = ViewBindings.findChildViewById(rootView, id);
      if (tvEqCustom == null) {
        break missingId;
      }

      id = R.id.tv_eq_preset;
      TextView tvEqPreset = ViewBindings.findChildViewById(rootView, id);
      if (tvEqPreset == null) {
        break missingId;
      }

      return new ActivityEqListBinding((ConstraintLayout) rootView, eqAdjustView, llEqListType,
          llEqTrim, rvEqList, binding_titleBar, tvEqCustom, tvEqPreset);
    }
    // Resource name form, e.g. com.renrevia.renrevia:id/rv_eq_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
