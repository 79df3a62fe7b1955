/*
 * Binds the two views of the component_message_bubble_divider layout, a plain View and a TextView,
 * to typed fields. inflate attaches the layout to the given parent and binds against that parent,
 * which getRoot then returns. bind finds both views before building the instance and throws with
 * the missing ID's name if either is absent.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ComponentMessageBubbleDividerBinding implements ViewBinding {
  @NonNull
  public final View messageBubbleDividerSeparatorView;

  @NonNull
  public final TextView messageBubbleDividerTextView;

  private ComponentMessageBubbleDividerBinding(@NonNull View rootView,
      @NonNull View messageBubbleDividerSeparatorView,
      @NonNull TextView messageBubbleDividerTextView) {
    this.rootView = rootView;
    this.messageBubbleDividerSeparatorView = messageBubbleDividerSeparatorView;
    this.messageBubbleDividerTextView = messageBubbleDividerTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  private final View rootView;

  @NonNull
  public static ComponentMessageBubbleDividerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Guards against a null parent at run time, which the annotation alone does not do.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The inflated views are added to parent, so the lookups that follow must search under parent.
    inflater.inflate(R.layout.component_message_bubble_divider, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentMessageBubbleDividerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This view is typed as plain View, so any view class with this ID is accepted.
      id = R.id.message_bubble_divider_separator_view;
      View messageBubbleDividerSeparatorView = ViewBindings.findChildViewById(rootView, id);
      if (messageBubbleDividerSeparatorView == null) {
        break missingId;
      }

      id = R.id.message_bubble_divider_text_view;
      TextView messageBubbleDividerTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageBubbleDividerTextView == null) {
        break missingId;
      }

      // Runs only when both lookups succeed; a missing separator view means the text view is never
      // looked up.
      return new ComponentMessageBubbleDividerBinding(rootView, messageBubbleDividerSeparatorView,
          messageBubbleDividerTextView);
    }
    // Reached only after a break, with id still naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
