/*
 * Binds the email-input screen layout. inflate builds the tree from its layout resource and hands
 * the root to bind, which finds seven required children by id and stores them with the root in
 * final fields. The account field is the app's own MultiFunctionEditText widget type, resolved
 * directly by the lookup. A missing child stops binding with an exception naming that child's
 * resource id, so a partly filled binding never escapes.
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
import com.renrevia.renrevia.page.widget.view.MultiFunctionEditText;

public final class ActivityInputEmailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout nested inside the root, distinct from rootView, which is what getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final MultiFunctionEditText editTextAccount;

  @NonNull
  public final ImageView ivRegisterDecorate;

  @NonNull
  public final TextView tvAccountTitle;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvNextStep;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so the only way to get an instance is through bind, which supplies every argument
   * non-null.
   */
  private ActivityInputEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContent, @NonNull MultiFunctionEditText editTextAccount,
      @NonNull ImageView ivRegisterDecorate, @NonNull TextView tvAccountTitle,
      @NonNull TextView tvHint, @NonNull TextView tvNextStep, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.editTextAccount = editTextAccount;
    this.ivRegisterDecorate = ivRegisterDecorate;
    this.tvAccountTitle = tvAccountTitle;
    this.tvHint = tvHint;
    this.tvNextStep = tvNextStep;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInputEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInputEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced false here so the inflater returns the layout's root. Attaching,
    // when requested, is done by the next step instead, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_input_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInputEmailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Any failed check breaks out of this block with id still naming that view, skipping the
    // return. The first missing view in this order is the one reported.
    missingId: {
      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.edit_text_account;
      MultiFunctionEditText editTextAccount = ViewBindings.findChildViewById(rootView, id);
      if (editTextAccount == null) {
        break missingId;
      }

      id = R.id.iv_register_decorate;
      ImageView ivRegisterDecorate = ViewBindings.findChildViewById(rootView, id);
      if (ivRegisterDecorate == null) {
        break missingId;
      }

      id = R.id.tv_account_title;
      TextView tvAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountTitle == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_next_step;
      TextView tvNextStep = ViewBindings.findChildViewById(rootView, id);
      if (tvNextStep == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting rootView to ConstraintLayout presumes the layout's outermost element is one;
      // otherwise a ClassCastException is thrown here.
      return new ActivityInputEmailBinding((ConstraintLayout) rootView, clContent, editTextAccount,
          ivRegisterDecorate, tvAccountTitle, tvHint, tvNextStep, tvTitle);
    }
    // getResourceName maps the id back to a package:type/entry string, such as
    // package:id/tv_next_step, which is appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
