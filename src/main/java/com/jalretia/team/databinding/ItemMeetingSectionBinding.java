/*
 * Binds a meeting section layout, a LinearLayout holding a title and a RecyclerView of meetings,
 * to typed fields. The inflate overloads build the view and pass it to bind. bind aliases the root
 * as meetingListItemContainer and resolves the two children by id, throwing a NullPointerException
 * that names the first one missing.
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

import com.jalretia.team.R;

public final class ItemMeetingSectionBinding implements ViewBinding {
  /**
   * Shares its object with meetingListItemContainer.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout meetingListItemContainer;

  @NonNull
  public final RecyclerView meetingsRecyclerView;

  @NonNull
  public final TextView titleTextView;

  private ItemMeetingSectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout meetingListItemContainer,
      @NonNull RecyclerView meetingsRecyclerView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.meetingListItemContainer = meetingListItemContainer;
    this.meetingsRecyclerView = meetingsRecyclerView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMeetingSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMeetingSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_meeting_section, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMeetingSectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root cast comes before the lookups, so a wrong root type shows up as
      // ClassCastException.
      LinearLayout meetingListItemContainer = (LinearLayout) rootView;

      id = R.id.meetings_recycler_view;
      RecyclerView meetingsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (meetingsRecyclerView == null) {
        break missingId;
      }

      // The reconnection overlay binding also uses title_text_view. Lookups are scoped to this
      // root, so a view from that other layout is never returned here.
      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ItemMeetingSectionBinding((LinearLayout) rootView, meetingListItemContainer,
          meetingsRecyclerView, titleTextView);
    }
    // If meetings_recycler_view is missing, the break fires before title_text_view is tried, so
    // only the first absent id is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
