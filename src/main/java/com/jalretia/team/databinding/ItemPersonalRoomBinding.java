/*
 * Binds the item_personal_room layout, whose views are inflated straight into a parent the caller
 * supplies, so the binding's root is that parent rather than a view of its own. inflate needs a
 * non-null parent, inflates into it with attaching, and then binds the parent. bind looks up six
 * children: a button row, three rounded icon buttons and two text views. It throws naming the
 * first id absent, so it must be given a view that holds all six.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.RoundedIconButton;
import com.jalretia.team.R;

public final class ItemPersonalRoomBinding implements ViewBinding {
  /**
   * Typed as a plain View because it is whichever parent or view was passed in, not a type the
   * layout fixes.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final RoundedIconButton copyUrlButton;

  @NonNull
  public final TextView linkTextView;

  @NonNull
  public final RoundedIconButton openRoomButton;

  @NonNull
  public final RoundedIconButton shareUrlButton;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private. bind passes rootView through uncast, together with the six views it found.
   */
  private ItemPersonalRoomBinding(@NonNull View rootView,
      @NonNull LinearLayout buttonsContainer, @NonNull RoundedIconButton copyUrlButton,
      @NonNull TextView linkTextView, @NonNull RoundedIconButton openRoomButton,
      @NonNull RoundedIconButton shareUrlButton, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.copyUrlButton = copyUrlButton;
    this.linkTextView = linkTextView;
    this.openRoomButton = openRoomButton;
    this.shareUrlButton = shareUrlButton;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate overload. It has no parent-free form and no attach flag, because
   * inflating always attaches here.
   */
  @NonNull
  public static ItemPersonalRoomBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check gives a clear NullPointerException with the message "parent", since
    // @NonNull alone does not stop a null at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches, so the layout's children are added
    // directly to parent. Calling this twice on one parent adds a second set of children.
    inflater.inflate(R.layout.item_personal_room, parent);
    // parent is bound instead of the inflate result. With attaching, inflate returns parent
    // anyway, so getRoot yields the caller's container.
    return bind(parent);
  }

  @NonNull
  public static ItemPersonalRoomBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    // rootView is never cast, so its type is not checked; only the six ids must be found beneath
    // it.
    missingId: {
      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.copy_url_button;
      RoundedIconButton copyUrlButton = ViewBindings.findChildViewById(rootView, id);
      if (copyUrlButton == null) {
        break missingId;
      }

      id = R.id.link_text_view;
      TextView linkTextView = ViewBindings.findChildViewById(rootView, id);
      if (linkTextView == null) {
        break missingId;
      }

      id = R.id.open_room_button;
      RoundedIconButton openRoomButton = ViewBindings.findChildViewById(rootView, id);
      if (openRoomButton == null) {
        break missingId;
      }

      id = R.id.share_url_button;
      RoundedIconButton shareUrlButton = ViewBindings.findChildViewById(rootView, id);
      if (shareUrlButton == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ItemPersonalRoomBinding(rootView, buttonsContainer, copyUrlButton, linkTextView,
          openRoomButton, shareUrlButton, titleTextView);
    }
    // Reached only through a break, so id names the view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
