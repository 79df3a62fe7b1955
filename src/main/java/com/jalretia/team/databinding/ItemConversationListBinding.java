/*
 * Binds one conversation list row to typed fields for its avatar, date, two text lines, read and
 * silenced indicators, an unread counter badge, a video call icon, and a meeting view with its
 * blink view. The inflate overloads build the row and pass it to bind. bind resolves thirteen
 * children by id in a fixed order and throws a NullPointerException naming the first one missing.
 * The root RelativeLayout is exposed through getRoot and as conversationListItemContainer, which
 * are the same object. Every field is final and assigned once in the private constructor, reached
 * only through bind.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.CounterBadge;
import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class ItemConversationListBinding implements ViewBinding {
  /**
   * Same object as conversationListItemContainer.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final JalretiaAvatarView avatarListItem;

  @NonNull
  public final RelativeLayout conversationListItemContainer;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final RelativeLayout firstLineContainer;

  @NonNull
  public final View meetingBlinkView;

  @NonNull
  public final ConstraintLayout meetingView;

  @NonNull
  public final ImageView readStatusImageView;

  @NonNull
  public final LinearLayout secondLineContainer;

  @NonNull
  public final ImageView silencedConversationIcon;

  @NonNull
  public final TextView tvConvListItemMessageOwner;

  @NonNull
  public final TextView tvConvListItemSubtitle;

  @NonNull
  public final TextView tvConvListItemTitle;

  /**
   * CounterBadge is a project view class. The layout element under unreaded_badge must be of that
   * type, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final CounterBadge unreadedBadge;

  @NonNull
  public final ImageView videocallIcon;

  private ItemConversationListBinding(@NonNull RelativeLayout rootView,
      @NonNull JalretiaAvatarView avatarListItem,
      @NonNull RelativeLayout conversationListItemContainer, @NonNull TextView dateText,
      @NonNull RelativeLayout firstLineContainer, @NonNull View meetingBlinkView,
      @NonNull ConstraintLayout meetingView, @NonNull ImageView readStatusImageView,
      @NonNull LinearLayout secondLineContainer, @NonNull ImageView silencedConversationIcon,
      @NonNull TextView tvConvListItemMessageOwner, @NonNull TextView tvConvListItemSubtitle,
      @NonNull TextView tvConvListItemTitle, @NonNull CounterBadge unreadedBadge,
      @NonNull ImageView videocallIcon) {
    this.rootView = rootView;
    this.avatarListItem = avatarListItem;
    this.conversationListItemContainer = conversationListItemContainer;
    this.dateText = dateText;
    this.firstLineContainer = firstLineContainer;
    this.meetingBlinkView = meetingBlinkView;
    this.meetingView = meetingView;
    this.readStatusImageView = readStatusImageView;
    this.secondLineContainer = secondLineContainer;
    this.silencedConversationIcon = silencedConversationIcon;
    this.tvConvListItemMessageOwner = tvConvListItemMessageOwner;
    this.tvConvListItemSubtitle = tvConvListItemSubtitle;
    this.tvConvListItemTitle = tvConvListItemTitle;
    this.unreadedBadge = unreadedBadge;
    this.videocallIcon = videocallIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConversationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConversationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the row root as the result even when a parent is given; the parent only
    // shapes the root's layout params.
    View root = inflater.inflate(R.layout.item_conversation_list, parent, false);
    if (attachToParent) {
      // Adds the row only on request, and needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConversationListBinding bind(@NonNull View rootView) {
    // Records the id of the lookup in progress for the error path that follows the labeled block.
    int id;
    missingId: {
      // The avatar is checked before the root cast below. If it is missing, the error names
      // avatar_list_item even when the root is not a RelativeLayout, because the cast is never
      // reached.
      id = R.id.avatar_list_item;
      JalretiaAvatarView avatarListItem = ViewBindings.findChildViewById(rootView, id);
      if (avatarListItem == null) {
        break missingId;
      }

      // Casting here means a root of another type fails with ClassCastException, but only once the
      // avatar has been found.
      RelativeLayout conversationListItemContainer = (RelativeLayout) rootView;

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.first_line_container;
      RelativeLayout firstLineContainer = ViewBindings.findChildViewById(rootView, id);
      if (firstLineContainer == null) {
        break missingId;
      }

      id = R.id.meeting_blink_view;
      View meetingBlinkView = ViewBindings.findChildViewById(rootView, id);
      if (meetingBlinkView == null) {
        break missingId;
      }

      id = R.id.meeting_view;
      ConstraintLayout meetingView = ViewBindings.findChildViewById(rootView, id);
      if (meetingView == null) {
        break missingId;
      }

      id = R.id.read_status_image_view;
      ImageView readStatusImageView = ViewBindings.findChildViewById(rootView, id);
      if (readStatusImageView == null) {
        break missingId;
      }

      id = R.id.second_line_container;
      LinearLayout secondLineContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondLineContainer == null) {
        break missingId;
      }

      id = R.id.silenced_conversation_icon;
      ImageView silencedConversationIcon = ViewBindings.findChildViewById(rootView, id);
      if (silencedConversationIcon == null) {
        break missingId;
      }

      id = R.id.tv_conv_list_item_message_owner;
      TextView tvConvListItemMessageOwner = ViewBindings.findChildViewById(rootView, id);
      if (tvConvListItemMessageOwner == null) {
        break missingId;
      }

      id = R.id.tv_conv_list_item_subtitle;
      TextView tvConvListItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConvListItemSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_conv_list_item_title;
      TextView tvConvListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConvListItemTitle == null) {
        break missingId;
      }

      id = R.id.unreaded_badge;
      CounterBadge unreadedBadge = ViewBindings.findChildViewById(rootView, id);
      if (unreadedBadge == null) {
        break missingId;
      }

      // Final lookup. Getting past it means all thirteen children were found.
      id = R.id.videocall_icon;
      ImageView videocallIcon = ViewBindings.findChildViewById(rootView, id);
      if (videocallIcon == null) {
        break missingId;
      }

      // The root is passed twice: cast again for rootView, and already cast as
      // conversationListItemContainer.
      return new ItemConversationListBinding((RelativeLayout) rootView, avatarListItem,
          conversationListItemContainer, dateText, firstLineContainer, meetingBlinkView,
          meetingView, readStatusImageView, secondLineContainer, silencedConversationIcon,
          tvConvListItemMessageOwner, tvConvListItemSubtitle, tvConvListItemTitle, unreadedBadge,
          videocallIcon);
    }
    // For example, if read_status_image_view is the first absent id, the five earlier lookups
    // succeed, id holds read_status_image_view at the break, and that name ends the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
