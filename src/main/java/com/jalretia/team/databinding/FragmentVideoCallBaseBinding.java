/*
 * Binds the base of a video call screen: a call status text, a conversation title text, a
 * JalretiaAvatarView and a LinearLayout information container on a ConstraintLayout root. Both
 * inflate overloads inflate detached, attach to parent only when asked and then call bind. bind
 * resolves the four children by id in a fixed order and casts the root last, throwing a
 * NullPointerException that names the first missing id. Every field of a returned instance is
 * therefore non-null.
 */
package com.jalretia.team.databinding;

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

import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class FragmentVideoCallBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView callStatusTextView;

  @NonNull
  public final JalretiaAvatarView conversationAvatarInitials;

  @NonNull
  public final LinearLayout conversationInformationContainer;

  @NonNull
  public final TextView conversationTitleTextView;

  private FragmentVideoCallBaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView callStatusTextView,
      @NonNull JalretiaAvatarView conversationAvatarInitials,
      @NonNull LinearLayout conversationInformationContainer,
      @NonNull TextView conversationTitleTextView) {
    this.rootView = rootView;
    this.callStatusTextView = callStatusTextView;
    this.conversationAvatarInitials = conversationAvatarInitials;
    this.conversationInformationContainer = conversationInformationContainer;
    this.conversationTitleTextView = conversationTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoCallBaseBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The no-parent form leaves the root unattached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoCallBaseBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by the inflater; attaching with a null parent throws
    // NullPointerException from addView.
    View root = inflater.inflate(R.layout.fragment_video_call_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoCallBaseBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Order decides reporting: if the status text and the title are both missing, only
    // call_status_textView is named.
    missingId: {
      id = R.id.call_status_textView;
      TextView callStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (callStatusTextView == null) {
        break missingId;
      }

      id = R.id.conversation_avatar_initials;
      // A view with this id that is not a JalretiaAvatarView throws ClassCastException here, not
      // the missing-view exception.
      JalretiaAvatarView conversationAvatarInitials = ViewBindings.findChildViewById(rootView, id);
      if (conversationAvatarInitials == null) {
        break missingId;
      }

      id = R.id.conversation_information_container;
      // Each field is found by its own search from rootView, so whether these views are nested
      // inside one another does not change how they are found.
      LinearLayout conversationInformationContainer = ViewBindings.findChildViewById(rootView, id);
      if (conversationInformationContainer == null) {
        break missingId;
      }

      id = R.id.conversation_title_textView;
      TextView conversationTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (conversationTitleTextView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here,
      // after all four children were found.
      return new FragmentVideoCallBaseBinding((ConstraintLayout) rootView, callStatusTextView,
          conversationAvatarInitials, conversationInformationContainer, conversationTitleTextView);
    }
    // The failed lookup's id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
