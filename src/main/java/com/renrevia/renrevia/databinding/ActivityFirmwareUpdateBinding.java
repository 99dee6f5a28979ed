/*
 * Binds the firmware-update screen layout to typed view references. inflate builds the view tree
 * from the layout resource, then bind looks up each required child by id and passes them all to
 * the private constructor. The instance holds the root plus one final field per child, set once
 * and never changed, so callers reach views through these fields instead of repeated findViewById
 * calls. The title bar is an included layout, so it is exposed as its own nested binding rather
 * than a plain View. If any required child is absent, bind throws before any binding object
 * exists.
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

import com.czp.library.ArcProgress;
import com.renrevia.renrevia.R;

public final class ActivityFirmwareUpdateBinding implements ViewBinding {
  /**
   * Root of the inflated layout. It is private, so callers reach it only through getRoot, which
   * returns it typed as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgProgressBar;

  @NonNull
  public final ImageView ivUpdateStatus;

  /**
   * Typed as the ArcProgress widget from the com.czp library, so the lookup in bind yields that
   * class directly and callers need no cast.
   */
  @NonNull
  public final ArcProgress progressBar;

  /**
   * Holds a nested binding built from the included title-bar layout, so that layout's own children
   * are reached through titleBar's fields rather than through this class.
   */
  @NonNull
  public final LayoutTitleBarBinding titleBar;

  @NonNull
  public final TextView tvCurrentVersion;

  @NonNull
  public final TextView tvEarphoneName;

  @NonNull
  public final TextView tvNewestVersion;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvProgressHint;

  @NonNull
  public final TextView tvUpdate;

  @NonNull
  public final TextView tvUpdateResult;

  @NonNull
  public final TextView tvUpdateSuccessHint;

  @NonNull
  public final TextView tvUpdatingHint;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field is ever null once
   * an instance exists.
   */
  private ActivityFirmwareUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bgProgressBar, @NonNull ImageView ivUpdateStatus,
      @NonNull ArcProgress progressBar, @NonNull LayoutTitleBarBinding titleBar,
      @NonNull TextView tvCurrentVersion, @NonNull TextView tvEarphoneName,
      @NonNull TextView tvNewestVersion, @NonNull TextView tvProgress,
      @NonNull TextView tvProgressHint, @NonNull TextView tvUpdate,
      @NonNull TextView tvUpdateResult, @NonNull TextView tvUpdateSuccessHint,
      @NonNull TextView tvUpdatingHint) {
    this.rootView = rootView;
    this.bgProgressBar = bgProgressBar;
    this.ivUpdateStatus = ivUpdateStatus;
    this.progressBar = progressBar;
    this.titleBar = titleBar;
    this.tvCurrentVersion = tvCurrentVersion;
    this.tvEarphoneName = tvEarphoneName;
    this.tvNewestVersion = tvNewestVersion;
    this.tvProgress = tvProgress;
    this.tvProgressHint = tvProgressHint;
    this.tvUpdate = tvUpdate;
    this.tvUpdateResult = tvUpdateResult;
    this.tvUpdateSuccessHint = tvUpdateSuccessHint;
    this.tvUpdatingHint = tvUpdatingHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-supplied layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the parent's type supply layout params for the
    // root's layout_ attributes. The inflater still returns the layout's own root rather than
    // parent, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_firmware_update, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFirmwareUpdateBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // The labelled block turns every failed lookup into a jump past the return to the throw below,
    // leaving id set to the view that was missing. Lookups run in the order written, so only the
    // first missing view is reported.
    missingId: {
      id = R.id.bg_progress_bar;
      ImageView bgProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (bgProgressBar == null) {
        break missingId;
      }

      id = R.id.iv_update_status;
      ImageView ivUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivUpdateStatus == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ArcProgress progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title_bar;
      // Looked up as a plain View because the included layout's root is then wrapped by its own
      // binding class.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // Binding the include here runs before the remaining text-view lookups, so the nested
      // binding is built as soon as its root is found.
      LayoutTitleBarBinding binding_titleBar = LayoutTitleBarBinding.bind(titleBar);

      id = R.id.tv_current_version;
      TextView tvCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentVersion == null) {
        break missingId;
      }

      id = R.id.tv_earphone_name;
      TextView tvEarphoneName = ViewBindings.findChildViewById(rootView, id);
      if (tvEarphoneName == null) {
        break missingId;
      }

      id = R.id.tv_newest_version;
      TextView tvNewestVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvNewestVersion == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_progress_hint;
      TextView tvProgressHint = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressHint == null) {
        break missingId;
      }

      id = R.id.tv_update;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      id = R.id.tv_update_result;
      TextView tvUpdateResult = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateResult == null) {
        break missingId;
      }

      id = R.id.tv_update_success_hint;
      TextView tvUpdateSuccessHint = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateSuccessHint == null) {
        break missingId;
      }

      id = R.id.tv_updating_hint;
      TextView tvUpdatingHint = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdatingHint == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root type
      // makes this throw ClassCastException instead.
      return new ActivityFirmwareUpdateBinding((ConstraintLayout) rootView, bgProgressBar,
          ivUpdateStatus, progressBar, binding_titleBar, tvCurrentVersion, tvEarphoneName,
          tvNewestVersion, tvProgress, tvProgressHint, tvUpdate, tvUpdateResult,
          tvUpdateSuccessHint, tvUpdatingHint);
    }
    // Reached only through a break, so id holds the missing view's id. getResourceName turns it
    // into the package:type/entry form, for example package:id/tv_update when the update text view
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
