/*
 * Binds activity_eq_setting: delete and save-as containers, a name EditText inside a name row, an
 * EqAdjustView, an edit icon, option and reset rows, a save label, and an included title bar held
 * as its own binding. inflate creates the view tree and passes it to bind. bind checks each id in
 * field order, wraps the title bar, and calls the private constructor only when all were found.
 * Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.renrevia.renrevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;
import com.renrevia.renrevia.page.widget.view.EqAdjustView;

public final class ActivityEqSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A child ConstraintLayout, separate from rootView even though both share the type.
   */
  @NonNull
  public final ConstraintLayout clDelete;

  @NonNull
  public final ConstraintLayout clSaveAs;

  /**
   * Gives direct access to the EditText; nothing here reads or sets its text.
   */
  @NonNull
  public final EditText editTextName;

  @NonNull
  public final EqAdjustView eqAdjustView;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final LinearLayout llOption;

  @NonNull
  public final LinearLayout llReset;

  @NonNull
  public final RelativeLayout rlName;

  @NonNull
  public final LayoutTitleBarBinding titleBar;

  @NonNull
  public final TextView tvSave;

  /**
   * Private; bind is the only caller and passes each reference only after checking it for null.
   */
  private ActivityEqSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDelete, @NonNull ConstraintLayout clSaveAs,
      @NonNull EditText editTextName, @NonNull EqAdjustView eqAdjustView,
      @NonNull ImageView ivEdit, @NonNull LinearLayout llOption, @NonNull LinearLayout llReset,
      @NonNull RelativeLayout rlName, @NonNull LayoutTitleBarBinding titleBar,
      @NonNull TextView tvSave) {
    this.rootView = rootView;
    this.clDelete = clDelete;
    this.clSaveAs = clSaveAs;
    this.editTextName = editTextName;
    this.eqAdjustView = eqAdjustView;
    this.ivEdit = ivEdit;
    this.llOption = llOption;
    this.llReset = llReset;
    this.rlName = rlName;
    this.titleBar = titleBar;
    this.tvSave = tvSave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEqSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent makes parent.addView throw; parent otherwise only
   * provides layout params during inflation.
   */
  @NonNull
  public static ActivityEqSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_eq_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks children in field order; if rl_name is missing, the seven lookups before it succeed, id
   * equals R.id.rl_name at the break, and title_bar and tv_save are never searched for.
   */
  @NonNull
  public static ActivityEqSettingBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.cl_delete;
      ConstraintLayout clDelete = ViewBindings.findChildViewById(rootView, id);
      if (clDelete == null) {
        break missingId;
      }

      id = R.id.cl_save_as;
      ConstraintLayout clSaveAs = ViewBindings.findChildViewById(rootView, id);
      if (clSaveAs == null) {
        break missingId;
      }

      id = R.id.edit_text_name;
      EditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.eq_adjust_view;
      EqAdjustView eqAdjustView = ViewBindings.findChildViewById(rootView, id);
      if (eqAdjustView == null) {
        break missingId;
      }

      id = R.id.iv_edit;
      ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.ll_option;
      LinearLayout llOption = ViewBindings.findChildViewById(rootView, id);
      if (llOption == null) {
        break missingId;
      }

      id = R.id.ll_reset;
      LinearLayout llReset = ViewBindings.findChildViewById(rootView, id);
      if (llReset == null) {
        break missingId;
      }

      id = R.id.rl_name;
      RelativeLayout rlName = ViewBindings.findChildViewById(rootView, id);
      if (rlName == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // Wrapped before tv_save is checked, so an error from the title bar binding surfaces first.
      LayoutTitleBarBinding binding_titleBar = LayoutTitleBarBinding.bind(titleBar);

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      // The root is cast only here, after every child was found, so a wrong root class fails with
      // ClassCastException at this point.
      return new ActivityEqSettingBinding((ConstraintLayout) rootView, clDelete, clSaveAs,
          editTextName, eqAdjustView, ivEdit, llOption, llReset, rlName, binding_titleBar, tvSave);
    }
    // Gives a name like com.renrevia.renrevia:id/tv_save rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, keeping bind's @NonNull contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
