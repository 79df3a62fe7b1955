/*
 * Holds direct references to the views of the item_message_bubble layout: a LinearLayout root with
 * a message bubble, two bubble dividers, a badge container and a text view. Both inflate overloads
 * build the view tree and pass its root to bind. bind finds the five children by id in a fixed
 * order and then builds the holder, or throws a NullPointerException naming the first id it could
 * not find. Once built, the instance keeps no state besides these final view fields.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.MessageBubble;
import com.jalretia.team.Components.MessageBubbleDivider;
import com.jalretia.team.R;

public final class ItemMessageBubbleBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the same LinearLayout that bind
   * received.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout badgeContainerDivider;

  @NonNull
  public final MessageBubbleDivider dividerDate;

  @NonNull
  public final MessageBubbleDivider dividerNewMessage;

  @NonNull
  public final TextView groupInfoTextDivider;

  @NonNull
  public final MessageBubble messageBubble;

  /**
   * Private, so bind is the only way an instance is made, and it passes only views it has already
   * checked for null.
   */
  private ItemMessageBubbleBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout badgeContainerDivider, @NonNull MessageBubbleDivider dividerDate,
      @NonNull MessageBubbleDivider dividerNewMessage, @NonNull TextView groupInfoTextDivider,
      @NonNull MessageBubble messageBubble) {
    this.rootView = rootView;
    this.badgeContainerDivider = badgeContainerDivider;
    this.dividerDate = dividerDate;
    this.dividerNewMessage = dividerNewMessage;
    this.groupInfoTextDivider = groupInfoTextDivider;
    this.messageBubble = messageBubble;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attaching, so the root's layout params come from no
   * container.
   */
  @NonNull
  public static ItemMessageBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so parent only supplies layout params. Attaching is done
    // separately below so that bind gets the item's own root rather than the parent.
    View root = inflater.inflate(R.layout.item_message_bubble, parent, false);
    // If attachToParent is true and parent is null, parent.addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageBubbleBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    // Each step assigns id before it searches. For example, if divider_date is absent, the break
    // leaves id equal to R.id.divider_date and the three later lookups never run.
    missingId: {
      id = R.id.badge_container_divider;
      RelativeLayout badgeContainerDivider = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainerDivider == null) {
        break missingId;
      }

      id = R.id.divider_date;
      MessageBubbleDivider dividerDate = ViewBindings.findChildViewById(rootView, id);
      if (dividerDate == null) {
        break missingId;
      }

      id = R.id.divider_new_message;
      MessageBubbleDivider dividerNewMessage = ViewBindings.findChildViewById(rootView, id);
      if (dividerNewMessage == null) {
        break missingId;
      }

      id = R.id.group_info_text_divider;
      TextView groupInfoTextDivider = ViewBindings.findChildViewById(rootView, id);
      if (groupInfoTextDivider == null) {
        break missingId;
      }

      id = R.id.message_bubble;
      MessageBubble messageBubble = ViewBindings.findChildViewById(rootView, id);
      if (messageBubble == null) {
        break missingId;
      }

      // The cast runs only after all five lookups pass, and throws ClassCastException if the root
      // is not a LinearLayout.
      return new ItemMessageBubbleBinding((LinearLayout) rootView, badgeContainerDivider,
          dividerDate, dividerNewMessage, groupInfoTextDivider, messageBubble);
    }
    // getResourceName turns the int id into "package:type/entry" form, so the message shows the
    // id's name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
