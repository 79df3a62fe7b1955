/*
 * Wraps a dialog layout whose root is a MeetingEnterSettingsView and which exposes no child views.
 * inflate creates the root detached, adds it to parent only when asked, and bind just checks for
 * null and casts the root.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalretia.team.Components.MeetingEnterSettingsView;
import com.jalretia.team.R;

public final class DialogEnterVideocallLayoutBinding implements ViewBinding {
  @NonNull
  private final MeetingEnterSettingsView rootView;

  private DialogEnterVideocallLayoutBinding(@NonNull MeetingEnterSettingsView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MeetingEnterSettingsView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEnterVideocallLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEnterVideocallLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.dialog_enter_videocall_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEnterVideocallLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No ids are looked up; the cast throws ClassCastException when the root is any other view
    // type.
    return new DialogEnterVideocallLayoutBinding((MeetingEnterSettingsView) rootView);
  }
}
