/*
 * Binds the item_main_device_list layout and keeps typed references to twelve views under its
 * ConstraintLayout root: seven ImageViews, one LinearLayout and four TextViews, plus the root
 * again as clParent. The inflate overloads create the view tree and delegate to bind. bind casts
 * the root, then searches for eleven children by id in a fixed order. The first one missing ends
 * the search with a NullPointerException naming it. Only when all are found does bind build the
 * binding, so every public field of a returned instance is non-null and never changes.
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

public final class ItemMainDeviceListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, since bind takes it by casting the root rather than by lookup.
   */
  @NonNull
  public final ConstraintLayout clParent;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivBatteryLeft;

  @NonNull
  public final ImageView ivBatteryRight;

  @NonNull
  public final ImageView ivConnectStatus;

  @NonNull
  public final ImageView ivEarphoneGps;

  @NonNull
  public final ImageView ivEarphoneLogo;

  @NonNull
  public final LinearLayout llConnectStatus;

  @NonNull
  public final TextView tvBatteryLeft;

  @NonNull
  public final TextView tvBatteryRight;

  @NonNull
  public final TextView tvConnectStatus;

  @NonNull
  public final TextView tvEarphoneTitle;

  /**
   * Private, so callers must go through bind or inflate, which check every argument before this
   * runs.
   */
  private ItemMainDeviceListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clParent, @NonNull ImageView ivBackground,
      @NonNull ImageView ivBatteryLeft, @NonNull ImageView ivBatteryRight,
      @NonNull ImageView ivConnectStatus, @NonNull ImageView ivEarphoneGps,
      @NonNull ImageView ivEarphoneLogo, @NonNull LinearLayout llConnectStatus,
      @NonNull TextView tvBatteryLeft, @NonNull TextView tvBatteryRight,
      @NonNull TextView tvConnectStatus, @NonNull TextView tvEarphoneTitle) {
    this.rootView = rootView;
    this.clParent = clParent;
    this.ivBackground = ivBackground;
    this.ivBatteryLeft = ivBatteryLeft;
    this.ivBatteryRight = ivBatteryRight;
    this.ivConnectStatus = ivConnectStatus;
    this.ivEarphoneGps = ivEarphoneGps;
    this.ivEarphoneLogo = ivEarphoneLogo;
    this.llConnectStatus = llConnectStatus;
    this.tvBatteryLeft = tvBatteryLeft;
    this.tvBatteryRight = tvBatteryRight;
    this.tvConnectStatus = tvConnectStatus;
    this.tvEarphoneTitle = tvEarphoneTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMainDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers without a container; the returned root has no parent and no
    // layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMainDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false is passed to the inflater so that attachment happens only through the
    // explicit addView below; with attachToParent true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_main_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMainDeviceListBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // Casting the root before any lookup makes a root of another type fail with
      // ClassCastException before any child is searched.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      // The eleven lookups run in this order, from iv_background to tv_earphone_title. Each
      // assigns id before searching, so the exception always reports the lookup that failed.
      id = R.id.iv_background;
      // The generic return type is inferred from this assignment, so a view with this id that is
      // not an ImageView throws ClassCastException here instead of returning null.
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.iv_battery_left;
      ImageView ivBatteryLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivBatteryLeft == null) {
        break missingId;
      }

      id = R.id.iv_battery_right;
      ImageView ivBatteryRight = ViewBindings.findChildViewById(rootView, id);
      if (ivBatteryRight == null) {
        break missingId;
      }

      id = R.id.iv_connect_status;
      ImageView ivConnectStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectStatus == null) {
        break missingId;
      }

      id = R.id.iv_earphone_gps;
      ImageView ivEarphoneGps = ViewBindings.findChildViewById(rootView, id);
      if (ivEarphoneGps == null) {
        break missingId;
      }

      id = R.id.iv_earphone_logo;
      ImageView ivEarphoneLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivEarphoneLogo == null) {
        break missingId;
      }

      id = R.id.ll_connect_status;
      LinearLayout llConnectStatus = ViewBindings.findChildViewById(rootView, id);
      if (llConnectStatus == null) {
        break missingId;
      }

      id = R.id.tv_battery_left;
      TextView tvBatteryLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryLeft == null) {
        break missingId;
      }

      id = R.id.tv_battery_right;
      TextView tvBatteryRight = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryRight == null) {
        break missingId;
      }

      id = R.id.tv_connect_status;
      TextView tvConnectStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectStatus == null) {
        break missingId;
      }

      id = R.id.tv_earphone_title;
      TextView tvEarphoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEarphoneTitle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null views.
      return new ItemMainDeviceListBinding((ConstraintLayout) rootView, clParent, ivBackground,
          ivBatteryLeft, ivBatteryRight, ivConnectStatus, ivEarphoneGps, ivEarphoneLogo,
          llConnectStatus, tvBatteryLeft, tvBatteryRight, tvConnectStatus, tvEarphoneTitle);
    }
    // For example, if the first ten views are found and tv_earphone_title is absent, id still
    // equals R.id.tv_earphone_title and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
