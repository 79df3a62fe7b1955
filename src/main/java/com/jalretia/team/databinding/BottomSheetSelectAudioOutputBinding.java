/*
 * Binds the audio-output bottom sheet layout to typed fields: an auto-switch toggle, its option
 * container, four output list items and a title text view. The inflate overloads build the layout
 * and pass its root to bind. bind looks each view up by id in field order and throws a
 * NullPointerException naming the first one missing. A returned binding has all seven fields set,
 * and getRoot returns the LinearLayout root.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jalretia.team.Components.BottomSheetListItem;
import com.jalretia.team.R;

public final class BottomSheetSelectAudioOutputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The typed assignment in bind casts the found view, so a view with this id of another class
   * makes bind throw ClassCastException rather than the missing-id NullPointerException.
   */
  @NonNull
  public final SwitchMaterial audioSourceAutoSwitch;

  /**
   * Looked up separately from the switch; both must be present for bind to succeed.
   */
  @NonNull
  public final LinearLayout autoSwitchOptionContainer;

  @NonNull
  public final BottomSheetListItem bluetoothHeadsetAction;

  @NonNull
  public final BottomSheetListItem earpieceAction;

  @NonNull
  public final BottomSheetListItem speakerAction;

  @NonNull
  public final TextView titleBottomSheet;

  @NonNull
  public final BottomSheetListItem wiredHeadsetAction;

  /**
   * Private; only bind constructs it, after every view has been found.
   */
  private BottomSheetSelectAudioOutputBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchMaterial audioSourceAutoSwitch,
      @NonNull LinearLayout autoSwitchOptionContainer,
      @NonNull BottomSheetListItem bluetoothHeadsetAction,
      @NonNull BottomSheetListItem earpieceAction, @NonNull BottomSheetListItem speakerAction,
      @NonNull TextView titleBottomSheet, @NonNull BottomSheetListItem wiredHeadsetAction) {
    this.rootView = rootView;
    this.audioSourceAutoSwitch = audioSourceAutoSwitch;
    this.autoSwitchOptionContainer = autoSwitchOptionContainer;
    this.bluetoothHeadsetAction = bluetoothHeadsetAction;
    this.earpieceAction = earpieceAction;
    this.speakerAction = speakerAction;
    this.titleBottomSheet = titleBottomSheet;
    this.wiredHeadsetAction = wiredHeadsetAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetSelectAudioOutputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must add the returned root to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetSelectAudioOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; with attachToParent true it must be non-null,
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_select_audio_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetSelectAudioOutputBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the view that was not
    // found.
    missingId: {
      id = R.id.audio_source_auto_switch;
      SwitchMaterial audioSourceAutoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (audioSourceAutoSwitch == null) {
        break missingId;
      }

      id = R.id.auto_switch_option_container;
      LinearLayout autoSwitchOptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (autoSwitchOptionContainer == null) {
        break missingId;
      }

      id = R.id.bluetooth_headset_action;
      BottomSheetListItem bluetoothHeadsetAction = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothHeadsetAction == null) {
        break missingId;
      }

      // earpieceAction and speakerAction are camelCase ids in the layout, unlike the other
      // snake_case ids, and the fields keep those names.
      id = R.id.earpieceAction;
      BottomSheetListItem earpieceAction = ViewBindings.findChildViewById(rootView, id);
      if (earpieceAction == null) {
        break missingId;
      }

      id = R.id.speakerAction;
      BottomSheetListItem speakerAction = ViewBindings.findChildViewById(rootView, id);
      if (speakerAction == null) {
        break missingId;
      }

      id = R.id.title_bottom_sheet;
      TextView titleBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (titleBottomSheet == null) {
        break missingId;
      }

      id = R.id.wired_headset_action;
      BottomSheetListItem wiredHeadsetAction = ViewBindings.findChildViewById(rootView, id);
      if (wiredHeadsetAction == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new BottomSheetSelectAudioOutputBinding((LinearLayout) rootView, audioSourceAutoSwitch,
          autoSwitchOptionContainer, bluetoothHeadsetAction, earpieceAction, speakerAction,
          titleBottomSheet, wiredHeadsetAction);
    }
    // Example: if wired_headset_action is absent, all six earlier lookups succeeded, id is
    // R.id.wired_headset_action, and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
