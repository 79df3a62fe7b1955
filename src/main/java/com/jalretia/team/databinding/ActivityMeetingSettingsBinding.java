/*
 * Binds the activity_meeting_settings layout: a RadioGroup with two camera RadioButtons, a mute
 * switch, a resolution spinner, a reset button and a toolbar. bind resolves seven children by id,
 * takes the CoordinatorLayout root itself as meetingSettingsLayout, and then builds the binding.
 * Both inflate overloads feed the inflated root into that bind. The binding holds only references:
 * selection state, spinner contents and click handling are not set here.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ActivityMeetingSettingsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RadioButton backCameraRadioButton;

  @NonNull
  public final RadioGroup cameraRadioGroup;

  @NonNull
  public final RadioButton frontCameraRadioButton;

  /**
   * The same object that getRoot returns, because bind assigns the cast root instead of looking up
   * a child.
   */
  @NonNull
  public final CoordinatorLayout meetingSettingsLayout;

  @NonNull
  public final SwitchCompat muteSwitch;

  @NonNull
  public final Button resetPersonalRoomButton;

  @NonNull
  public final Spinner resolutionSpinner;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMeetingSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RadioButton backCameraRadioButton, @NonNull RadioGroup cameraRadioGroup,
      @NonNull RadioButton frontCameraRadioButton,
      @NonNull CoordinatorLayout meetingSettingsLayout, @NonNull SwitchCompat muteSwitch,
      @NonNull Button resetPersonalRoomButton, @NonNull Spinner resolutionSpinner,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backCameraRadioButton = backCameraRadioButton;
    this.cameraRadioGroup = cameraRadioGroup;
    this.frontCameraRadioButton = frontCameraRadioButton;
    this.meetingSettingsLayout = meetingSettingsLayout;
    this.muteSwitch = muteSwitch;
    this.resetPersonalRoomButton = resetPersonalRoomButton;
    this.resolutionSpinner = resolutionSpinner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMeetingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeetingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind gets the layout root. The parent only contributes
    // layout parameters and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_meeting_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMeetingSettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in alphabetical order of the ids, and that order decides which id is named. If
      // both mute_switch and toolbar are missing, the message names mute_switch.
      id = R.id.back_camera_radio_button;
      RadioButton backCameraRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (backCameraRadioButton == null) {
        break missingId;
      }

      id = R.id.camera_radio_group;
      RadioGroup cameraRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (cameraRadioGroup == null) {
        break missingId;
      }

      // Both radio buttons are found from the root, not from cameraRadioGroup, so nothing here
      // confirms they belong to that group.
      id = R.id.front_camera_radio_button;
      RadioButton frontCameraRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (frontCameraRadioButton == null) {
        break missingId;
      }

      // The cast comes after three lookups. A root of the wrong type throws ClassCastException
      // only when those three views exist; if one is missing, the missing-view error comes first.
      CoordinatorLayout meetingSettingsLayout = (CoordinatorLayout) rootView;

      id = R.id.mute_switch;
      SwitchCompat muteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (muteSwitch == null) {
        break missingId;
      }

      id = R.id.reset_personal_room_button;
      Button resetPersonalRoomButton = ViewBindings.findChildViewById(rootView, id);
      if (resetPersonalRoomButton == null) {
        break missingId;
      }

      id = R.id.resolution_spinner;
      Spinner resolutionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (resolutionSpinner == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // meetingSettingsLayout and the cast rootView are the same reference, passed once for
      // getRoot and once for the public field.
      return new ActivityMeetingSettingsBinding((CoordinatorLayout) rootView,
          backCameraRadioButton, cameraRadioGroup, frontCameraRadioButton, meetingSettingsLayout,
          muteSwitch, resetPersonalRoomButton, resolutionSpinner, toolbar);
    }
    // The id here is the last one tried. If resolution_spinner is absent, the message names
    // resolution_spinner even when toolbar is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
