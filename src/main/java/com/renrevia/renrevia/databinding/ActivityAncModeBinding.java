/*
 * Binds the anc-mode layout: inflates it, then finds a RecyclerView and an included title bar by
 * id and keeps them as final fields. Both inflate overloads end in bind, and bind fails fast with
 * a NullPointerException naming the first required view it cannot find.
 */
package com.renrevia.renrevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;

public final class ActivityAncModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvAncMode;

  /**
   * Exposed as its own binding, built from the included view, rather than as the raw view.
   */
  @NonNull
  public final LayoutTitleBarBinding titleBar;

  /**
   * Private, so bind is the only way to obtain an instance, and every instance has all views
   * present.
   */
  private ActivityAncModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvAncMode, @NonNull LayoutTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.rvAncMode = rvAncMode;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAncModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAncModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater only uses parent for layout parameters; attaching is
    // done by the step below.
    View root = inflater.inflate(R.layout.activity_anc_mode, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAncModeBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id of the view that was missing.
    int id;
    missingId: {
      id = R.id.rv_anc_mode;
      RecyclerView rvAncMode = ViewBindings.findChildViewById(rootView, id);
      if (rvAncMode == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // The title bar is checked for presence here, and its own bind then checks its inner views.
      LayoutTitleBarBinding binding_titleBar = LayoutTitleBarBinding.bind(titleBar);

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new ActivityAncModeBinding((ConstraintLayout) rootView, rvAncMode, binding_titleBar);
    }
    // Turns the numeric id into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
