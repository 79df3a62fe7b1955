/*
 * Holds typed references to six views of the bottom_sheet_space_options layout, under a
 * LinearLayout root. Both inflate overloads end in bind, which finds each child by id and passes
 * them to the private constructor. A missing child stops binding with a NullPointerException
 * naming that id, so a caller gets either a fully populated binding or an exception.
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

public final class BottomSheetSpaceOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomSheetListItem actionAddModerator;

  @NonNull
  public final BottomSheetListItem actionDeleteUser;

  @NonNull
  public final BottomSheetListItem actionOpenConversation;

  @NonNull
  public final BottomSheetListItem actionRemoveModerator;

  @NonNull
  public final JalretiaAvatarView avatarBottomSheet;

  @NonNull
  public final TextView titleBottomSheet;

  private BottomSheetSpaceOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull BottomSheetListItem actionAddModerator,
      @NonNull BottomSheetListItem actionDeleteUser,
      @NonNull BottomSheetListItem actionOpenConversation,
      @NonNull BottomSheetListItem actionRemoveModerator,
      @NonNull JalretiaAvatarView avatarBottomSheet, @NonNull TextView titleBottomSheet) {
    this.rootView = rootView;
    this.actionAddModerator = actionAddModerator;
    this.actionDeleteUser = actionDeleteUser;
    this.actionOpenConversation = actionOpenConversation;
    this.actionRemoveModerator = actionRemoveModerator;
    this.avatarBottomSheet = avatarBottomSheet;
    this.titleBottomSheet = titleBottomSheet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetSpaceOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into LayoutParams, and the view
    // stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetSpaceOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because the parent only supplies LayoutParams and
    // attaching is done by hand below; attachToParent true with a null parent therefore throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_space_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches only the descendants of rootView, one child subtree after another,
   * so the root itself never matches, and with duplicate ids the earliest subtree wins.
   */
  @NonNull
  public static BottomSheetSpaceOptionsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    // A failed lookup breaks out with id still set to the id being searched; for example, a
    // missing delete-user item leaves id at R.id.action_delete_user and skips the later lookups.
    missingId: {
      id = R.id.action_add_moderator;
      BottomSheetListItem actionAddModerator = ViewBindings.findChildViewById(rootView, id);
      if (actionAddModerator == null) {
        break missingId;
      }

      id = R.id.action_delete_user;
      BottomSheetListItem actionDeleteUser = ViewBindings.findChildViewById(rootView, id);
      if (actionDeleteUser == null) {
        break missingId;
      }

      id = R.id.action_open_conversation;
      BottomSheetListItem actionOpenConversation = ViewBindings.findChildViewById(rootView, id);
      if (actionOpenConversation == null) {
        break missingId;
      }

      id = R.id.action_remove_moderator;
      BottomSheetListItem actionRemoveModerator = ViewBindings.findChildViewById(rootView, id);
      if (actionRemoveModerator == null) {
        break missingId;
      }

      id = R.id.avatar_bottom_sheet;
      JalretiaAvatarView avatarBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (avatarBottomSheet == null) {
        break missingId;
      }

      id = R.id.title_bottom_sheet;
      TextView titleBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (titleBottomSheet == null) {
        break missingId;
      }

      return new BottomSheetSpaceOptionsBinding((LinearLayout) rootView, actionAddModerator,
          actionDeleteUser, actionOpenConversation, actionRemoveModerator, avatarBottomSheet,
          titleBottomSheet);
    }
    // Converts the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
