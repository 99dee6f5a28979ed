/*
 * Binds the verification-code screen layout. inflate builds the view tree, and bind finds four
 * required children by id, including the app's VerificationCodeInputView, then stores them with
 * the root in final fields. If any of them is absent, bind throws naming it instead of returning a
 * binding.
 */
package com.renrevia.renrevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;
import com.renrevia.renrevia.page.widget.view.VerificationCodeInputView;

public final class ActivityInputVerifiedCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvResend;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as the app's custom code-entry view, so callers can use its own methods without casting.
   */
  @NonNull
  public final VerificationCodeInputView verifiedCode;

  private ActivityInputVerifiedCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvHint, @NonNull TextView tvResend, @NonNull TextView tvTitle,
      @NonNull VerificationCodeInputView verifiedCode) {
    this.rootView = rootView;
    this.tvHint = tvHint;
    this.tvResend = tvResend;
    this.tvTitle = tvTitle;
    this.verifiedCode = verifiedCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInputVerifiedCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInputVerifiedCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the returned view as the layout root, which
    // bind requires. Attaching happens just below when requested, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.activity_input_verified_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInputVerifiedCodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block past the return, so control reaches the throw only
    // with id naming the first missing view, such as verified_code when the code input is absent.
    missingId: {
      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_resend;
      TextView tvResend = ViewBindings.findChildViewById(rootView, id);
      if (tvResend == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.verified_code;
      VerificationCodeInputView verifiedCode = ViewBindings.findChildViewById(rootView, id);
      if (verifiedCode == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout.
      return new ActivityInputVerifiedCodeBinding((ConstraintLayout) rootView, tvHint, tvResend,
          tvTitle, verifiedCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
