/*
 * Binds the password-input screen layout to typed fields. inflate produces the view tree and calls
 * bind, which locates eight required children by id in a fixed order and passes them with the root
 * to the private constructor. Two of the children, the password field and its confirmation field,
 * share the app's MultiFunctionEditText type but are distinct views with different ids. All fields
 * are final and set once, so a binding always reflects the single tree it was built from.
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

public final class ActivityInputPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clContent;

  /**
   * A separate view from editTextPassword. bind resolves it by its own id, so each field refers to
   * exactly one input.
   */
  @NonNull
  public final MultiFunctionEditText editTextConfirmPassword;

  @NonNull
  public final MultiFunctionEditText editTextPassword;

  @NonNull
  public final ImageView ivRegisterDecorate;

  @NonNull
  public final TextView tvConfirmPasswordTitle;

  @NonNull
  public final TextView tvNextStep;

  @NonNull
  public final TextView tvPasswordTitle;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reached only from bind once all eight lookups succeed, which keeps every public field
   * non-null.
   */
  private ActivityInputPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContent,
      @NonNull MultiFunctionEditText editTextConfirmPassword,
      @NonNull MultiFunctionEditText editTextPassword, @NonNull ImageView ivRegisterDecorate,
      @NonNull TextView tvConfirmPasswordTitle, @NonNull TextView tvNextStep,
      @NonNull TextView tvPasswordTitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.editTextConfirmPassword = editTextConfirmPassword;
    this.editTextPassword = editTextPassword;
    this.ivRegisterDecorate = ivRegisterDecorate;
    this.tvConfirmPasswordTitle = tvConfirmPasswordTitle;
    this.tvNextStep = tvNextStep;
    this.tvPasswordTitle = tvPasswordTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInputPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root stands alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInputPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only informs the root's layout params. The inflater is not asked to
    // attach, so it returns the layout root itself.
    View root = inflater.inflate(R.layout.activity_input_password, parent, false);
    // When true, parent must be non-null, because addView is invoked on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInputPasswordBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Each break jumps past the constructor call to the throw, with id left on the view that
    // failed. A layout missing both password fields reports edit_text_confirm_password, the one
    // looked up first.
    missingId: {
      id = R.id.cl_content;
      ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.edit_text_confirm_password;
      MultiFunctionEditText editTextConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextConfirmPassword == null) {
        break missingId;
      }

      id = R.id.edit_text_password;
      MultiFunctionEditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.iv_register_decorate;
      ImageView ivRegisterDecorate = ViewBindings.findChildViewById(rootView, id);
      if (ivRegisterDecorate == null) {
        break missingId;
      }

      id = R.id.tv_confirm_password_title;
      TextView tvConfirmPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmPasswordTitle == null) {
        break missingId;
      }

      id = R.id.tv_next_step;
      TextView tvNextStep = ViewBindings.findChildViewById(rootView, id);
      if (tvNextStep == null) {
        break missingId;
      }

      id = R.id.tv_password_title;
      TextView tvPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root view is cast on the assumption that the layout's top element is a
      // ConstraintLayout.
      return new ActivityInputPasswordBinding((ConstraintLayout) rootView, clContent,
          editTextConfirmPassword, editTextPassword, ivRegisterDecorate, tvConfirmPasswordTitle,
          tvNextStep, tvPasswordTitle, tvTitle);
    }
    // Converts the failing id into its resource name, for example package:id/tv_title, to build
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
