/*
 * Binds the device-location layout: inflates it, then finds a linear layout, a map view and three
 * text views by id and keeps them as final fields beside the root. bind checks each in a fixed
 * order and throws a NullPointerException naming the first absent one, so any instance it returns
 * holds all five views.
 */
package com.renrevia.renrevia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.renrevia.renrevia.R;

public final class ActivityDeviceLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llLocationContent;

  /**
   * Holds the map view as found; any lifecycle calls the MapView library expects are left to
   * whoever holds this binding.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView tvDisconnectHint;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvLocationContent;

  /**
   * Private; bind is the only caller and passes views already checked non-null.
   */
  private ActivityDeviceLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llLocationContent, @NonNull MapView mapView,
      @NonNull TextView tvDisconnectHint, @NonNull TextView tvHint,
      @NonNull TextView tvLocationContent) {
    this.rootView = rootView;
    this.llLocationContent = llLocationContent;
    this.mapView = mapView;
    this.tvDisconnectHint = tvDisconnectHint;
    this.tvHint = tvHint;
    this.tvLocationContent = tvLocationContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching; a given parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_device_location, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceLocationBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so on failure it holds the first missing id in the order below.
    int id;
    missingId: {
      id = R.id.ll_location_content;
      LinearLayout llLocationContent = ViewBindings.findChildViewById(rootView, id);
      if (llLocationContent == null) {
        break missingId;
      }

      // Looked up after the content layout and before the three text views; e.g. if the map view
      // and tv_hint are both absent, only map_view is reported.
      id = R.id.map_view;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tv_disconnect_hint;
      TextView tvDisconnectHint = ViewBindings.findChildViewById(rootView, id);
      if (tvDisconnectHint == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_location_content;
      TextView tvLocationContent = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationContent == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException.
      return new ActivityDeviceLocationBinding((ConstraintLayout) rootView, llLocationContent,
          mapView, tvDisconnectHint, tvHint, tvLocationContent);
    }
    // Resolves the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
