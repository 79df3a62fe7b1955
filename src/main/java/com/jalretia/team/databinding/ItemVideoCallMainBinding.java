/*
 * Gives typed, final references to the views of the item_video_call_main layout. These are a
 * ConstraintLayout root, a WebRTC SurfaceViewRenderer for video, an avatar view, two text views,
 * three icon images, a plain View and three LinearLayout containers. Callers either inflate the
 * layout, which hands the new root to bind, or call bind directly on a view tree they already
 * hold. bind looks up each child by id in a fixed order and builds the object only once every
 * child is found, so each child field holds a found view. A missing id ends the lookup at once
 * with a NullPointerException naming that id.
 */
package com.jalretia.team.databinding;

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

import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

import org.webrtc.SurfaceViewRenderer;

public final class ItemVideoCallMainBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot. bind stores the same object in container as well.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final LinearLayout mainActionsContainer;

  @NonNull
  public final TextView mainConnectingStateTextView;

  @NonNull
  public final LinearLayout mainInformationContainer;

  @NonNull
  public final View mainIsTalkingView;

  @NonNull
  public final ImageView mainMicOffIcon;

  @NonNull
  public final ImageView mainScreenSharingOnIcon;

  @NonNull
  public final SurfaceViewRenderer mainSurfaceViewRender;

  @NonNull
  public final JalretiaAvatarView mainUserAvatarInitials;

  @NonNull
  public final LinearLayout mainUserDataContainer;

  @NonNull
  public final TextView mainUserNameTextView;

  @NonNull
  public final ImageView mainVideoOffIcon;

  private ItemVideoCallMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull LinearLayout mainActionsContainer,
      @NonNull TextView mainConnectingStateTextView, @NonNull LinearLayout mainInformationContainer,
      @NonNull View mainIsTalkingView, @NonNull ImageView mainMicOffIcon,
      @NonNull ImageView mainScreenSharingOnIcon, @NonNull SurfaceViewRenderer mainSurfaceViewRender,
      @NonNull JalretiaAvatarView mainUserAvatarInitials,
      @NonNull LinearLayout mainUserDataContainer, @NonNull TextView mainUserNameTextView,
      @NonNull ImageView mainVideoOffIcon) {
    this.rootView = rootView;
    this.container = container;
    this.mainActionsContainer = mainActionsContainer;
    this.mainConnectingStateTextView = mainConnectingStateTextView;
    this.mainInformationContainer = mainInformationContainer;
    this.mainIsTalkingView = mainIsTalkingView;
    this.mainMicOffIcon = mainMicOffIcon;
    this.mainScreenSharingOnIcon = mainScreenSharingOnIcon;
    this.mainSurfaceViewRender = mainSurfaceViewRender;
    this.mainUserAvatarInitials = mainUserAvatarInitials;
    this.mainUserDataContainer = mainUserDataContainer;
    this.mainUserNameTextView = mainUserNameTextView;
    this.mainVideoOffIcon = mainVideoOffIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static ItemVideoCallMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoCallMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from the parent without
    // attaching. Attaching is done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_video_call_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoCallMainBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when a lookup fails and breaks out of the labeled block, id still
    // holds the id that was not found.
    int id;
    missingId: {
      // The root is cast, not searched for. A root that is not a ConstraintLayout throws
      // ClassCastException here, before any id lookup runs.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.main_actions_container;
      // findChildViewById searches the views under the root and returns null when none has the id.
      // The lookups run in this order, so only the first missing id is ever reported.
      LinearLayout mainActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainActionsContainer == null) {
        break missingId;
      }

      id = R.id.main_connecting_state_text_view;
      TextView mainConnectingStateTextView = ViewBindings.findChildViewById(rootView, id);
      if (mainConnectingStateTextView == null) {
        break missingId;
      }

      id = R.id.main_information_container;
      LinearLayout mainInformationContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainInformationContainer == null) {
        break missingId;
      }

      id = R.id.main_is_talking_view;
      View mainIsTalkingView = ViewBindings.findChildViewById(rootView, id);
      if (mainIsTalkingView == null) {
        break missingId;
      }

      id = R.id.main_mic_off_icon;
      ImageView mainMicOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainMicOffIcon == null) {
        break missingId;
      }

      id = R.id.main_screen_sharing_on_icon;
      ImageView mainScreenSharingOnIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainScreenSharingOnIcon == null) {
        break missingId;
      }

      id = R.id.main_surface_view_render;
      SurfaceViewRenderer mainSurfaceViewRender = ViewBindings.findChildViewById(rootView, id);
      if (mainSurfaceViewRender == null) {
        break missingId;
      }

      id = R.id.main_user_avatar_initials;
      JalretiaAvatarView mainUserAvatarInitials = ViewBindings.findChildViewById(rootView, id);
      if (mainUserAvatarInitials == null) {
        break missingId;
      }

      id = R.id.main_user_data_container;
      LinearLayout mainUserDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainUserDataContainer == null) {
        break missingId;
      }

      id = R.id.main_user_name_text_view;
      TextView mainUserNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (mainUserNameTextView == null) {
        break missingId;
      }

      id = R.id.main_video_off_icon;
      ImageView mainVideoOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainVideoOffIcon == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root is cast again for the rootView field, so
      // rootView and container end up as the same object.
      return new ItemVideoCallMainBinding((ConstraintLayout) rootView, container,
          mainActionsContainer, mainConnectingStateTextView, mainInformationContainer,
          mainIsTalkingView, mainMicOffIcon, mainScreenSharingOnIcon, mainSurfaceViewRender,
          mainUserAvatarInitials, mainUserDataContainer, mainUserNameTextView, mainVideoOffIcon);
    }
    // Example: if main_actions_container is found but main_connecting_state_text_view is not, the
    // break leaves id at the latter. getResourceName then turns it into a name of the form
    // package:id/main_connecting_state_text_view for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
