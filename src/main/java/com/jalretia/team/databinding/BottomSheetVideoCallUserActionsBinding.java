/*
 * Holds typed references to the views of the bottom_sheet_video_call_user_actions layout: an
 * avatar, a title and nine BottomSheetListItem actions. inflate always routes through bind, which
 * resolves the eleven children by id in a fixed order and only then calls the private constructor.
 * The root must be a LinearLayout and every child must exist; otherwise bind throws rather than
 * returning a partial binding.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.BottomSheetListItem;
import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

/**
 * Every view field is final and set once by the constructor, so the references never change for
 * the life of the binding.
 */
public final class BottomSheetVideoCallUserActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final JalretiaAvatarView avatarBottomSheet;

  @NonNull
  public final BottomSheetListItem exitFullScreenAction;

  @NonNull
  public final BottomSheetListItem fillAspectRatioAction;

  @NonNull
  public final BottomSheetListItem fullScreenAction;

  @NonNull
  public final BottomSheetListItem goToConversationAction;

  @NonNull
  public final BottomSheetListItem kickUserAction;

  @NonNull
  public final BottomSheetListItem muteUserAction;

  @NonNull
  public final BottomSheetListItem originalAspectRatioAction;

  @NonNull
  public final BottomSheetListItem showScreenShareAction;

  @NonNull
  public final BottomSheetListItem showUserWebcamAction;

  @NonNull
  public final TextView titleBottomSheet;

  /**
   * Private, so only bind can create a binding, after its null checks; the parameter order follows
   * the lookup order in bind.
   */
  private BottomSheetVideoCallUserActionsBinding(@NonNull LinearLayout rootView,
      @NonNull JalretiaAvatarView avatarBottomSheet,
      @NonNull BottomSheetListItem exitFullScreenAction,
      @NonNull BottomSheetListItem fillAspectRatioAction,
      @NonNull BottomSheetListItem fullScreenAction,
      @NonNull BottomSheetListItem goToConversationAction,
      @NonNull BottomSheetListItem kickUserAction, @NonNull BottomSheetListItem muteUserAction,
      @NonNull BottomSheetListItem originalAspectRatioAction,
      @NonNull BottomSheetListItem showScreenShareAction,
      @NonNull BottomSheetListItem showUserWebcamAction, @NonNull TextView titleBottomSheet) {
    this.rootView = rootView;
    this.avatarBottomSheet = avatarBottomSheet;
    this.exitFullScreenAction = exitFullScreenAction;
    this.fillAspectRatioAction = fillAspectRatioAction;
    this.fullScreenAction = fullScreenAction;
    this.goToConversationAction = goToConversationAction;
    this.kickUserAction = kickUserAction;
    this.muteUserAction = muteUserAction;
    this.originalAspectRatioAction = originalAspectRatioAction;
    this.showScreenShareAction = showScreenShareAction;
    this.showUserWebcamAction = showUserWebcamAction;
    this.titleBottomSheet = titleBottomSheet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetVideoCallUserActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetVideoCallUserActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so that LayoutParams are generated for it, but always keeps attachToRoot
    // false; attaching happens below only when requested, and a null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_video_call_user_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional attach, so a missing child throws even though the view
    // may already sit in parent.
    return bind(root);
  }

  /**
   * Children are searched among rootView's descendants only, so an id on the root itself is never
   * found; with duplicated ids, the first child subtree holding one wins.
   */
  @NonNull
  public static BottomSheetVideoCallUserActionsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    // Lookups run in the declared order and stop at the first null: if both kick_user_action and
    // title_bottom_sheet are absent, id ends at R.id.kick_user_action and only that name is
    // reported.
    missingId: {
      id = R.id.avatar_bottom_sheet;
      JalretiaAvatarView avatarBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (avatarBottomSheet == null) {
        break missingId;
      }

      id = R.id.exit_full_screen_action;
      BottomSheetListItem exitFullScreenAction = ViewBindings.findChildViewById(rootView, id);
      if (exitFullScreenAction == null) {
        break missingId;
      }

      id = R.id.fill_aspect_ratio_action;
      BottomSheetListItem fillAspectRatioAction = ViewBindings.findChildViewById(rootView, id);
      if (fillAspectRatioAction == null) {
        break missingId;
      }

      id = R.id.full_screen_action;
      BottomSheetListItem fullScreenAction = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenAction == null) {
        break missingId;
      }

      id = R.id.go_to_conversation_action;
      BottomSheetListItem goToConversationAction = ViewBindings.findChildViewById(rootView, id);
      if (goToConversationAction == null) {
        break missingId;
      }

      id = R.id.kick_user_action;
      BottomSheetListItem kickUserAction = ViewBindings.findChildViewById(rootView, id);
      if (kickUserAction == null) {
        break missingId;
      }

      id = R.id.mute_user_action;
      BottomSheetListItem muteUserAction = ViewBindings.findChildViewById(rootView, id);
      if (muteUserAction == null) {
        break missingId;
      }

      id = R.id.original_aspect_ratio_action;
      BottomSheetListItem originalAspectRatioAction = ViewBindings.findChildViewById(rootView, id);
      if (originalAspectRatioAction == null) {
        break missingId;
      }

      id = R.id.show_screen_share_action;
      BottomSheetListItem showScreenShareAction = ViewBindings.findChildViewById(rootView, id);
      if (showScreenShareAction == null) {
        break missingId;
      }

      id = R.id.show_user_webcam_action;
      BottomSheetListItem showUserWebcamAction = ViewBindings.findChildViewById(rootView, id);
      if (showUserWebcamAction == null) {
        break missingId;
      }

      id = R.id.title_bottom_sheet;
      TextView titleBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (titleBottomSheet == null) {
        break missingId;
      }

      // The unchecked cast throws ClassCastException when rootView is not a LinearLayout, which
      // happens only after all eleven lookups succeed.
      return new BottomSheetVideoCallUserActionsBinding((LinearLayout) rootView, avatarBottomSheet,
          exitFullScreenAction, fillAspectRatioAction, fullScreenAction, goToConversationAction,
          kickUserAction, muteUserAction, originalAspectRatioAction, showScreenShareAction,
          showUserWebcamAction, titleBottomSheet);
    }
    // Reached only through a break, so id is the resource that was not found; getResourceName
    // expands it to its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
