/*
 * Wraps an inflated item_custom_key_content layout and keeps typed references to its root
 * ConstraintLayout, the iv_selected ImageView and the tv_function_name TextView. Both inflate
 * overloads build the view tree and pass it to bind. bind looks up each child by id and throws if
 * any is absent; otherwise it builds the immutable binding. getRoot then returns the top view for
 * the caller to display or attach.
 */
package com.renrevia.renrevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;

public final class ItemCustomKeyContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * clParent is the same object as rootView, because bind casts the root itself rather than
   * searching for a child.
   */
  @NonNull
  public final ConstraintLayout clParent;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final TextView tvFunctionName;

  private ItemCustomKeyContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clParent, @NonNull ImageView ivSelected,
      @NonNull TextView tvFunctionName) {
    this.rootView = rootView;
    this.clParent = clParent;
    this.ivSelected = ivSelected;
    this.tvFunctionName = tvFunctionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomKeyContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomKeyContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and calling addView below keeps attachment in this method, while a non-null
    // parent still supplies layout params; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_custom_key_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomKeyContentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // Casting before any lookup means a root of another type fails with ClassCastException
      // first.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      id = R.id.iv_selected;
      ImageView ivSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.tv_function_name;
      TextView tvFunctionName = ViewBindings.findChildViewById(rootView, id);
      if (tvFunctionName == null) {
        break missingId;
      }

      return new ItemCustomKeyContentBinding((ConstraintLayout) rootView, clParent, ivSelected,
          tvFunctionName);
    }
    // id still holds the last id tried, so if iv_selected is found but tv_function_name is not,
    // the message names tv_function_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
