/*
 * Holds typed references to the views of the item_waiting_room_user layout. These are accept and
 * reject icon images, an avatar view, title and subtitle text views and two LinearLayout
 * containers, with the ConstraintLayout root kept both as rootView and as container. Callers get
 * an instance from inflate, which builds the layout and forwards its root, or from bind on an
 * existing tree. bind resolves the children in alphabetical order of their ids and builds the
 * binding only when all are present. Otherwise it throws a NullPointerException naming the first
 * id not found.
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

public final class ItemWaitingRoomUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView acceptIcon;

  @NonNull
  public final LinearLayout actionContainer;

  @NonNull
  public final JalretiaAvatarView avatarView;

  /**
   * The root itself, not a child. bind sets it by cast, so container and getRoot return the same
   * object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView rejectIcon;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView titleTextView;

  private ItemWaitingRoomUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView acceptIcon, @NonNull LinearLayout actionContainer,
      @NonNull JalretiaAvatarView avatarView, @NonNull ConstraintLayout container,
      @NonNull ImageView rejectIcon, @NonNull TextView subtitleTextView,
      @NonNull LinearLayout textContainer, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.acceptIcon = acceptIcon;
    this.actionContainer = actionContainer;
    this.avatarView = avatarView;
    this.container = container;
    this.rejectIcon = rejectIcon;
    this.subtitleTextView = subtitleTextView;
    this.textContainer = textContainer;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWaitingRoomUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWaitingRoomUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater reads layout params from parent without attaching. A true attachToParent calls
    // addView on parent, so parent must then be non-null.
    View root = inflater.inflate(R.layout.item_waiting_room_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWaitingRoomUserBinding bind(@NonNull View rootView) {
    // Tracks the lookup in progress so the failure path can name the id that was not found.
    int id;
    missingId: {
      id = R.id.accept_icon;
      ImageView acceptIcon = ViewBindings.findChildViewById(rootView, id);
      if (acceptIcon == null) {
        break missingId;
      }

      id = R.id.action_container;
      LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.avatar_view;
      JalretiaAvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      // The cast sits in id order between avatar_view and reject_icon. If the root is not a
      // ConstraintLayout, ClassCastException comes only after the first three lookups have
      // succeeded, and a missing accept_icon is reported before the type mismatch.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.reject_icon;
      ImageView rejectIcon = ViewBindings.findChildViewById(rootView, id);
      if (rejectIcon == null) {
        break missingId;
      }

      id = R.id.subtitle_text_view;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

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

      // rootView and container both receive the same cast root.
      return new ItemWaitingRoomUserBinding((ConstraintLayout) rootView, acceptIcon,
          actionContainer, avatarView, container, rejectIcon, subtitleTextView, textContainer,
          titleTextView);
    }
    // Example: a row layout lacking subtitle_text_view passes the first four steps and breaks with
    // id set to R.id.subtitle_text_view. The message then gives that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
