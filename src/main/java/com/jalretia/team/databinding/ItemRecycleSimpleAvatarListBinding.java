/*
 * Holds the views of the item_recycle_simple_avatar_list layout. The root is a ConstraintLayout
 * containing an avatar view, a presence view, an owner icon, and a text container with title and
 * subtitle text views. The inflate overloads build the tree and hand its root to bind. bind looks
 * up the avatar, casts the root into the container field, and then looks up the remaining five
 * children. It throws a NullPointerException naming the first id it cannot find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class ItemRecycleSimpleAvatarListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final JalretiaAvatarView avatarView;

  /**
   * The same object as rootView. It is set by a cast in bind rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * Declared as a plain View, so any view class under online_presence_view is accepted.
   */
  @NonNull
  public final View onlinePresenceView;

  @NonNull
  public final ImageView ownerIcon;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private. It takes the seven views in the order bind collects them, and keeps the root as a
   * separate field.
   */
  private ItemRecycleSimpleAvatarListBinding(@NonNull ConstraintLayout rootView,
      @NonNull JalretiaAvatarView avatarView, @NonNull ConstraintLayout container,
      @NonNull View onlinePresenceView, @NonNull ImageView ownerIcon,
      @NonNull TextView subtitleTextView, @NonNull LinearLayout textContainer,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.container = container;
    this.onlinePresenceView = onlinePresenceView;
    this.ownerIcon = ownerIcon;
    this.subtitleTextView = subtitleTextView;
    this.textContainer = textContainer;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root's layout params come from no container.
   */
  @NonNull
  public static ItemRecycleSimpleAvatarListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecycleSimpleAvatarListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation, so bind receives this item's own ConstraintLayout.
    // Attaching follows only when it is asked for, and a null parent then throws.
    View root = inflater.inflate(R.layout.item_recycle_simple_avatar_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecycleSimpleAvatarListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      // The avatar lookup runs before the root cast. A root lacking avatarView therefore reports
      // that id, even if the root is also of the wrong type.
      id = R.id.avatarView;
      JalretiaAvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      // Reached only after the avatar is found. A root that is not a ConstraintLayout throws
      // ClassCastException here, and no id is reported.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.online_presence_view;
      View onlinePresenceView = ViewBindings.findChildViewById(rootView, id);
      if (onlinePresenceView == null) {
        break missingId;
      }

      id = R.id.owner_icon;
      ImageView ownerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ownerIcon == null) {
        break missingId;
      }

      id = R.id.subtitle_text_view;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      // All lookups search from rootView, not from textContainer, so the title and subtitle are
      // found at any depth below the root.
      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root is cast again for the root field, so both fields point at the same layout.
      return new ItemRecycleSimpleAvatarListBinding((ConstraintLayout) rootView, avatarView,
          container, onlinePresenceView, ownerIcon, subtitleTextView, textContainer, titleTextView);
    }
    // id names whichever lookup broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
