/*
 * Binds the login screen layout to sixteen typed child references plus its root. inflate builds
 * the view tree from the layout resource and passes the root to bind, which looks up each child by
 * id in a fixed order and hands them all to the private constructor. The children mix the app's
 * MultiFunctionEditText inputs with image views, linear layouts and text views, each resolved to
 * its declared type by the lookup. Fields are final and set once, and any missing child makes bind
 * throw with the child's resource name rather than return a partial binding.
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
import com.renrevia.renrevia.page.widget.view.MultiFunctionEditText;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout nested within the root; getRoot returns rootView, not this.
   */
  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final MultiFunctionEditText editTextAccount;

  @NonNull
  public final MultiFunctionEditText editTextPassword;

  @NonNull
  public final ImageView ivAgreeContent;

  @NonNull
  public final ImageView ivLoginLogo;

  @NonNull
  public final ImageView ivRememberPassword;

  /**
   * The three LinearLayout fields are bound like any other child. bind only checks that each id
   * exists, not how the views nest.
   */
  @NonNull
  public final LinearLayout llAgree;

  @NonNull
  public final LinearLayout llOption;

  @NonNull
  public final LinearLayout llRememberPassword;

  @NonNull
  public final TextView tvAccountTitle;

  @NonNull
  public final TextView tvAgreeContent;

  @NonNull
  public final TextView tvForgetPassword;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvPasswordTitle;

  @NonNull
  public final TextView tvRegister;

  @NonNull
  public final TextView tvRememberPassword;

  /**
   * Private, so bind is its only caller, and bind passes every reference only after confirming it
   * is non-null.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContent, @NonNull MultiFunctionEditText editTextAccount,
      @NonNull MultiFunctionEditText editTextPassword, @NonNull ImageView ivAgreeContent,
      @NonNull ImageView ivLoginLogo, @NonNull ImageView ivRememberPassword,
      @NonNull LinearLayout llAgree, @NonNull LinearLayout llOption,
      @NonNull LinearLayout llRememberPassword, @NonNull TextView tvAccountTitle,
      @NonNull TextView tvAgreeContent, @NonNull TextView tvForgetPassword,
      @NonNull TextView tvLogin, @NonNull TextView tvPasswordTitle, @NonNull TextView tvRegister,
      @NonNull TextView tvRememberPassword) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.editTextAccount = editTextAccount;
    this.editTextPassword = editTextPassword;
    this.ivAgreeContent = ivAgreeContent;
    this.ivLoginLogo = ivLoginLogo;
    this.ivRememberPassword = ivRememberPassword;
    this.llAgree = llAgree;
    this.llOption = llOption;
    this.llRememberPassword = llRememberPassword;
    this.tvAccountTitle = tvAccountTitle;
    this.tvAgreeContent = tvAgreeContent;
    this.tvForgetPassword = tvForgetPassword;
    this.tvLogin = tvLogin;
    this.tvPasswordTitle = tvPasswordTitle;
    this.tvRegister = tvRegister;
    this.tvRememberPassword = tvRememberPassword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attaching, so the root has no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so it returns the layout's own root. Asking it to attach
    // would return parent instead, which is not the view bind expects.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // Attaching is done by hand when requested, which requires parent to be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Every failed lookup breaks out to the throw with id holding the view that was missing.
    // Checks stop at the first failure, so if both ll_agree and tv_login are absent, ll_agree is
    // reported because it is looked up earlier.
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

      id = R.id.edit_text_password;
      MultiFunctionEditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.iv_agree_content;
      ImageView ivAgreeContent = ViewBindings.findChildViewById(rootView, id);
      if (ivAgreeContent == null) {
        break missingId;
      }

      id = R.id.iv_login_logo;
      ImageView ivLoginLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLoginLogo == null) {
        break missingId;
      }

      id = R.id.iv_remember_password;
      ImageView ivRememberPassword = ViewBindings.findChildViewById(rootView, id);
      if (ivRememberPassword == null) {
        break missingId;
      }

      id = R.id.ll_agree;
      LinearLayout llAgree = ViewBindings.findChildViewById(rootView, id);
      if (llAgree == null) {
        break missingId;
      }

      id = R.id.ll_option;
      LinearLayout llOption = ViewBindings.findChildViewById(rootView, id);
      if (llOption == null) {
        break missingId;
      }

      id = R.id.ll_remember_password;
      LinearLayout llRememberPassword = ViewBindings.findChildViewById(rootView, id);
      if (llRememberPassword == null) {
        break missingId;
      }

      id = R.id.tv_account_title;
      TextView tvAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountTitle == null) {
        break missingId;
      }

      id = R.id.tv_agree_content;
      TextView tvAgreeContent = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreeContent == null) {
        break missingId;
      }

      id = R.id.tv_forget_password;
      TextView tvForgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetPassword == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_password_title;
      TextView tvPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordTitle == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      id = R.id.tv_remember_password;
      TextView tvRememberPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvRememberPassword == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with any other root element fails here
      // with a ClassCastException.
      return new ActivityLoginBinding((ConstraintLayout) rootView, clContent, editTextAccount,
          editTextPassword, ivAgreeContent, ivLoginLogo, ivRememberPassword, llAgree, llOption,
          llRememberPassword, tvAccountTitle, tvAgreeContent, tvForgetPassword, tvLogin,
          tvPasswordTitle, tvRegister, tvRememberPassword);
    }
    // Builds the message from the resource name of the missing id, for example
    // package:id/tv_login, appended to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
