/*
 * Holds typed references to the item_video_call_secondary layout: its ConstraintLayout root, also
 * kept as container, plus a plain View and a WebRTC SurfaceViewRenderer. inflate builds the layout
 * and passes the root to bind. bind resolves the two children by id and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

import org.webrtc.SurfaceViewRenderer;

public final class ItemVideoCallSecondaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View secondaryIsTalkingView;

  @NonNull
  public final SurfaceViewRenderer secondarySurfaceViewRender;

  private ItemVideoCallSecondaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull View secondaryIsTalkingView,
      @NonNull SurfaceViewRenderer secondarySurfaceViewRender) {
    this.rootView = rootView;
    this.container = container;
    this.secondaryIsTalkingView = secondaryIsTalkingView;
    this.secondarySurfaceViewRender = secondarySurfaceViewRender;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoCallSecondaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoCallSecondaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params and attaching happens below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_video_call_secondary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoCallSecondaryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself serves as container. The cast fails with ClassCastException if the
      // layout's top view is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // id is updated before every lookup so the failure path below reports the view that was
      // missing. If secondary_is_talking_view is absent, the search stops here and
      // secondary_surface_view_render is never looked up.
      id = R.id.secondary_is_talking_view;
      View secondaryIsTalkingView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIsTalkingView == null) {
        break missingId;
      }

      id = R.id.secondary_surface_view_render;
      SurfaceViewRenderer secondarySurfaceViewRender = ViewBindings.findChildViewById(rootView, id);
      if (secondarySurfaceViewRender == null) {
        break missingId;
      }

      return new ItemVideoCallSecondaryBinding((ConstraintLayout) rootView, container,
          secondaryIsTalkingView, secondarySurfaceViewRender);
    }
    // getResourceName expands the int id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
