/*
 * Binds the collaborator avatar item, whose only named child is a JalretiaAvatarView, to a typed
 * field. The inflate overloads build the view and pass it to bind. bind makes one lookup and
 * either constructs the binding or throws naming collaborator_avatar_view.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

/**
 * A view binding for the item collaborator avatar component.
 */
public final class ItemCollaboratorAvatarBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final JalretiaAvatarView collaboratorAvatarView;

  private ItemCollaboratorAvatarBinding(@NonNull ConstraintLayout rootView,
      @NonNull JalretiaAvatarView collaboratorAvatarView) {
    this.rootView = rootView;
    this.collaboratorAvatarView = collaboratorAvatarView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCollaboratorAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCollaboratorAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the item root; the parent, if given, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.item_collaborator_avatar, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCollaboratorAvatarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.collaborator_avatar_view;
      JalretiaAvatarView collaboratorAvatarView = ViewBindings.findChildViewById(rootView, id);
      if (collaboratorAvatarView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes after the lookup, so a missing avatar is reported
      // before a wrong root type.
      return new ItemCollaboratorAvatarBinding((ConstraintLayout) rootView, collaboratorAvatarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
