/*
 * Wraps the conversation details screen's view tree in one object whose final fields give direct
 * access to its toolbar, description items, action rows, member and conversation lists and
 * notification switch. Callers get an instance from inflate, which builds the
 * activity_conversation_details layout and hands the new tree to bind. They can also call bind
 * directly on a tree already built from that layout. bind looks up each required child by id in
 * turn, then either passes all of them to the private constructor or throws an exception naming
 * the first id it could not find. After construction the object only holds references and never
 * searches the tree again.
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
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalretia.team.Components.ConversationAction;
import com.jalretia.team.Components.DescriptionValueItem;
import com.jalretia.team.Components.NotificationsSwitch;
import com.jalretia.team.R;

/**
 * Every public field is assigned once in the constructor and is non-null for any instance, because
 * bind refuses to build one when a lookup returns null.
 */
public final class ActivityConversationDetailsBinding implements ViewBinding {
  /**
   * Top of the inflated tree, returned by getRoot; bind passes the same cast root for
   * detailsContainer, so both fields refer to one view.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View actionsSeparatorView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ConversationAction clearHistoryOption;

  @NonNull
  public final LinearLayout conversationsContainer;

  @NonNull
  public final RecyclerView conversationsRecyclerView;

  @NonNull
  public final TextView conversationsTitleTextView;

  @NonNull
  public final ConversationAction deleteOption;

  /**
   * Not found by id: bind stores the root view itself here, so this field and getRoot return the
   * same CoordinatorLayout.
   */
  @NonNull
  public final CoordinatorLayout detailsContainer;

  @NonNull
  public final DescriptionValueItem emailDescriptionValueItem;

  @NonNull
  public final FloatingActionButton fabChangeImage;

  @NonNull
  public final ImageView imageToolbar;

  @NonNull
  public final ConversationAction inviteParticipantsOption;

  @NonNull
  public final ConversationAction joinChannelOption;

  @NonNull
  public final ConversationAction leaveOption;

  @NonNull
  public final ConversationAction mediaDocumentsOption;

  @NonNull
  public final LinearLayout membersContainer;

  @NonNull
  public final RecyclerView membersRecyclerView;

  @NonNull
  public final TextView membersTitleTextView;

  @NonNull
  public final NotificationsSwitch notificationSwitch;

  @NonNull
  public final DescriptionValueItem publicUrlDescriptionValueItem;

  @NonNull
  public final DescriptionValueItem statusDescriptionValueItem;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final DescriptionValueItem topicDescriptionValueItem;

  /**
   * Private, so instances come only from bind, which has already confirmed every argument exists
   * in the tree; the constructor just stores the references without checking or copying them.
   */
  private ActivityConversationDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull View actionsSeparatorView, @NonNull AppBarLayout appBar,
      @NonNull ConversationAction clearHistoryOption, @NonNull LinearLayout conversationsContainer,
      @NonNull RecyclerView conversationsRecyclerView, @NonNull TextView conversationsTitleTextView,
      @NonNull ConversationAction deleteOption, @NonNull CoordinatorLayout detailsContainer,
      @NonNull DescriptionValueItem emailDescriptionValueItem,
      @NonNull FloatingActionButton fabChangeImage, @NonNull ImageView imageToolbar,
      @NonNull ConversationAction inviteParticipantsOption,
      @NonNull ConversationAction joinChannelOption, @NonNull ConversationAction leaveOption,
      @NonNull ConversationAction mediaDocumentsOption, @NonNull LinearLayout membersContainer,
      @NonNull RecyclerView membersRecyclerView, @NonNull TextView membersTitleTextView,
      @NonNull NotificationsSwitch notificationSwitch,
      @NonNull DescriptionValueItem publicUrlDescriptionValueItem,
      @NonNull DescriptionValueItem statusDescriptionValueItem, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout,
      @NonNull DescriptionValueItem topicDescriptionValueItem) {
    this.rootView = rootView;
    this.actionsSeparatorView = actionsSeparatorView;
    this.appBar = appBar;
    this.clearHistoryOption = clearHistoryOption;
    this.conversationsContainer = conversationsContainer;
    this.conversationsRecyclerView = conversationsRecyclerView;
    this.conversationsTitleTextView = conversationsTitleTextView;
    this.deleteOption = deleteOption;
    this.detailsContainer = detailsContainer;
    this.emailDescriptionValueItem = emailDescriptionValueItem;
    this.fabChangeImage = fabChangeImage;
    this.imageToolbar = imageToolbar;
    this.inviteParticipantsOption = inviteParticipantsOption;
    this.joinChannelOption = joinChannelOption;
    this.leaveOption = leaveOption;
    this.mediaDocumentsOption = mediaDocumentsOption;
    this.membersContainer = membersContainer;
    this.membersRecyclerView = membersRecyclerView;
    this.membersTitleTextView = membersTitleTextView;
    this.notificationSwitch = notificationSwitch;
    this.publicUrlDescriptionValueItem = publicUrlDescriptionValueItem;
    this.statusDescriptionValueItem = statusDescriptionValueItem;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.topicDescriptionValueItem = topicDescriptionValueItem;
  }

  /**
   * The view to hand to setContentView or to add to a container; for this layout it is the
   * CoordinatorLayout that bind cast from its argument.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is
   * attached nowhere; the caller must place getRoot itself.
   */
  @NonNull
  public static ActivityConversationDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent with attach set to false, so the parent's layout parameters shape the
   * root while adding it stays under this method's control; the fresh tree then goes through bind.
   */
  @NonNull
  public static ActivityConversationDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_conversation_details, parent, false);
    // Attaching happens by hand after inflation, so parent must be non-null whenever
    // attachToParent is true, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a tree built from the conversation details layout with a CoordinatorLayout root.
   * Lookups run in alphabetical field order and stop at the first missing view, so at most one
   * missing id is reported per call.
   */
  @NonNull
  public static ActivityConversationDetailsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names exactly the view
    // that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the throw below; only a pass where every lookup succeeds reaches the constructor.
    missingId: {
      id = R.id.actions_separator_view;
      View actionsSeparatorView = ViewBindings.findChildViewById(rootView, id);
      if (actionsSeparatorView == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.clear_history_option;
      ConversationAction clearHistoryOption = ViewBindings.findChildViewById(rootView, id);
      if (clearHistoryOption == null) {
        break missingId;
      }

      id = R.id.conversations_container;
      LinearLayout conversationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (conversationsContainer == null) {
        break missingId;
      }

      id = R.id.conversations_recycler_view;
      RecyclerView conversationsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (conversationsRecyclerView == null) {
        break missingId;
      }

      id = R.id.conversations_title_text_view;
      TextView conversationsTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (conversationsTitleTextView == null) {
        break missingId;
      }

      id = R.id.delete_option;
      ConversationAction deleteOption = ViewBindings.findChildViewById(rootView, id);
      if (deleteOption == null) {
        break missingId;
      }

      // No lookup here, so this step cannot report a missing id; a root of another type fails with
      // ClassCastException instead, but only after the first seven lookups have succeeded.
      CoordinatorLayout detailsContainer = (CoordinatorLayout) rootView;

      id = R.id.email_description_value_item;
      DescriptionValueItem emailDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
      if (emailDescriptionValueItem == null) {
        break missingId;
      }

      id = R.id.fab_change_image;
      FloatingActionButton fabChangeImage = ViewBindings.findChildViewById(rootView, id);
      if (fabChangeImage == null) {
        break missingId;
      }

      id = R.id.image_toolbar;
      ImageView imageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (imageToolbar == null) {
        break missingId;
      }

      id = R.id.invite_participants_option;
      ConversationAction inviteParticipantsOption = ViewBindings.findChildViewById(rootView, id);
      if (inviteParticipantsOption == null) {
        break missingId;
      }

      id = R.id.join_channel_option;
      ConversationAction joinChannelOption = ViewBindings.findChildViewById(rootView, id);
      if (joinChannelOption == null) {
        break missingId;
      }

      id = R.id.leave_option;
      ConversationAction leaveOption = ViewBindings.findChildViewById(rootView, id);
      if (leaveOption == null) {
        break missingId;
      }

      id = R.id.media_documents_option;
      ConversationAction mediaDocumentsOption = ViewBindings.findChildViewById(rootView, id);
      if (mediaDocumentsOption == null) {
        break missingId;
      }

      id = R.id.members_container;
      LinearLayout membersContainer = ViewBindings.findChildViewById(rootView, id);
      if (membersContainer == null) {
        break missingId;
      }

      id = R.id.members_recycler_view;
      RecyclerView membersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (membersRecyclerView == null) {
        break missingId;
      }

      id = R.id.members_title_text_view;
      TextView membersTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (membersTitleTextView == null) {
        break missingId;
      }

      id = R.id.notification_switch;
      NotificationsSwitch notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      id = R.id.public_url_description_value_item;
      DescriptionValueItem publicUrlDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
      if (publicUrlDescriptionValueItem == null) {
        break missingId;
      }

      id = R.id.status_description_value_item;
      DescriptionValueItem statusDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
      if (statusDescriptionValueItem == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.topic_description_value_item;
      DescriptionValueItem topicDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
      if (topicDescriptionValueItem == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument; both casts yield the same object
      // that detailsContainer already holds.
      return new ActivityConversationDetailsBinding((CoordinatorLayout) rootView,
          actionsSeparatorView, appBar, clearHistoryOption, conversationsContainer,
          conversationsRecyclerView, conversationsTitleTextView, deleteOption, detailsContainer,
          emailDescriptionValueItem, fabChangeImage, imageToolbar, inviteParticipantsOption,
          joinChannelOption, leaveOption, mediaDocumentsOption, membersContainer,
          membersRecyclerView, membersTitleTextView, notificationSwitch,
          publicUrlDescriptionValueItem, statusDescriptionValueItem, toolbar, toolbarLayout,
          topicDescriptionValueItem);
    }
    // Turns the numeric id into its package-qualified resource name for the message. For example,
    // if the toolbar lookup fails, id still holds R.id.toolbar and the message ends with a name of
    // the form package:id/toolbar instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so bind never returns a partly filled instance; a layout
    // missing any required child surfaces as this NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
