/*
 * Binds the view_eq_adjust layout and keeps references to eleven children of its ConstraintLayout
 * root: two ConstraintLayouts, one LinearLayout, five TextViews and three plain Views. The inflate
 * overloads create the tree and pass it to bind. bind searches for each child by id in a fixed
 * order and throws a NullPointerException naming the first one absent. Only a full set of lookups
 * produces a binding, whose public final fields let callers reach each view directly. The root
 * type is checked last, when the binding is built.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;

public final class ViewEqAdjustBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDivider;

  @NonNull
  public final ConstraintLayout clY;

  /**
   * Declared as plain View, so the lookup accepts a view of any class with id line_top; the same
   * holds for viewX and viewY.
   */
  @NonNull
  public final View lineTop;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvX1;

  @NonNull
  public final TextView tvX12;

  @NonNull
  public final TextView tvX1B;

  @NonNull
  public final TextView tvYMax;

  @NonNull
  public final TextView tvYMin;

  @NonNull
  public final View viewX;

  @NonNull
  public final View viewY;

  /**
   * Private; reached only from bind once all eleven references are known to be non-null.
   */
  private ViewEqAdjustBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDivider, @NonNull ConstraintLayout clY, @NonNull View lineTop,
      @NonNull LinearLayout llContent, @NonNull TextView tvX1, @NonNull TextView tvX12,
      @NonNull TextView tvX1B, @NonNull TextView tvYMax, @NonNull TextView tvYMin,
      @NonNull View viewX, @NonNull View viewY) {
    this.rootView = rootView;
    this.clDivider = clDivider;
    this.clY = clY;
    this.lineTop = lineTop;
    this.llContent = llContent;
    this.tvX1 = tvX1;
    this.tvX12 = tvX12;
    this.tvX1B = tvX1B;
    this.tvYMax = tvYMax;
    this.tvYMin = tvYMin;
    this.viewX = viewX;
    this.viewY = viewY;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEqAdjustBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the caller must attach getRoot() before it can be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEqAdjustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false here and adding with addView below means a true flag
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.view_eq_adjust, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEqAdjustBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // The lookups run in this order, cl_divider first and view_y last; the search stops at the
      // first absent id, so later views are not searched.
      id = R.id.cl_divider;
      // The return type is inferred from the assignment, so a view with this id that is not a
      // ConstraintLayout throws ClassCastException instead of being reported as missing.
      ConstraintLayout clDivider = ViewBindings.findChildViewById(rootView, id);
      if (clDivider == null) {
        break missingId;
      }

      id = R.id.cl_y;
      ConstraintLayout clY = ViewBindings.findChildViewById(rootView, id);
      if (clY == null) {
        break missingId;
      }

      id = R.id.line_top;
      View lineTop = ViewBindings.findChildViewById(rootView, id);
      if (lineTop == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.tv_x_1;
      // TextView lookups cast the same way; a view with id tv_x_1 of another class fails here with
      // ClassCastException.
      TextView tvX1 = ViewBindings.findChildViewById(rootView, id);
      if (tvX1 == null) {
        break missingId;
      }

      id = R.id.tv_x_12;
      TextView tvX12 = ViewBindings.findChildViewById(rootView, id);
      if (tvX12 == null) {
        break missingId;
      }

      id = R.id.tv_x_1_b;
      TextView tvX1B = ViewBindings.findChildViewById(rootView, id);
      if (tvX1B == null) {
        break missingId;
      }

      id = R.id.tv_y_max;
      TextView tvYMax = ViewBindings.findChildViewById(rootView, id);
      if (tvYMax == null) {
        break missingId;
      }

      id = R.id.tv_y_min;
      TextView tvYMin = ViewBindings.findChildViewById(rootView, id);
      if (tvYMin == null) {
        break missingId;
      }

      id = R.id.view_x;
      View viewX = ViewBindings.findChildViewById(rootView, id);
      if (viewX == null) {
        break missingId;
      }

      id = R.id.view_y;
      View viewY = ViewBindings.findChildViewById(rootView, id);
      if (viewY == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout passes all eleven
      // lookups and then throws ClassCastException.
      return new ViewEqAdjustBinding((ConstraintLayout) rootView, clDivider, clY, lineTop,
          llContent, tvX1, tvX12, tvX1B, tvYMax, tvYMin, viewX, viewY);
    }
    // For example, if the first eight lookups succeed and tv_y_min is absent, id still equals
    // R.id.tv_y_min and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
