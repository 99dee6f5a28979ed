/*
 * Binds the item_custom_key_function layout: a ConstraintLayout root holding an ImageView, a
 * LinearLayout, a RecyclerView and two TextViews. The inflate overloads create the tree and
 * delegate to bind. bind finds each of the five children by id in a fixed order and stops at the
 * first absent one with an exception naming it. Otherwise it returns a binding whose public final
 * fields give callers direct typed access. The RecyclerView reference is only stored here, so any
 * adapter or layout manager must be set by the caller.
 */
package com.renrevia.renrevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;

public final class ItemCustomKeyFunctionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCustomContent;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final RecyclerView rvCustomFunctionContent;

  @NonNull
  public final TextView tvCustomContent;

  @NonNull
  public final TextView tvCustomName;

  /**
   * Private, so an instance only comes from bind, after every reference has been checked non-null.
   */
  private ItemCustomKeyFunctionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCustomContent, @NonNull LinearLayout llTitle,
      @NonNull RecyclerView rvCustomFunctionContent, @NonNull TextView tvCustomContent,
      @NonNull TextView tvCustomName) {
    this.rootView = rootView;
    this.ivCustomContent = ivCustomContent;
    this.llTitle = llTitle;
    this.rvCustomFunctionContent = rvCustomFunctionContent;
    this.tvCustomContent = tvCustomContent;
    this.tvCustomName = tvCustomName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomKeyFunctionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller must add getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomKeyFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by the inflater itself; when attachToParent is true, parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_custom_key_function, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomKeyFunctionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // findChildViewById infers its return type from the assignment, so a view with this id but
      // of another class throws ClassCastException here rather than returning null.
      id = R.id.iv_custom_content;
      ImageView ivCustomContent = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomContent == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.rv_custom_function_content;
      RecyclerView rvCustomFunctionContent = ViewBindings.findChildViewById(rootView, id);
      if (rvCustomFunctionContent == null) {
        break missingId;
      }

      id = R.id.tv_custom_content;
      TextView tvCustomContent = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomContent == null) {
        break missingId;
      }

      id = R.id.tv_custom_name;
      TextView tvCustomName = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomName == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a ConstraintLayout passes all five
      // lookups and then fails with ClassCastException.
      return new ItemCustomKeyFunctionBinding((ConstraintLayout) rootView, ivCustomContent, llTitle,
          rvCustomFunctionContent, tvCustomContent, tvCustomName);
    }
    // For example, if the first three lookups succeed and tv_custom_content is absent, id holds
    // R.id.tv_custom_content and the exception names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
