/*
 * Binds the item_eq_list layout, whose FrameLayout root holds a single tv_eq_name TextView.
 * inflate creates the tree and passes it to bind. bind checks that one child and throws if it is
 * absent; otherwise it returns the binding.
 */
package com.renrevia.renrevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;

public final class ItemEqListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the root view itself, not to a separate child.
   */
  @NonNull
  public final FrameLayout flParent;

  @NonNull
  public final TextView tvEqName;

  private ItemEqListBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flParent,
      @NonNull TextView tvEqName) {
    this.rootView = rootView;
    this.flParent = flParent;
    this.tvEqName = tvEqName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEqListBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row detached; the caller or an adapter must attach getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEqListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_eq_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEqListBinding bind(@NonNull View rootView) {
    // This cast runs outside the labeled block, so a non-FrameLayout root throws
    // ClassCastException before tv_eq_name is looked up.
    FrameLayout flParent = (FrameLayout) rootView;

    int id;
    missingId: {
      id = R.id.tv_eq_name;
      TextView tvEqName = ViewBindings.findChildViewById(rootView, id);
      if (tvEqName == null) {
        break missingId;
      }

      return new ItemEqListBinding((FrameLayout) rootView, flParent, tvEqName);
    }
    // Only one lookup exists, so this message can only name tv_eq_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
