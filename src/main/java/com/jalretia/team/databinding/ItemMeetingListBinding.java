/*
 * Binds one meeting list row to typed fields for its start icon, title text and a RecyclerView of
 * user avatars. The inflate overloads build the row and hand it to bind. bind treats the
 * LinearLayout root as meetingListItemContainer and resolves three children by id, stopping with a
 * NullPointerException at the first one missing. Nothing here sets the RecyclerView's adapter or
 * layout manager; the binding only finds the view.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ItemMeetingListBinding implements ViewBinding {
  /**
   * Same object as meetingListItemContainer; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout meetingListItemContainer;

  @NonNull
  public final ImageView startIcon;

  @NonNull
  public final TextView tvMeetingListItemTitle;

  @NonNull
  public final RecyclerView userAvatarsRecycler;

  private ItemMeetingListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout meetingListItemContainer, @NonNull ImageView startIcon,
      @NonNull TextView tvMeetingListItemTitle, @NonNull RecyclerView userAvatarsRecycler) {
    this.rootView = rootView;
    this.meetingListItemContainer = meetingListItemContainer;
    this.startIcon = startIcon;
    this.tvMeetingListItemTitle = tvMeetingListItemTitle;
    this.userAvatarsRecycler = userAvatarsRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMeetingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMeetingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so bind receives the row root and not the parent.
    View root = inflater.inflate(R.layout.item_meeting_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMeetingListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any id is set, so a root that is not a LinearLayout throws ClassCastException
      // instead of the missing-view error.
      LinearLayout meetingListItemContainer = (LinearLayout) rootView;

      id = R.id.start_icon;
      ImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.tv_meeting_list_item_title;
      TextView tvMeetingListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMeetingListItemTitle == null) {
        break missingId;
      }

      // The view behind user_avatars_recycler must be a RecyclerView, or this assignment throws
      // ClassCastException.
      id = R.id.user_avatars_recycler;
      RecyclerView userAvatarsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (userAvatarsRecycler == null) {
        break missingId;
      }

      return new ItemMeetingListBinding((LinearLayout) rootView, meetingListItemContainer,
          startIcon, tvMeetingListItemTitle, userAvatarsRecycler);
    }
    // Names the id left in id at the break. For example, if the first lookup fails, the message
    // ends with start_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
