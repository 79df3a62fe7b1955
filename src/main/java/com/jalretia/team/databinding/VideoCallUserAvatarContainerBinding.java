/*
 * Holds typed references to the video_call_user_avatar_container layout: a RelativeLayout root
 * with two text views and an avatar view. inflate builds the layout and passes the root to bind.
 * bind looks up the three children by id in order and builds the binding only if all are found.
 * Otherwise it throws a NullPointerException with the resource name of the first missing id.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class VideoCallUserAvatarContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView callStatusTextView;

  @NonNull
  public final TextView conversationTitleTextView;

  @NonNull
  public final JalretiaAvatarView videocallAvatar;

  private VideoCallUserAvatarContainerBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView callStatusTextView, @NonNull TextView conversationTitleTextView,
      @NonNull JalretiaAvatarView videocallAvatar) {
    this.rootView = rootView;
    this.callStatusTextView = callStatusTextView;
    this.conversationTitleTextView = conversationTitleTextView;
    this.videocallAvatar = videocallAvatar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so the new root is neither attached nor given layout params from a parent.
   */
  @NonNull
  public static VideoCallUserAvatarContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoCallUserAvatarContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent calls addView on parent, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.video_call_user_avatar_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoCallUserAvatarContainerBinding bind(@NonNull View rootView) {
    // Set before every lookup so the code after the block can report which one failed.
    int id;
    missingId: {
      id = R.id.call_status_text_view;
      TextView callStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (callStatusTextView == null) {
        break missingId;
      }

      id = R.id.conversation_title_text_view;
      TextView conversationTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (conversationTitleTextView == null) {
        break missingId;
      }

      id = R.id.videocall_avatar;
      JalretiaAvatarView videocallAvatar = ViewBindings.findChildViewById(rootView, id);
      if (videocallAvatar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every lookup succeeds. Another root type
      // throws ClassCastException here.
      return new VideoCallUserAvatarContainerBinding((RelativeLayout) rootView, callStatusTextView,
          conversationTitleTextView, videocallAvatar);
    }
    // Example: if only videocall_avatar is missing, the first two lookups succeed and the message
    // names videocall_avatar in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
