/*
 * Holds typed references to the views of the item_video_call_secondary_overlay layout, whose root
 * is a LinearLayout. Inside it are an information container, a user data container, an avatar view
 * and three icon images. The root is not exposed as a separate public field and is reachable only
 * through getRoot. inflate builds the layout and hands its root to bind, which looks up each child
 * by id in a fixed order. The object is created only after every lookup succeeds, and the first id
 * not found stops the search with a NullPointerException carrying that id's resource name.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class ItemVideoCallSecondaryOverlayBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the only field not found by id; bind sets it from the cast root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout secondaryInformationContainer;

  @NonNull
  public final ImageView secondaryMicOffIcon;

  @NonNull
  public final ImageView secondaryScreenSharingOnIcon;

  @NonNull
  public final JalretiaAvatarView secondaryUserAvatarInitials;

  @NonNull
  public final LinearLayout secondaryUserDataContainer;

  @NonNull
  public final ImageView secondaryVideoOffIcon;

  private ItemVideoCallSecondaryOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout secondaryInformationContainer,
      @NonNull ImageView secondaryMicOffIcon, @NonNull ImageView secondaryScreenSharingOnIcon,
      @NonNull JalretiaAvatarView secondaryUserAvatarInitials,
      @NonNull LinearLayout secondaryUserDataContainer, @NonNull ImageView secondaryVideoOffIcon) {
    this.rootView = rootView;
    this.secondaryInformationContainer = secondaryInformationContainer;
    this.secondaryMicOffIcon = secondaryMicOffIcon;
    this.secondaryScreenSharingOnIcon = secondaryScreenSharingOnIcon;
    this.secondaryUserAvatarInitials = secondaryUserAvatarInitials;
    this.secondaryUserDataContainer = secondaryUserDataContainer;
    this.secondaryVideoOffIcon = secondaryVideoOffIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached with no parent, leaving the caller to add getRoot to a container.
   */
  @NonNull
  public static ItemVideoCallSecondaryOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoCallSecondaryOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. A true attachToParent leads to parent.addView
    // below, so it needs a non-null parent.
    View root = inflater.inflate(R.layout.item_video_call_secondary_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoCallSecondaryOverlayBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.secondary_information_container;
      // Returns null rather than throwing when no view under the root has this id. The null check
      // turns that into a break out of the labeled block.
      LinearLayout secondaryInformationContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondaryInformationContainer == null) {
        break missingId;
      }

      id = R.id.secondary_mic_off_icon;
      ImageView secondaryMicOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondaryMicOffIcon == null) {
        break missingId;
      }

      id = R.id.secondary_screen_sharing_on_icon;
      ImageView secondaryScreenSharingOnIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondaryScreenSharingOnIcon == null) {
        break missingId;
      }

      id = R.id.secondary_user_avatar_initials;
      JalretiaAvatarView secondaryUserAvatarInitials = ViewBindings.findChildViewById(rootView, id);
      if (secondaryUserAvatarInitials == null) {
        break missingId;
      }

      id = R.id.secondary_user_data_container;
      LinearLayout secondaryUserDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondaryUserDataContainer == null) {
        break missingId;
      }

      id = R.id.secondary_video_off_icon;
      ImageView secondaryVideoOffIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondaryVideoOffIcon == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all six lookups. A root of another type
      // throws ClassCastException at this point, not earlier.
      return new ItemVideoCallSecondaryOverlayBinding((LinearLayout) rootView,
          secondaryInformationContainer, secondaryMicOffIcon, secondaryScreenSharingOnIcon,
          secondaryUserAvatarInitials, secondaryUserDataContainer, secondaryVideoOffIcon);
    }
    // Example: with secondary_mic_off_icon absent, id is left at R.id.secondary_mic_off_icon. The
    // message then ends with its full name, of the form package:id/secondary_mic_off_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
