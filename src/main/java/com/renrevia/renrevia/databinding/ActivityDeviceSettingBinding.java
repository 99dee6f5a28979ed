/*
 * Binds the activity_device_setting layout: rows for ANC mode, custom key, EQ, factory reset,
 * firmware version and product descriptor, a firmware-update hint image, two labels, and an
 * included title bar held as its own binding. inflate creates the tree and hands it to bind. bind
 * looks up each id in field order, wraps the title bar through LayoutTitleBarBinding.bind, and
 * only then calls the private constructor. The first id not found stops the lookups and raises a
 * NullPointerException naming it, so no half-filled binding exists.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;

public final class ActivityDeviceSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivFirmwareUpdateHint;

  @NonNull
  public final LinearLayout llAncMode;

  @NonNull
  public final LinearLayout llCustomKey;

  @NonNull
  public final LinearLayout llEq;

  @NonNull
  public final LinearLayout llFactoryReset;

  @NonNull
  public final LinearLayout llFirmwareVersion;

  @NonNull
  public final LinearLayout llProductDescriptor;

  /**
   * Holds a nested binding instead of a View, so callers reach the title bar's children through
   * this field rather than by id.
   */
  @NonNull
  public final LayoutTitleBarBinding titleBar;

  @NonNull
  public final TextView tvDeleteDevice;

  @NonNull
  public final TextView tvFirmwareVersion;

  /**
   * Private; bind supplies every argument after its null checks, including the already-built title
   * bar binding.
   */
  private ActivityDeviceSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivFirmwareUpdateHint, @NonNull LinearLayout llAncMode,
      @NonNull LinearLayout llCustomKey, @NonNull LinearLayout llEq,
      @NonNull LinearLayout llFactoryReset, @NonNull LinearLayout llFirmwareVersion,
      @NonNull LinearLayout llProductDescriptor, @NonNull LayoutTitleBarBinding titleBar,
      @NonNull TextView tvDeleteDevice, @NonNull TextView tvFirmwareVersion) {
    this.rootView = rootView;
    this.ivFirmwareUpdateHint = ivFirmwareUpdateHint;
    this.llAncMode = llAncMode;
    this.llCustomKey = llCustomKey;
    this.llEq = llEq;
    this.llFactoryReset = llFactoryReset;
    this.llFirmwareVersion = llFirmwareVersion;
    this.llProductDescriptor = llProductDescriptor;
    this.titleBar = titleBar;
    this.tvDeleteDevice = tvDeleteDevice;
    this.tvFirmwareVersion = tvFirmwareVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent needs a non-null parent, since the view is added by hand after inflating with
   * attach set to false.
   */
  @NonNull
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_device_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order; if ll_factory_reset is missing, the four before it succeed, id is
   * R.id.ll_factory_reset at the break, and nothing after it is searched.
   */
  @NonNull
  public static ActivityDeviceSettingBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.iv_firmware_update_hint;
      ImageView ivFirmwareUpdateHint = ViewBindings.findChildViewById(rootView, id);
      if (ivFirmwareUpdateHint == null) {
        break missingId;
      }

      id = R.id.ll_anc_mode;
      LinearLayout llAncMode = ViewBindings.findChildViewById(rootView, id);
      if (llAncMode == null) {
        break missingId;
      }

      id = R.id.ll_custom_key;
      LinearLayout llCustomKey = ViewBindings.findChildViewById(rootView, id);
      if (llCustomKey == null) {
        break missingId;
      }

      id = R.id.ll_eq;
      LinearLayout llEq = ViewBindings.findChildViewById(rootView, id);
      if (llEq == null) {
        break missingId;
      }

      id = R.id.ll_factory_reset;
      LinearLayout llFactoryReset = ViewBindings.findChildViewById(rootView, id);
      if (llFactoryReset == null) {
        break missingId;
      }

      id = R.id.ll_firmware_version;
      LinearLayout llFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (llFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.ll_product_descriptor;
      LinearLayout llProductDescriptor = ViewBindings.findChildViewById(rootView, id);
      if (llProductDescriptor == null) {
        break missingId;
      }

      id = R.id.title_bar;
      // Fetched as a plain View because only the id's presence is checked here; its typed children
      // are resolved by LayoutTitleBarBinding.bind.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // This call sits between two lookups, so it runs before tv_delete_device is checked and
      // anything it throws surfaces first.
      LayoutTitleBarBinding binding_titleBar = LayoutTitleBarBinding.bind(titleBar);

      id = R.id.tv_delete_device;
      TextView tvDeleteDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteDevice == null) {
        break missingId;
      }

      id = R.id.tv_firmware_version;
      TextView tvFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmwareVersion == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeded, so a wrong root type shows up as
      // ClassCastException, not the missing-view error.
      return new ActivityDeviceSettingBinding((ConstraintLayout) rootView, ivFirmwareUpdateHint,
          llAncMode, llCustomKey, llEq, llFactoryReset, llFirmwareVersion, llProductDescriptor,
          binding_titleBar, tvDeleteDevice, tvFirmwareVersion);
    }
    // Reports the id by resource name, e.g. com.renrevia.renrevia:id/ll_eq, not by its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
