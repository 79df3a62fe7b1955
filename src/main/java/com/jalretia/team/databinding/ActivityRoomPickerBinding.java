/*
 * Binds the activity_room_picker layout: an app bar, a toolbar, a floating create button, a
 * personal-room item with its title, a room list and a placeholder. bind finds seven children by
 * id, takes the ConstraintLayout root itself as roomPickerContainer, and builds the binding. Both
 * inflate overloads send freshly inflated views through bind. Showing the placeholder or the list,
 * filling the list and handling the button are left to the code holding the binding, since nothing
 * here touches visibility, adapters or listeners.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalretia.team.R;

public final class ActivityRoomPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FloatingActionButton fabCreateRoom;

  @NonNull
  public final LinearLayout personalRoomItem;

  @NonNull
  public final TextView personalRoomItemTitle;

  @NonNull
  public final RecyclerView pickerRoomList;

  /**
   * The same object getRoot returns, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout roomPickerContainer;

  @NonNull
  public final LinearLayout roomPlaceholder;

  @NonNull
  public final Toolbar toolbar;

  private ActivityRoomPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull FloatingActionButton fabCreateRoom,
      @NonNull LinearLayout personalRoomItem, @NonNull TextView personalRoomItemTitle,
      @NonNull RecyclerView pickerRoomList, @NonNull ConstraintLayout roomPickerContainer,
      @NonNull LinearLayout roomPlaceholder, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.fabCreateRoom = fabCreateRoom;
    this.personalRoomItem = personalRoomItem;
    this.personalRoomItemTitle = personalRoomItemTitle;
    this.pickerRoomList = pickerRoomList;
    this.roomPickerContainer = roomPickerContainer;
    this.roomPlaceholder = roomPlaceholder;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRoomPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRoomPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind sees the layout root rather than the parent. The
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_room_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRoomPickerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.fab_create_room;
      FloatingActionButton fabCreateRoom = ViewBindings.findChildViewById(rootView, id);
      if (fabCreateRoom == null) {
        break missingId;
      }

      id = R.id.personal_room_item;
      LinearLayout personalRoomItem = ViewBindings.findChildViewById(rootView, id);
      if (personalRoomItem == null) {
        break missingId;
      }

      // The title is found from the root, not from personalRoomItem, so this code does not confirm
      // that the title lies inside that item.
      id = R.id.personal_room_item_title;
      TextView personalRoomItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (personalRoomItemTitle == null) {
        break missingId;
      }

      id = R.id.picker_room_list;
      RecyclerView pickerRoomList = ViewBindings.findChildViewById(rootView, id);
      if (pickerRoomList == null) {
        break missingId;
      }

      // The cast sits between lookups. If app_bar through picker_room_list are all found but the
      // root is not a ConstraintLayout, ClassCastException is thrown here; if one of them is
      // missing, the missing-view error wins.
      ConstraintLayout roomPickerContainer = (ConstraintLayout) rootView;

      id = R.id.room_placeholder;
      LinearLayout roomPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (roomPlaceholder == null) {
        break missingId;
      }

      // toolbar and app_bar are separate lookups from the root, so the toolbar is found at any
      // depth beneath it.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // roomPickerContainer and the cast rootView are the same reference, stored once for getRoot
      // and once as a public field.
      return new ActivityRoomPickerBinding((ConstraintLayout) rootView, appBar, fabCreateRoom,
          personalRoomItem, personalRoomItemTitle, pickerRoomList, roomPickerContainer,
          roomPlaceholder, toolbar);
    }
    // Only the first missing id is reported. With both room_placeholder and toolbar absent, the
    // message names room_placeholder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
