/*
 * Binds the activity_incoming_call layout: an answer button, a reject button and an included
 * avatar block. bind finds the three children by id and wraps the avatar view in its own
 * VideoCallUserAvatarContainerBinding, so the avatar's inner views are reached through that nested
 * object. Both inflate overloads route the new view tree through the same bind.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.RoundedIconButton;
import com.jalretia.team.R;

public final class ActivityIncomingCallBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoundedIconButton answerButton;

  @NonNull
  public final RoundedIconButton rejectButton;

  /**
   * Typed as a nested binding rather than a View, so callers reach the avatar's inner views
   * through it.
   */
  @NonNull
  public final VideoCallUserAvatarContainerBinding userAvatarItem;

  private ActivityIncomingCallBinding(@NonNull RelativeLayout rootView,
      @NonNull RoundedIconButton answerButton, @NonNull RoundedIconButton rejectButton,
      @NonNull VideoCallUserAvatarContainerBinding userAvatarItem) {
    this.rootView = rootView;
    this.answerButton = answerButton;
    this.rejectButton = rejectButton;
    this.userAvatarItem = userAvatarItem;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the layout root. A non-null parent is
    // required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_incoming_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIncomingCallBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.answer_button;
      RoundedIconButton answerButton = ViewBindings.findChildViewById(rootView, id);
      if (answerButton == null) {
        break missingId;
      }

      id = R.id.reject_button;
      RoundedIconButton rejectButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      id = R.id.user_avatar_item;
      // Looked up as a plain View because only the nested bind below needs it.
      View userAvatarItem = ViewBindings.findChildViewById(rootView, id);
      if (userAvatarItem == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always gets an existing view. Any
      // exception it raises propagates out of this method unchanged, not as the missing-view
      // message below.
      VideoCallUserAvatarContainerBinding binding_userAvatarItem = VideoCallUserAvatarContainerBinding.bind(userAvatarItem);

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all three
      // lookups have succeeded.
      return new ActivityIncomingCallBinding((RelativeLayout) rootView, answerButton, rejectButton,
          binding_userAvatarItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
