/*
 * Binds the conversation list screen: a main RecyclerView with a placeholder text, a CardView
 * holding a PersonalRoomView, and a search ConstraintLayout with its own RecyclerView and
 * placeholder text. inflate inflates the layout detached, attaches it to parent only when asked,
 * and hands the root to bind. bind resolves all seven children by id in a fixed order and casts
 * the root to ConstraintLayout last. A binding is returned only when every lookup succeeded, so
 * callers can use any field without null checks.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.PersonalRoomView;
import com.jalretia.team.R;

public final class FragmentConversationsListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView itemsRecyclerView;

  @NonNull
  public final PersonalRoomView personalRoomItem;

  @NonNull
  public final CardView personalRoomItemContainer;

  @NonNull
  public final TextView placeholderText;

  @NonNull
  public final ConstraintLayout searchContainer;

  @NonNull
  public final TextView searchPlaceholderText;

  @NonNull
  public final RecyclerView searchRecyclerView;

  private FragmentConversationsListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView itemsRecyclerView, @NonNull PersonalRoomView personalRoomItem,
      @NonNull CardView personalRoomItemContainer, @NonNull TextView placeholderText,
      @NonNull ConstraintLayout searchContainer, @NonNull TextView searchPlaceholderText,
      @NonNull RecyclerView searchRecyclerView) {
    this.rootView = rootView;
    this.itemsRecyclerView = itemsRecyclerView;
    this.personalRoomItem = personalRoomItem;
    this.personalRoomItemContainer = personalRoomItemContainer;
    this.placeholderText = placeholderText;
    this.searchContainer = searchContainer;
    this.searchPlaceholderText = searchPlaceholderText;
    this.searchRecyclerView = searchRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationsListBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout parameters and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationsListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_conversations_list, parent, false);
    if (attachToParent) {
      // Attaching is done here rather than by the inflater so the returned root is always the
      // layout's own ConstraintLayout; parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConversationsListBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Lookups follow the order shown, so when several views are missing only the earliest one,
    // from items_recycler_view through search_recycler_view, appears in the exception.
    missingId: {
      id = R.id.items_recycler_view;
      RecyclerView itemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (itemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.personal_room_item;
      // Assigning to PersonalRoomView casts the found view, so a view with this id but of another
      // type fails with ClassCastException, not with the missing-view exception.
      PersonalRoomView personalRoomItem = ViewBindings.findChildViewById(rootView, id);
      if (personalRoomItem == null) {
        break missingId;
      }

      id = R.id.personal_room_item_container;
      CardView personalRoomItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (personalRoomItemContainer == null) {
        break missingId;
      }

      id = R.id.placeholder_text;
      TextView placeholderText = ViewBindings.findChildViewById(rootView, id);
      if (placeholderText == null) {
        break missingId;
      }

      id = R.id.search_container;
      // searchContainer is found by id like any other child, so it is a separate ConstraintLayout
      // from the root returned by getRoot.
      ConstraintLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.search_placeholder_text;
      TextView searchPlaceholderText = ViewBindings.findChildViewById(rootView, id);
      if (searchPlaceholderText == null) {
        break missingId;
      }

      id = R.id.search_recycler_view;
      RecyclerView searchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchRecyclerView == null) {
        break missingId;
      }

      // The root cast comes only after all seven lookups, so a root of the wrong type fails with
      // ClassCastException only once every child has been found.
      return new FragmentConversationsListBinding((ConstraintLayout) rootView, itemsRecyclerView,
          personalRoomItem, personalRoomItemContainer, placeholderText, searchContainer,
          searchPlaceholderText, searchRecyclerView);
    }
    // id still holds the lookup that returned null, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
