/*
 * Binds the connecting screen layout: inflates it, then looks up two images, an included title bar
 * and two text views by id and keeps them as final fields. Lookups run in a fixed order and bind
 * stops at the first absent view, throwing a NullPointerException that names it. Both inflate
 * overloads return through bind, so no instance exists with a view missing.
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

public final class ActivityConnectingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivConnectingEarphone;

  @NonNull
  public final ImageView ivConnectingStatus;

  /**
   * Wrapped in its own binding so callers reach the title bar's inner views through it.
   */
  @NonNull
  public final LayoutTitleBarBinding titleBar;

  @NonNull
  public final TextView tvConnectingHint;

  @NonNull
  public final TextView tvConnectingTitle;

  /**
   * Private; bind is the only caller and passes every view already checked non-null.
   */
  private ActivityConnectingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivConnectingEarphone, @NonNull ImageView ivConnectingStatus,
      @NonNull LayoutTitleBarBinding titleBar, @NonNull TextView tvConnectingHint,
      @NonNull TextView tvConnectingTitle) {
    this.rootView = rootView;
    this.ivConnectingEarphone = ivConnectingEarphone;
    this.ivConnectingStatus = ivConnectingStatus;
    this.titleBar = titleBar;
    this.tvConnectingHint = tvConnectingHint;
    this.tvConnectingTitle = tvConnectingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false; attaching, when asked for, is done separately so bind
    // runs on the root either way.
    View root = inflater.inflate(R.layout.activity_connecting, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectingBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup; e.g. if both the status image and the hint are missing, the
    // break happens at the status image, so id and the message name that one.
    int id;
    missingId: {
      id = R.id.iv_connecting_earphone;
      ImageView ivConnectingEarphone = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectingEarphone == null) {
        break missingId;
      }

      id = R.id.iv_connecting_status;
      ImageView ivConnectingStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectingStatus == null) {
        break missingId;
      }

      // Checked after both images and before the two text views, so a missing title bar is
      // reported only once the images are found.
      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // Runs the title bar's own bind on the found view, which applies its own checks to its inner
      // views.
      LayoutTitleBarBinding binding_titleBar = LayoutTitleBarBinding.bind(titleBar);

      id = R.id.tv_connecting_hint;
      TextView tvConnectingHint = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectingHint == null) {
        break missingId;
      }

      id = R.id.tv_connecting_title;
      TextView tvConnectingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectingTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ActivityConnectingBinding((ConstraintLayout) rootView, ivConnectingEarphone,
          ivConnectingStatus, binding_titleBar, tvConnectingHint, tvConnectingTitle);
    }
    // Converts the last id tried into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
