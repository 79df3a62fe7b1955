/*
 * Gives typed access to five controls of the component_meeting_enter_settings layout: three
 * SwitchCompat toggles, a LinearLayout container and an AppCompatCheckBox. inflate places the
 * layout inside the given parent and binds against that parent, so getRoot returns the caller's
 * own ViewGroup rather than a newly created view. bind resolves every control by ID before
 * building the instance, so a binding never exists with an unset field. If any control is absent,
 * it throws with the name of the first missing ID in lookup order.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ComponentMeetingEnterSettingsBinding implements ViewBinding {
  @NonNull
  public final SwitchCompat audioSourceAutoSwitch;

  @NonNull
  public final LinearLayout autoSwitchOptionContainer;

  @NonNull
  public final SwitchCompat cameraSwitch;

  @NonNull
  public final AppCompatCheckBox dialogOnNewMeetingCheckbox;

  @NonNull
  public final SwitchCompat microphoneSwitch;

  private ComponentMeetingEnterSettingsBinding(@NonNull View rootView,
      @NonNull SwitchCompat audioSourceAutoSwitch, @NonNull LinearLayout autoSwitchOptionContainer,
      @NonNull SwitchCompat cameraSwitch, @NonNull AppCompatCheckBox dialogOnNewMeetingCheckbox,
      @NonNull SwitchCompat microphoneSwitch) {
    this.rootView = rootView;
    this.audioSourceAutoSwitch = audioSourceAutoSwitch;
    this.autoSwitchOptionContainer = autoSwitchOptionContainer;
    this.cameraSwitch = cameraSwitch;
    this.dialogOnNewMeetingCheckbox = dialogOnNewMeetingCheckbox;
    this.microphoneSwitch = microphoneSwitch;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns whichever view was handed to bind: the parent used by inflate, or the caller's view
    // when bind is called directly.
    return rootView;
  }

  @NonNull
  private final View rootView;

  @NonNull
  public static ComponentMeetingEnterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This explicit check is needed because the annotation alone does not stop a null parent at
    // run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The views are attached to parent during inflation, and the lookups in bind then search under
    // parent.
    inflater.inflate(R.layout.component_meeting_enter_settings, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentMeetingEnterSettingsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block works as a single exit for every failed lookup. id is updated before each
    // search, so after a break it names the control that was not found.
    missingId: {
      id = R.id.audioSourceAutoSwitch;
      SwitchCompat audioSourceAutoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (audioSourceAutoSwitch == null) {
        break missingId;
      }

      id = R.id.autoSwitchOptionContainer;
      LinearLayout autoSwitchOptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (autoSwitchOptionContainer == null) {
        break missingId;
      }

      id = R.id.cameraSwitch;
      SwitchCompat cameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cameraSwitch == null) {
        break missingId;
      }

      id = R.id.dialogOnNewMeetingCheckbox;
      // findChildViewById casts to the declared type, so a view with this ID but of another class
      // fails with a ClassCastException, not with the missing-view message.
      AppCompatCheckBox dialogOnNewMeetingCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (dialogOnNewMeetingCheckbox == null) {
        break missingId;
      }

      id = R.id.microphoneSwitch;
      SwitchCompat microphoneSwitch = ViewBindings.findChildViewById(rootView, id);
      if (microphoneSwitch == null) {
        break missingId;
      }

      return new ComponentMeetingEnterSettingsBinding(rootView, audioSourceAutoSwitch,
          autoSwitchOptionContainer, cameraSwitch, dialogOnNewMeetingCheckbox, microphoneSwitch);
    }
    // This runs only when a lookup broke out of the block; a successful pass returns inside it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
