/*
 * Wraps the inflated activity_device_main layout in an object whose final fields hold its battery
 * images and labels, logo image, four LinearLayout rows and three noise-mode labels, so callers
 * reach them without repeated lookups. Both inflate overloads create the view tree and pass it to
 * bind. bind resolves every child id in a fixed order and only then calls the private constructor,
 * so instances are built no other way. A binding never changes once made. A layout lacking any
 * expected id yields no partial object, only a NullPointerException naming that id.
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

public final class ActivityDeviceMainBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; typed as ConstraintLayout because bind casts the
   * root to that class before construction.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBatteryLeft;

  @NonNull
  public final ImageView ivBatteryRight;

  @NonNull
  public final ImageView ivEarphoneLogo;

  @NonNull
  public final LinearLayout llBattery;

  @NonNull
  public final LinearLayout llEq;

  @NonNull
  public final LinearLayout llKeyCustom;

  @NonNull
  public final LinearLayout llNoiseMode;

  @NonNull
  public final TextView tvBatteryLeft;

  @NonNull
  public final TextView tvBatteryRight;

  @NonNull
  public final TextView tvNoiseNormal;

  @NonNull
  public final TextView tvNoiseReduce;

  @NonNull
  public final TextView tvNoiseTransparent;

  /**
   * Private, so bind is the only caller; it only stores references, relying on bind to have
   * checked each one for null first.
   */
  private ActivityDeviceMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBatteryLeft, @NonNull ImageView ivBatteryRight,
      @NonNull ImageView ivEarphoneLogo, @NonNull LinearLayout llBattery,
      @NonNull LinearLayout llEq, @NonNull LinearLayout llKeyCustom,
      @NonNull LinearLayout llNoiseMode, @NonNull TextView tvBatteryLeft,
      @NonNull TextView tvBatteryRight, @NonNull TextView tvNoiseNormal,
      @NonNull TextView tvNoiseReduce, @NonNull TextView tvNoiseTransparent) {
    this.rootView = rootView;
    this.ivBatteryLeft = ivBatteryLeft;
    this.ivBatteryRight = ivBatteryRight;
    this.ivEarphoneLogo = ivEarphoneLogo;
    this.llBattery = llBattery;
    this.llEq = llEq;
    this.llKeyCustom = llKeyCustom;
    this.llNoiseMode = llNoiseMode;
    this.tvBatteryLeft = tvBatteryLeft;
    this.tvBatteryRight = tvBatteryRight;
    this.tvNoiseNormal = tvNoiseNormal;
    this.tvNoiseReduce = tvNoiseReduce;
    this.tvNoiseTransparent = tvNoiseTransparent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and the caller
   * must attach getRoot() itself.
   */
  @NonNull
  public static ActivityDeviceMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attach set to false and adds the view afterwards, so parent only supplies
   * layout params during inflation; passing true with a null parent makes parent.addView throw.
   */
  @NonNull
  public static ActivityDeviceMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_device_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws while the root is already added to
    // parent.
    return bind(root);
  }

  /**
   * Looks children up in field order and stops at the first absent one: if tv_noise_reduce is
   * missing, the ten lookups before it succeed, id holds R.id.tv_noise_reduce at the break, and
   * tv_noise_transparent is never searched for.
   */
  @NonNull
  public static ActivityDeviceMainBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // The label shares its name with the String below, but Java keeps labels in their own
    // namespace; the block ends in return, so code after it runs only after a break.
    missingId: {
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

      id = R.id.iv_earphone_logo;
      ImageView ivEarphoneLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivEarphoneLogo == null) {
        break missingId;
      }

      id = R.id.ll_battery;
      LinearLayout llBattery = ViewBindings.findChildViewById(rootView, id);
      if (llBattery == null) {
        break missingId;
      }

      id = R.id.ll_eq;
      LinearLayout llEq = ViewBindings.findChildViewById(rootView, id);
      if (llEq == null) {
        break missingId;
      }

      id = R.id.ll_key_custom;
      LinearLayout llKeyCustom = ViewBindings.findChildViewById(rootView, id);
      if (llKeyCustom == null) {
        break missingId;
      }

      id = R.id.ll_noise_mode;
      LinearLayout llNoiseMode = ViewBindings.findChildViewById(rootView, id);
      if (llNoiseMode == null) {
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

      id = R.id.tv_noise_normal;
      TextView tvNoiseNormal = ViewBindings.findChildViewById(rootView, id);
      if (tvNoiseNormal == null) {
        break missingId;
      }

      id = R.id.tv_noise_reduce;
      TextView tvNoiseReduce = ViewBindings.findChildViewById(rootView, id);
      if (tvNoiseReduce == null) {
        break missingId;
      }

      id = R.id.tv_noise_transparent;
      TextView tvNoiseTransparent = ViewBindings.findChildViewById(rootView, id);
      if (tvNoiseTransparent == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a root that is not a ConstraintLayout fails with
      // ClassCastException only once every child was found.
      return new ActivityDeviceMainBinding((ConstraintLayout) rootView, ivBatteryLeft,
          ivBatteryRight, ivEarphoneLogo, llBattery, llEq, llKeyCustom, llNoiseMode,
          tvBatteryLeft, tvBatteryRight, tvNoiseNormal, tvNoiseReduce, tvNoiseTransparent);
    }
    // Turns the numeric id into a readable name such as com.renrevia.renrevia:id/ll_eq.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull promise on bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
