/*
 * Holds typed references to the four views of a notification switch component: a container, an
 * icon, a label and a SwitchCompat. An instance comes either from inflate, which adds the layout's
 * views into a given parent and then binds against that parent, or from bind on an existing view
 * tree. The private constructor only stores what bind has already found. Because bind throws
 * before constructing when any lookup fails, every field is non-null on a returned instance.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

import java.util.Objects;

public final class ComponentNotificationsSwitchLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout notificationContainer;

  @NonNull
  public final ImageView notificationImg;

  @NonNull
  public final TextView notificationsToggleText;

  @NonNull
  public final SwitchCompat switchNotifications;

  private ComponentNotificationsSwitchLayoutBinding(@NonNull View rootView,
      @NonNull RelativeLayout notificationContainer, @NonNull ImageView notificationImg,
      @NonNull TextView notificationsToggleText, @NonNull SwitchCompat switchNotifications) {
    this.rootView = rootView;
    this.notificationContainer = notificationContainer;
    this.notificationImg = notificationImg;
    this.notificationsToggleText = notificationsToggleText;
    this.switchNotifications = switchNotifications;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentNotificationsSwitchLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // parent is mandatory because the two-argument inflate always attaches the layout's views
    // directly into it and bind then searches that same parent; this class offers no detached
    // mode.
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.component_notifications_switch_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentNotificationsSwitchLayoutBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Each lookup sets id before it searches, so a break leaves id naming exactly the view that
    // failed, and a fully successful pass returns from inside the block, so the code after it runs
    // only on a failed lookup.
    missingId: {
      id = R.id.notification_container;
      RelativeLayout notificationContainer = ViewBindings.findChildViewById(rootView, id);
      if (notificationContainer == null) {
        break missingId;
      }

      id = R.id.notification_img;
      ImageView notificationImg = ViewBindings.findChildViewById(rootView, id);
      if (notificationImg == null) {
        break missingId;
      }

      id = R.id.notifications_toggle_text;
      TextView notificationsToggleText = ViewBindings.findChildViewById(rootView, id);
      if (notificationsToggleText == null) {
        break missingId;
      }

      id = R.id.switch_notifications;
      SwitchCompat switchNotifications = ViewBindings.findChildViewById(rootView, id);
      if (switchNotifications == null) {
        break missingId;
      }

      return new ComponentNotificationsSwitchLayoutBinding(rootView, notificationContainer,
          notificationImg, notificationsToggleText, switchNotifications);
    }
    // getResourceName turns the numeric id into its resource name, so the exception message names
    // the missing view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
