/*
 * Binds the scheduled-meeting bottom sheet layout to typed fields: five action list items, a link
 * text view, a moderators RecyclerView and a title text view. Either inflate overload creates the
 * layout and passes its root to bind. bind finds each view by id in field order and builds the
 * binding only when all eight are present. Otherwise it throws a NullPointerException naming the
 * first one missing. getRoot returns the LinearLayout root for the caller to display.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.BottomSheetListItem;
import com.jalretia.team.R;

public final class BottomSheetScheduledMeetingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomSheetListItem actionAddModerator;

  @NonNull
  public final BottomSheetListItem actionCopyLink;

  @NonNull
  public final BottomSheetListItem actionDeleteRoom;

  @NonNull
  public final BottomSheetListItem actionJoinRoom;

  @NonNull
  public final BottomSheetListItem actionResetLink;

  /**
   * Only located here; its text is left as the layout defines it until the caller sets it.
   */
  @NonNull
  public final TextView linkTextView;

  /**
   * Only located here; this binding sets no adapter or layout manager, so the list stays empty
   * until the caller supplies them.
   */
  @NonNull
  public final RecyclerView moderatorsRecyclerView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so instances are built only by bind with eight views already checked for null.
   */
  private BottomSheetScheduledMeetingBinding(@NonNull LinearLayout rootView,
      @NonNull BottomSheetListItem actionAddModerator,
      @NonNull BottomSheetListItem actionCopyLink, @NonNull BottomSheetListItem actionDeleteRoom,
      @NonNull BottomSheetListItem actionJoinRoom, @NonNull BottomSheetListItem actionResetLink,
      @NonNull TextView linkTextView, @NonNull RecyclerView moderatorsRecyclerView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.actionAddModerator = actionAddModerator;
    this.actionCopyLink = actionCopyLink;
    this.actionDeleteRoom = actionDeleteRoom;
    this.actionJoinRoom = actionJoinRoom;
    this.actionResetLink = actionResetLink;
    this.linkTextView = linkTextView;
    this.moderatorsRecyclerView = moderatorsRecyclerView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetScheduledMeetingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, giving a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetScheduledMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the parent only provides layout params; attachToParent true with a null
    // parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_scheduled_meeting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetScheduledMeetingBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips construction and leaves id on the view that was not
    // found.
    missingId: {
      id = R.id.action_add_moderator;
      BottomSheetListItem actionAddModerator = ViewBindings.findChildViewById(rootView, id);
      if (actionAddModerator == null) {
        break missingId;
      }

      id = R.id.action_copy_link;
      BottomSheetListItem actionCopyLink = ViewBindings.findChildViewById(rootView, id);
      if (actionCopyLink == null) {
        break missingId;
      }

      id = R.id.action_delete_room;
      BottomSheetListItem actionDeleteRoom = ViewBindings.findChildViewById(rootView, id);
      if (actionDeleteRoom == null) {
        break missingId;
      }

      id = R.id.action_join_room;
      BottomSheetListItem actionJoinRoom = ViewBindings.findChildViewById(rootView, id);
      if (actionJoinRoom == null) {
        break missingId;
      }

      id = R.id.action_reset_link;
      BottomSheetListItem actionResetLink = ViewBindings.findChildViewById(rootView, id);
      if (actionResetLink == null) {
        break missingId;
      }

      id = R.id.link_text_view;
      // Type is checked by the assignment: a view with this id that is not a TextView makes bind
      // throw ClassCastException instead of the missing-id error.
      TextView linkTextView = ViewBindings.findChildViewById(rootView, id);
      if (linkTextView == null) {
        break missingId;
      }

      id = R.id.moderators_recycler_view;
      RecyclerView moderatorsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (moderatorsRecyclerView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only after all eight lookups; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new BottomSheetScheduledMeetingBinding((LinearLayout) rootView, actionAddModerator,
          actionCopyLink, actionDeleteRoom, actionJoinRoom, actionResetLink, linkTextView,
          moderatorsRecyclerView, titleTextView);
    }
    // Example: if moderators_recycler_view is missing, the five actions and the link view were
    // already found, id is R.id.moderators_recycler_view, and the title view is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
