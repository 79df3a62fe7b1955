/*
 * Binds the edit-message actions bottom sheet layout to typed fields, so callers skip repeated id
 * lookups. Either inflate overload creates the layout and passes its root to bind. bind finds each
 * of the eight action list items and the title text view by id, then builds a binding that holds
 * them all. The root is kept private and returned by getRoot, which the caller attaches or shows.
 * Instances are only built inside bind, so every field of a returned binding is non-null.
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

import com.jalretia.team.Components.BottomSheetListItem;
import com.jalretia.team.R;

public final class BottomSheetEditMessageActionsBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the given view to LinearLayout before construction, so
   * a root of any other class is rejected there.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is one child found by bind, assigned once in the constructor and final
   * afterwards.
   */
  @NonNull
  public final BottomSheetListItem actionCancelSending;

  @NonNull
  public final BottomSheetListItem actionCopy;

  @NonNull
  public final BottomSheetListItem actionDelete;

  @NonNull
  public final BottomSheetListItem actionEdit;

  @NonNull
  public final BottomSheetListItem actionForward;

  @NonNull
  public final BottomSheetListItem actionInfoMessage;

  @NonNull
  public final BottomSheetListItem actionOpenConversation;

  @NonNull
  public final BottomSheetListItem actionReply;

  @NonNull
  public final TextView titleBottomSheetMessage;

  /**
   * Private, so instances only come from bind, which has already checked every argument for null.
   */
  private BottomSheetEditMessageActionsBinding(@NonNull LinearLayout rootView,
      @NonNull BottomSheetListItem actionCancelSending, @NonNull BottomSheetListItem actionCopy,
      @NonNull BottomSheetListItem actionDelete, @NonNull BottomSheetListItem actionEdit,
      @NonNull BottomSheetListItem actionForward,
      @NonNull BottomSheetListItem actionInfoMessage,
      @NonNull BottomSheetListItem actionOpenConversation,
      @NonNull BottomSheetListItem actionReply, @NonNull TextView titleBottomSheetMessage) {
    this.rootView = rootView;
    this.actionCancelSending = actionCancelSending;
    this.actionCopy = actionCopy;
    this.actionDelete = actionDelete;
    this.actionEdit = actionEdit;
    this.actionForward = actionForward;
    this.actionInfoMessage = actionInfoMessage;
    this.actionOpenConversation = actionOpenConversation;
    this.actionReply = actionReply;
    this.titleBottomSheetMessage = titleBottomSheetMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetEditMessageActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root is created detached and the caller must add it
    // to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetEditMessageActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here even when a parent is given, so the parent only supplies layout
    // params and adding happens separately below; attachToParent true with a null parent makes
    // parent.addView throw NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_edit_message_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetEditMessageActionsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Each lookup breaks out of this labeled block on the first missing view, and views after it
    // are never looked up, so at most one missing id is reported per call.
    missingId: {
      id = R.id.action_cancel_sending;
      BottomSheetListItem actionCancelSending = ViewBindings.findChildViewById(rootView, id);
      if (actionCancelSending == null) {
        break missingId;
      }

      id = R.id.action_copy;
      BottomSheetListItem actionCopy = ViewBindings.findChildViewById(rootView, id);
      if (actionCopy == null) {
        break missingId;
      }

      id = R.id.action_delete;
      BottomSheetListItem actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_edit;
      BottomSheetListItem actionEdit = ViewBindings.findChildViewById(rootView, id);
      if (actionEdit == null) {
        break missingId;
      }

      id = R.id.action_forward;
      BottomSheetListItem actionForward = ViewBindings.findChildViewById(rootView, id);
      if (actionForward == null) {
        break missingId;
      }

      id = R.id.action_info_message;
      BottomSheetListItem actionInfoMessage = ViewBindings.findChildViewById(rootView, id);
      if (actionInfoMessage == null) {
        break missingId;
      }

      id = R.id.action_open_conversation;
      BottomSheetListItem actionOpenConversation = ViewBindings.findChildViewById(rootView, id);
      if (actionOpenConversation == null) {
        break missingId;
      }

      id = R.id.action_reply;
      BottomSheetListItem actionReply = ViewBindings.findChildViewById(rootView, id);
      if (actionReply == null) {
        break missingId;
      }

      id = R.id.title_bottomSheet_message;
      TextView titleBottomSheetMessage = ViewBindings.findChildViewById(rootView, id);
      if (titleBottomSheetMessage == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new BottomSheetEditMessageActionsBinding((LinearLayout) rootView, actionCancelSending,
          actionCopy, actionDelete, actionEdit, actionForward, actionInfoMessage,
          actionOpenConversation, actionReply, titleBottomSheetMessage);
    }
    // Example: if action_copy is absent, the break leaves id as R.id.action_copy, and
    // getResourceName gives a name ending in id/action_copy that is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
