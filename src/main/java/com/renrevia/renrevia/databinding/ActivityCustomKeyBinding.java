/*
 * Binds the custom-key layout: inflates it and looks up eleven views by id, two frame layouts,
 * four images and four linear layouts in left and right pairs with N and S variants, plus a
 * RecyclerView, keeping each as a final field. bind checks them one by one in a fixed order and
 * stops at the first that is absent, throwing a NullPointerException that names it. Both inflate
 * overloads end in bind, so each instance holds all eleven views.
 */
package com.renrevia.renrevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;

/**
 * Unlike the other bindings shown, there is no included sub-binding here; every field is a direct
 * view reference.
 */
public final class ActivityCustomKeyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The left and right fields come in matching pairs, each looked up by its own id in bind.
   */
  @NonNull
  public final FrameLayout flLeftEarphone;

  @NonNull
  public final FrameLayout flRightEarphone;

  @NonNull
  public final ImageView ivLeftEarphoneN;

  @NonNull
  public final ImageView ivLeftEarphoneS;

  @NonNull
  public final ImageView ivRightEarphoneN;

  @NonNull
  public final ImageView ivRightEarphoneS;

  @NonNull
  public final LinearLayout llLeftEarphoneN;

  @NonNull
  public final LinearLayout llLeftEarphoneS;

  @NonNull
  public final LinearLayout llRightEarphoneN;

  @NonNull
  public final LinearLayout llRightEarphoneS;

  @NonNull
  public final RecyclerView rvFunction;

  /**
   * Private, so instances only come from bind, with arguments in the same order as the field
   * lookups.
   */
  private ActivityCustomKeyBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flLeftEarphone, @NonNull FrameLayout flRightEarphone,
      @NonNull ImageView ivLeftEarphoneN, @NonNull ImageView ivLeftEarphoneS,
      @NonNull ImageView ivRightEarphoneN, @NonNull ImageView ivRightEarphoneS,
      @NonNull LinearLayout llLeftEarphoneN, @NonNull LinearLayout llLeftEarphoneS,
      @NonNull LinearLayout llRightEarphoneN, @NonNull LinearLayout llRightEarphoneS,
      @NonNull RecyclerView rvFunction) {
    this.rootView = rootView;
    this.flLeftEarphone = flLeftEarphone;
    this.flRightEarphone = flRightEarphone;
    this.ivLeftEarphoneN = ivLeftEarphoneN;
    this.ivLeftEarphoneS = ivLeftEarphoneS;
    this.ivRightEarphoneN = ivRightEarphoneN;
    this.ivRightEarphoneS = ivRightEarphoneS;
    this.llLeftEarphoneN = llLeftEarphoneN;
    this.llLeftEarphoneS = llLeftEarphoneS;
    this.llRightEarphoneN = llRightEarphoneN;
    this.llRightEarphoneS = llRightEarphoneS;
    this.rvFunction = rvFunction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomKeyBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with a null parent and no attach, leaving the root without parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so inflation never attaches; a non-null parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_custom_key, parent, false);
    if (attachToParent) {
      // With attachToParent true and parent null this throws NullPointerException before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomKeyBinding bind(@NonNull View rootView) {
    // Set before each lookup and read only on failure, so it always names the view that broke the
    // chain.
    int id;
    missingId: {
      // Lookups run in this order: frames, images, linear layouts, then the list; e.g. if both
      // ll_left_earphone_n and rv_function are missing, the break comes at ll_left_earphone_n and
      // only that id is reported.
      id = R.id.fl_left_earphone;
      FrameLayout flLeftEarphone = ViewBindings.findChildViewById(rootView, id);
      if (flLeftEarphone == null) {
        break missingId;
      }

      id = R.id.fl_right_earphone;
      FrameLayout flRightEarphone = ViewBindings.findChildViewById(rootView, id);
      if (flRightEarphone == null) {
        break missingId;
      }

      id = R.id.iv_left_earphone_n;
      ImageView ivLeftEarphoneN = ViewBindings.findChildViewById(rootView, id);
      if (ivLeftEarphoneN == null) {
        break missingId;
      }

      id = R.id.iv_left_earphone_s;
      ImageView ivLeftEarphoneS = ViewBindings.findChildViewById(rootView, id);
      if (ivLeftEarphoneS == null) {
        break missingId;
      }

      id = R.id.iv_right_earphone_n;
      ImageView ivRightEarphoneN = ViewBindings.findChildViewById(rootView, id);
      if (ivRightEarphoneN == null) {
        break missingId;
      }

      id = R.id.iv_right_earphone_s;
      ImageView ivRightEarphoneS = ViewBindings.findChildViewById(rootView, id);
      if (ivRightEarphoneS == null) {
        break missingId;
      }

      id = R.id.ll_left_earphone_n;
      LinearLayout llLeftEarphoneN = ViewBindings.findChildViewById(rootView, id);
      if (llLeftEarphoneN == null) {
        break missingId;
      }

      id = R.id.ll_left_earphone_s;
      LinearLayout llLeftEarphoneS = ViewBindings.findChildViewById(rootView, id);
      if (llLeftEarphoneS == null) {
        break missingId;
      }

      id = R.id.ll_right_earphone_n;
      LinearLayout llRightEarphoneN = ViewBindings.findChildViewById(rootView, id);
      if (llRightEarphoneN == null) {
        break missingId;
      }

      id = R.id.ll_right_earphone_s;
      LinearLayout llRightEarphoneS = ViewBindings.findChildViewById(rootView, id);
      if (llRightEarphoneS == null) {
        break missingId;
      }

      // Last in the chain, so a missing list is only reported once all ten earlier views are
      // found.
      id = R.id.rv_function;
      RecyclerView rvFunction = ViewBindings.findChildViewById(rootView, id);
      if (rvFunction == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityCustomKeyBinding((LinearLayout) rootView, flLeftEarphone, flRightEarphone,
          ivLeftEarphoneN, ivLeftEarphoneS, ivRightEarphoneN, ivRightEarphoneS, llLeftEarphoneN,
          llLeftEarphoneS, llRightEarphoneN, llRightEarphoneS, rvFunction);
    }
    // Maps the numeric id to its resource name so the exception message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
