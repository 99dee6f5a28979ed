/*
 * Maps activity_main to typed view fields. bind looks up each required child by id in a fixed
 * order, stops at the first one that is absent and throws with that id's resource name; inflate
 * creates the layout and then runs bind. The root itself stands in for drawer_layout, so it must
 * be a DrawerLayout, or bind fails with a ClassCastException before any lookup.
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renrevia.renrevia.R;

/**
 * Holds the views of activity_main: the device list and the drawer. drawerLayout and getRoot
 * return the same DrawerLayout.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView ivAddDevice;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final LinearLayout llLegalNotice;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final LinearLayout llUseIllustrate;

  @NonNull
  public final LinearLayout llUserInfo;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvTestVersion;

  @NonNull
  public final TextView tvUserName;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument is non-null.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageView ivAddDevice, @NonNull ImageView ivAvatar, @NonNull ImageView ivMenu,
      @NonNull LinearLayout llLegalNotice, @NonNull LinearLayout llMessage,
      @NonNull LinearLayout llUseIllustrate, @NonNull LinearLayout llUserInfo,
      @NonNull RecyclerView rvList, @NonNull TextView tvEmail, @NonNull TextView tvTestVersion,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.ivAddDevice = ivAddDevice;
    this.ivAvatar = ivAvatar;
    this.ivMenu = ivMenu;
    this.llLegalNotice = llLegalNotice;
    this.llMessage = llMessage;
    this.llUseIllustrate = llUseIllustrate;
    this.llUserInfo = llUserInfo;
    this.rvList = rvList;
    this.tvEmail = tvEmail;
    this.tvTestVersion = tvTestVersion;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * This inflates without a parent, so the layout root gets no layout params built from a parent
   * and is not attached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // while still returning the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind checks a view that is already inflated; it can also be called directly on a view obtained
   * elsewhere, with the same checks.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The root carries drawer_layout, so it is cast rather than looked up among the children.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    // id holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each break leaves this block and falls through to the throw below; only a full pass through
    // every lookup reaches the return.
    missingId: {
      // The lookups run in this order, so when several views are absent only the first one in this
      // list is reported.
      id = R.id.iv_add_device;
      ImageView ivAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivAddDevice == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.ll_legal_notice;
      LinearLayout llLegalNotice = ViewBindings.findChildViewById(rootView, id);
      if (llLegalNotice == null) {
        break missingId;
      }

      id = R.id.ll_message;
      LinearLayout llMessage = ViewBindings.findChildViewById(rootView, id);
      if (llMessage == null) {
        break missingId;
      }

      id = R.id.ll_use_illustrate;
      LinearLayout llUseIllustrate = ViewBindings.findChildViewById(rootView, id);
      if (llUseIllustrate == null) {
        break missingId;
      }

      id = R.id.ll_user_info;
      LinearLayout llUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (llUserInfo == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_email;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tv_test_version;
      TextView tvTestVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvTestVersion == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // rootView and drawerLayout are the same object, passed once as the root and once as the
      // named field.
      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, ivAddDevice, ivAvatar,
          ivMenu, llLegalNotice, llMessage, llUseIllustrate, llUserInfo, rvList, tvEmail,
          tvTestVersion, tvUserName);
    }
    // getResourceName gives the full name, such as package:id/iv_add_device, for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
