/*
 * Binds the activity_message_info layout: a toolbar, a bubble container holding a MessageBubble
 * and a MessageBubbleDivider, and read and unread sections, each a LinearLayout plus a
 * RecyclerView. bind looks up eight children under the CoordinatorLayout root, and both inflate
 * overloads end in that bind. Nothing here sets an adapter or layout manager, so the RecyclerViews
 * show no rows until the code holding the binding attaches them.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.MessageBubble;
import com.jalretia.team.Components.MessageBubbleDivider;
import com.jalretia.team.R;

public final class ActivityMessageInfoBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bubbleContainer;

  /**
   * The read and unread lists are distinct views with distinct ids, so each needs its own adapter.
   */
  @NonNull
  public final RecyclerView membersReadRecyclerView;

  @NonNull
  public final RecyclerView membersUnreadRecyclerView;

  /**
   * MessageBubbleDivider and MessageBubble are custom view types.
   */
  @NonNull
  public final MessageBubbleDivider messageDividerDate;

  @NonNull
  public final MessageBubble messageView;

  @NonNull
  public final LinearLayout readContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout unreadContainer;

  private ActivityMessageInfoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bubbleContainer, @NonNull RecyclerView membersReadRecyclerView,
      @NonNull RecyclerView membersUnreadRecyclerView,
      @NonNull MessageBubbleDivider messageDividerDate, @NonNull MessageBubble messageView,
      @NonNull LinearLayout readContainer, @NonNull Toolbar toolbar,
      @NonNull LinearLayout unreadContainer) {
    this.rootView = rootView;
    this.bubbleContainer = bubbleContainer;
    this.membersReadRecyclerView = membersReadRecyclerView;
    this.membersUnreadRecyclerView = membersUnreadRecyclerView;
    this.messageDividerDate = messageDividerDate;
    this.messageView = messageView;
    this.readContainer = readContainer;
    this.toolbar = toolbar;
    this.unreadContainer = unreadContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root. The parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_message_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageInfoBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // findChildViewById is generic, so the type check happens at each assignment. A view of
    // another class under one of these ids fails with ClassCastException at that line, not with
    // the missing-view message.
    missingId: {
      id = R.id.bubble_container;
      LinearLayout bubbleContainer = ViewBindings.findChildViewById(rootView, id);
      if (bubbleContainer == null) {
        break missingId;
      }

      id = R.id.members_read_recycler_view;
      RecyclerView membersReadRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (membersReadRecyclerView == null) {
        break missingId;
      }

      id = R.id.members_unread_recycler_view;
      RecyclerView membersUnreadRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (membersUnreadRecyclerView == null) {
        break missingId;
      }

      id = R.id.message_divider_date;
      MessageBubbleDivider messageDividerDate = ViewBindings.findChildViewById(rootView, id);
      if (messageDividerDate == null) {
        break missingId;
      }

      // The bubble is found from the root, not from bubbleContainer, so its position inside that
      // container is not checked here.
      id = R.id.message_view;
      MessageBubble messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.read_container;
      LinearLayout readContainer = ViewBindings.findChildViewById(rootView, id);
      if (readContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unread_container;
      LinearLayout unreadContainer = ViewBindings.findChildViewById(rootView, id);
      if (unreadContainer == null) {
        break missingId;
      }

      // The root cast runs only after all eight lookups succeed. A non-CoordinatorLayout root with
      // every child present therefore throws ClassCastException here.
      return new ActivityMessageInfoBinding((CoordinatorLayout) rootView, bubbleContainer,
          membersReadRecyclerView, membersUnreadRecyclerView, messageDividerDate, messageView,
          readContainer, toolbar, unreadContainer);
    }
    // id holds the last id tried. For example, if read_container is absent, the message names
    // read_container even when toolbar and unread_container are also absent, because the lookup
    // stops at the first miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
