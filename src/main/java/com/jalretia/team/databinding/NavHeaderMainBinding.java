/*
 * Holds typed references to the nav_header_main layout: a LinearLayout root holding an avatar
 * view, user name and email text views and an edit icon image. inflate builds the layout and
 * passes the root to bind. bind finds each child by id and throws a NullPointerException naming
 * the first missing one. The root is kept twice, as rootView for getRoot and as userHeader.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final JalretiaAvatarView drawerAvatar;

  @NonNull
  public final TextView drawerEmail;

  @NonNull
  public final TextView drawerUserName;

  @NonNull
  public final ImageView editIcon;

  /**
   * Same object as the root; bind fills it by cast rather than by id lookup.
   */
  @NonNull
  public final LinearLayout userHeader;

  private NavHeaderMainBinding(@NonNull LinearLayout rootView,
      @NonNull JalretiaAvatarView drawerAvatar, @NonNull TextView drawerEmail,
      @NonNull TextView drawerUserName, @NonNull ImageView editIcon,
      @NonNull LinearLayout userHeader) {
    this.rootView = rootView;
    this.drawerAvatar = drawerAvatar;
    this.drawerEmail = drawerEmail;
    this.drawerUserName = drawerUserName;
    this.editIcon = editIcon;
    this.userHeader = userHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. Attaching happens by addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that, after a break, it holds the id that returned null.
    int id;
    missingId: {
      id = R.id.drawer_avatar;
      JalretiaAvatarView drawerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (drawerAvatar == null) {
        break missingId;
      }

      id = R.id.drawerEmail;
      TextView drawerEmail = ViewBindings.findChildViewById(rootView, id);
      if (drawerEmail == null) {
        break missingId;
      }

      id = R.id.drawer_userName;
      TextView drawerUserName = ViewBindings.findChildViewById(rootView, id);
      if (drawerUserName == null) {
        break missingId;
      }

      id = R.id.edit_icon;
      ImageView editIcon = ViewBindings.findChildViewById(rootView, id);
      if (editIcon == null) {
        break missingId;
      }

      // The cast comes after all four lookups, so a root that is not a LinearLayout passes the id
      // checks and then throws ClassCastException here.
      LinearLayout userHeader = (LinearLayout) rootView;

      return new NavHeaderMainBinding((LinearLayout) rootView, drawerAvatar, drawerEmail,
          drawerUserName, editIcon, userHeader);
    }
    // Example: if edit_icon is absent, the first three lookups succeed, id stays at R.id.edit_icon
    // and the message names it in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
