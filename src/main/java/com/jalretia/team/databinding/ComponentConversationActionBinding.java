/*
 * Binds a conversation action row made of an icon, a main text and a right-hand text. inflate
 * inflates the layout into the caller's parent and binds that parent, so getRoot returns the
 * parent and not a new view; bind alone works on any hierarchy that is already built.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ComponentConversationActionBinding implements ViewBinding {
  /**
   * No cast is applied, so unlike bindings with a LinearLayout root, any View type is accepted
   * here.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView conversationActionIcon;

  @NonNull
  public final TextView conversationActionRightText;

  @NonNull
  public final TextView conversationActionText;

  private ComponentConversationActionBinding(@NonNull View rootView,
      @NonNull ImageView conversationActionIcon,
      @NonNull TextView conversationActionRightText,
      @NonNull TextView conversationActionText) {
    this.rootView = rootView;
    this.conversationActionIcon = conversationActionIcon;
    this.conversationActionRightText = conversationActionRightText;
    this.conversationActionText = conversationActionText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentConversationActionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast on null, since passing null on to the inflater would yield a detached view, and
    // bind would then fail on the null parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.component_conversation_action, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentConversationActionBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    // Lookups go icon, right text, then text; the first absent one leaves its id here for the
    // error message, for example R.id.conversation_action_right_text when the icon exists but the
    // right text does not.
    missingId: {
      id = R.id.conversation_action_icon;
      ImageView conversationActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (conversationActionIcon == null) {
        break missingId;
      }

      id = R.id.conversation_action_right_text;
      TextView conversationActionRightText = ViewBindings.findChildViewById(rootView, id);
      if (conversationActionRightText == null) {
        break missingId;
      }

      id = R.id.conversation_action_text;
      TextView conversationActionText = ViewBindings.findChildViewById(rootView, id);
      if (conversationActionText == null) {
        break missingId;
      }

      return new ComponentConversationActionBinding(rootView, conversationActionIcon,
          conversationActionRightText, conversationActionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
