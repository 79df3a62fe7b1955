/*
 * Binds the own-stream video call layout to typed fields, so callers reach its views without
 * repeated lookups. Either inflate overload builds the view tree and hands it to bind. bind
 * resolves eight child views by id in a fixed order and stops at the first one missing. The root
 * ConstraintLayout is stored twice, as rootView and as inputStreamContainer, so both names refer
 * to one object. Every field is final and set only in the private constructor, which only bind
 * calls.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

import org.webrtc.SurfaceViewRenderer;

/**
 * A view binding for the video call own stream component.
 */
public final class FragmentVideoCallOwnStreamBinding implements ViewBinding {

  /**
   * Returned by getRoot. It is the same object as inputStreamContainer, because bind passes the
   * root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout inputStreamContainer;

  @NonNull
  public final LinearLayout inputStreamSettingsButton;

  @NonNull
  public final CardView inputStreamView;

  @NonNull
  public final View localIsTalkingView;

  @NonNull
  public final ImageView localRenderAudioMutedIcon;

  @NonNull
  public final RelativeLayout localRenderInformationsOverlay;

  @NonNull
  public final ImageView localRenderVideoDisabledIcon;

  /**
   * Typed as the WebRTC SurfaceViewRenderer, so the layout element under local_render_view must be
   * that class or a subclass. Otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final SurfaceViewRenderer localRenderView;

  @NonNull
  public final ImageView mainVideoOffIcon;

  private FragmentVideoCallOwnStreamBinding(
    @NonNull ConstraintLayout rootView,
    @NonNull ConstraintLayout inputStreamContainer,
    @NonNull LinearLayout inputStreamSettingsButton,
    @NonNull CardView inputStreamView,
    @NonNull View localIsTalkingView,
    @NonNull ImageView localRenderAudioMutedIcon,
    @NonNull RelativeLayout localRenderInformationsOverlay,
    @NonNull ImageView localRenderVideoDisabledIcon,
    @NonNull SurfaceViewRenderer localRenderView,
    @NonNull ImageView mainVideoOffIcon) {
    this.rootView = rootView;
    this.inputStreamContainer = inputStreamContainer;
    this.inputStreamSettingsButton = inputStreamSettingsButton;
    this.inputStreamView = inputStreamView;
    this.localIsTalkingView = localIsTalkingView;
    this.localRenderAudioMutedIcon = localRenderAudioMutedIcon;
    this.localRenderInformationsOverlay = localRenderInformationsOverlay;
    this.localRenderVideoDisabledIcon = localRenderVideoDisabledIcon;
    this.localRenderView = localRenderView;
    this.mainVideoOffIcon = mainVideoOffIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoCallOwnStreamBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflater has no parent to build the root's layout params from
    // and the root stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoCallOwnStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the call returns the layout root and not the parent,
    // which bind needs. The parent is used only to build layout params, and any attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.fragment_video_call_own_stream, parent, false);
    if (attachToParent) {
      // When attachToParent is true a null parent throws NullPointerException here, so callers
      // that attach must supply a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoCallOwnStreamBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup being tried. When a lookup returns null, the break leaves id at
    // that value and the error path below reports it.
    int id;
    missingId: {
      // The root itself serves as inputStreamContainer. This cast runs before id is first set, so
      // a root of another type fails with ClassCastException instead of the missing-view error.
      ConstraintLayout inputStreamContainer = (ConstraintLayout) rootView;

      id = R.id.input_stream_settings_button;
      // findChildViewById searches only beneath this root, and the result is cast to the declared
      // type at assignment.
      LinearLayout inputStreamSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (inputStreamSettingsButton == null) {
        break missingId;
      }

      id = R.id.input_stream_view;
      CardView inputStreamView = ViewBindings.findChildViewById(rootView, id);
      if (inputStreamView == null) {
        break missingId;
      }

      id = R.id.local_is_talking_view;
      View localIsTalkingView = ViewBindings.findChildViewById(rootView, id);
      if (localIsTalkingView == null) {
        break missingId;
      }

      id = R.id.local_render_audio_muted_icon;
      ImageView localRenderAudioMutedIcon = ViewBindings.findChildViewById(rootView, id);
      if (localRenderAudioMutedIcon == null) {
        break missingId;
      }

      id = R.id.local_render_informations_overlay;
      RelativeLayout localRenderInformationsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (localRenderInformationsOverlay == null) {
        break missingId;
      }

      id = R.id.local_render_video_disabled_icon;
      ImageView localRenderVideoDisabledIcon = ViewBindings.findChildViewById(rootView, id);
      if (localRenderVideoDisabledIcon == null) {
        break missingId;
      }

      id = R.id.local_render_view;
      SurfaceViewRenderer localRenderView = ViewBindings.findChildViewById(rootView, id);
      if (localRenderView == null) {
        break missingId;
      }

      id = R.id.main_video_off_icon;
      ImageView mainVideoOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainVideoOffIcon == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view.
      return new FragmentVideoCallOwnStreamBinding((ConstraintLayout) rootView, inputStreamContainer,
          inputStreamSettingsButton, inputStreamView, localIsTalkingView, localRenderAudioMutedIcon,
          localRenderInformationsOverlay, localRenderVideoDisabledIcon, localRenderView,
          mainVideoOffIcon);
    }
    // Turns the numeric id into its resource name in package:type/entry form, for example ending
    // in id/main_video_off_icon when only the last lookup fails, so the exception names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
