/*
 * Binds the item_message_list layout: a ConstraintLayout root with four TextViews. The inflate
 * overloads create the tree and pass it to bind. bind casts the root, finds each TextView by id in
 * order, and throws a NullPointerException naming the first one missing. Otherwise it returns a
 * binding with non-null, final references.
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

public final class ItemMessageListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root itself, cast in bind, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout clParent;

  /**
   * Typed TextView, so the view with id iv_new_hint in the layout must be a TextView or a subclass
   * of it.
   */
  @NonNull
  public final TextView ivNewHint;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTitle;

  private ItemMessageListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clParent, @NonNull TextView ivNewHint,
      @NonNull TextView tvContent, @NonNull TextView tvDate, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clParent = clParent;
    this.ivNewHint = ivNewHint;
    this.tvContent = tvContent;
    this.tvDate = tvDate;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; nothing is added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params here; attachment happens at addView, which
    // needs parent non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_message_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageListBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // A root that is not a ConstraintLayout throws ClassCastException here, before any child
      // lookup.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      id = R.id.iv_new_hint;
      // The TextView return type is inferred from this assignment, so a view with this id of
      // another class throws ClassCastException rather than being treated as missing.
      TextView ivNewHint = ViewBindings.findChildViewById(rootView, id);
      if (ivNewHint == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemMessageListBinding((ConstraintLayout) rootView, clParent, ivNewHint, tvContent,
          tvDate, tvTitle);
    }
    // If iv_new_hint and tv_content are found but tv_date is not, id holds R.id.tv_date, and that
    // name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
