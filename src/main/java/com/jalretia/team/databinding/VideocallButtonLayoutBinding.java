/*
 * Holds typed references to the videocall_button_layout layout: a LinearLayout root holding five
 * RoundedIconButton views. Callers obtain it through inflate, which builds the layout and hands
 * the root to bind, or through bind on a tree they already hold. bind finds each button by id in a
 * fixed order and returns a binding only when all five exist. The first button not found stops the
 * search with a NullPointerException naming its id.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.RoundedIconButton;
import com.jalretia.team.R;

public final class VideocallButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoundedIconButton audioSourceButton;

  @NonNull
  public final RoundedIconButton closeCallButton;

  @NonNull
  public final RoundedIconButton switchCameraButton;

  @NonNull
  public final RoundedIconButton toggleCameraButton;

  @NonNull
  public final RoundedIconButton toggleMicButton;

  /**
   * Called only from bind once every button has been found, so no field is left null.
   */
  private VideocallButtonLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RoundedIconButton audioSourceButton, @NonNull RoundedIconButton closeCallButton,
      @NonNull RoundedIconButton switchCameraButton, @NonNull RoundedIconButton toggleCameraButton,
      @NonNull RoundedIconButton toggleMicButton) {
    this.rootView = rootView;
    this.audioSourceButton = audioSourceButton;
    this.closeCallButton = closeCallButton;
    this.switchCameraButton = switchCameraButton;
    this.toggleCameraButton = toggleCameraButton;
    this.toggleMicButton = toggleMicButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideocallButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideocallButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. attachToParent true leads to addView on parent, so
    // parent must be non-null then.
    View root = inflater.inflate(R.layout.videocall_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideocallButtonLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so a break leaves it naming the missing button.
    int id;
    missingId: {
      id = R.id.audioSourceButton;
      // findChildViewById returns a generic type, so the result is cast to RoundedIconButton on
      // assignment. A view with this id of another class fails with ClassCastException instead of
      // returning null.
      RoundedIconButton audioSourceButton = ViewBindings.findChildViewById(rootView, id);
      if (audioSourceButton == null) {
        break missingId;
      }

      id = R.id.closeCallButton;
      RoundedIconButton closeCallButton = ViewBindings.findChildViewById(rootView, id);
      if (closeCallButton == null) {
        break missingId;
      }

      id = R.id.switchCameraButton;
      RoundedIconButton switchCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraButton == null) {
        break missingId;
      }

      id = R.id.toggleCameraButton;
      RoundedIconButton toggleCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleCameraButton == null) {
        break missingId;
      }

      id = R.id.toggleMicButton;
      RoundedIconButton toggleMicButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleMicButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all five lookups; a root of another type
      // throws ClassCastException here.
      return new VideocallButtonLayoutBinding((LinearLayout) rootView, audioSourceButton,
          closeCallButton, switchCameraButton, toggleCameraButton, toggleMicButton);
    }
    // Example: if toggleCameraButton is absent, the first three lookups succeed and the message
    // carries the full name of toggleCameraButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
