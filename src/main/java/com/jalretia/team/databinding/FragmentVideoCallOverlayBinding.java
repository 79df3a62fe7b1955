/*
 * Binds the video call overlay: a back-to-chat button, a recording banner image, a recording icon
 * container, a blinking recording view, a main button container, a waiting-room button with its
 * badge, and a nested reconnection overlay. The inflate overloads inflate detached, attach to
 * parent only when asked and call bind. bind resolves the children by id in a fixed order and, for
 * the reconnection overlay, immediately builds a nested binding from the found view. Any missing
 * id raises a NullPointerException naming it, so a returned instance has every field set.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class FragmentVideoCallOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout backToChatButton;

  @NonNull
  public final ImageView bannerRecordingImageView;

  @NonNull
  public final RelativeLayout buttonsMainContainer;

  /**
   * Holds the nested binding built from the view found under meeting_reconnecting_view, not that
   * view itself, so callers reach the overlay's children through this object.
   */
  @NonNull
  public final FragmentVideoCallReconnectionOverlayBinding meetingReconnectingView;

  /**
   * Typed as plain View, so any view type with this id is accepted and no cast can fail for it.
   */
  @NonNull
  public final View recordingBlinkView;

  @NonNull
  public final ConstraintLayout recordingIconContainer;

  @NonNull
  public final View waitingRoomBadge;

  @NonNull
  public final ConstraintLayout waitingRoomButton;

  private FragmentVideoCallOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout backToChatButton, @NonNull ImageView bannerRecordingImageView,
      @NonNull RelativeLayout buttonsMainContainer,
      @NonNull FragmentVideoCallReconnectionOverlayBinding meetingReconnectingView,
      @NonNull View recordingBlinkView, @NonNull ConstraintLayout recordingIconContainer,
      @NonNull View waitingRoomBadge, @NonNull ConstraintLayout waitingRoomButton) {
    this.rootView = rootView;
    this.backToChatButton = backToChatButton;
    this.bannerRecordingImageView = bannerRecordingImageView;
    this.buttonsMainContainer = buttonsMainContainer;
    this.meetingReconnectingView = meetingReconnectingView;
    this.recordingBlinkView = recordingBlinkView;
    this.recordingIconContainer = recordingIconContainer;
    this.waitingRoomBadge = waitingRoomBadge;
    this.waitingRoomButton = waitingRoomButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoCallOverlayBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoCallOverlayBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_call_overlay, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoCallOverlayBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Order matters for reporting: with several views missing, the one earliest in this sequence,
    // starting at back_to_chat_button, is named.
    missingId: {
      id = R.id.back_to_chat_button;
      LinearLayout backToChatButton = ViewBindings.findChildViewById(rootView, id);
      if (backToChatButton == null) {
        break missingId;
      }

      id = R.id.banner_recording_imageView;
      ImageView bannerRecordingImageView = ViewBindings.findChildViewById(rootView, id);
      if (bannerRecordingImageView == null) {
        break missingId;
      }

      id = R.id.buttons_main_container;
      RelativeLayout buttonsMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsMainContainer == null) {
        break missingId;
      }

      id = R.id.meeting_reconnecting_view;
      // Looked up as a plain View so this step cannot fail on type; the null check still runs
      // before the nested bind is attempted.
      View meetingReconnectingView = ViewBindings.findChildViewById(rootView, id);
      if (meetingReconnectingView == null) {
        break missingId;
      }
      // The nested bind runs at once, before the remaining lookups; any exception it throws
      // propagates unchanged out of this method and the later ids are never checked.
      FragmentVideoCallReconnectionOverlayBinding binding_meetingReconnectingView = FragmentVideoCallReconnectionOverlayBinding.bind(meetingReconnectingView);

      id = R.id.recording_blink_view;
      View recordingBlinkView = ViewBindings.findChildViewById(rootView, id);
      if (recordingBlinkView == null) {
        break missingId;
      }

      id = R.id.recording_icon_container;
      ConstraintLayout recordingIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordingIconContainer == null) {
        break missingId;
      }

      id = R.id.waiting_room_badge;
      // The badge, like the blink view, is a plain View and is looked up only by id.
      View waitingRoomBadge = ViewBindings.findChildViewById(rootView, id);
      if (waitingRoomBadge == null) {
        break missingId;
      }

      id = R.id.waiting_room_button;
      ConstraintLayout waitingRoomButton = ViewBindings.findChildViewById(rootView, id);
      if (waitingRoomButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eight lookups and the nested bind
      // succeeded, so a wrong root type shows up as ClassCastException at this point.
      return new FragmentVideoCallOverlayBinding((ConstraintLayout) rootView, backToChatButton,
          bannerRecordingImageView, buttonsMainContainer, binding_meetingReconnectingView,
          recordingBlinkView, recordingIconContainer, waitingRoomBadge, waitingRoomButton);
    }
    // Reached only through a break, with id still holding the resource id of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
