/*
 * Binds one attachment list row to typed fields: an image, a more button, title and subtitle text
 * views, and a selection container. Rows come from the inflate overloads or from wrapping an
 * existing view with bind. bind fixes the root as a RelativeLayout and resolves the five children
 * by id. A missing child ends binding with a NullPointerException naming that id, so a layout that
 * drops or renames one of these ids fails on the first bind.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ItemAttachmentsListBinding implements ViewBinding {
  /**
   * Same object as attachmentListItemContainer; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout attachmentListItemContainer;

  @NonNull
  public final ImageView attachmentListItemImageView;

  @NonNull
  public final ImageView attachmentListItemMoreButton;

  @NonNull
  public final TextView attachmentsListItemSubtitle;

  @NonNull
  public final TextView attachmentsListItemTitle;

  /**
   * Found by a child lookup, so it is a view distinct from the root container even though both are
   * RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout itemContainerSelected;

  private ItemAttachmentsListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout attachmentListItemContainer,
      @NonNull ImageView attachmentListItemImageView,
      @NonNull ImageView attachmentListItemMoreButton,
      @NonNull TextView attachmentsListItemSubtitle, @NonNull TextView attachmentsListItemTitle,
      @NonNull RelativeLayout itemContainerSelected) {
    this.rootView = rootView;
    this.attachmentListItemContainer = attachmentListItemContainer;
    this.attachmentListItemImageView = attachmentListItemImageView;
    this.attachmentListItemMoreButton = attachmentListItemMoreButton;
    this.attachmentsListItemSubtitle = attachmentsListItemSubtitle;
    this.attachmentsListItemTitle = attachmentsListItemTitle;
    this.itemContainerSelected = itemContainerSelected;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttachmentsListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater creates no layout params for the row root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttachmentsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_attachments_list, parent, false);
    // Attaching after inflation keeps the return value the row root. attachToParent true with a
    // null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttachmentsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Aliases the root as the container. The cast comes before id is first set, so a root that
      // is not a RelativeLayout throws ClassCastException instead of the missing-view error.
      RelativeLayout attachmentListItemContainer = (RelativeLayout) rootView;

      id = R.id.attachment_list_item_image_view;
      ImageView attachmentListItemImageView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentListItemImageView == null) {
        break missingId;
      }

      id = R.id.attachment_list_item_more_button;
      ImageView attachmentListItemMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (attachmentListItemMoreButton == null) {
        break missingId;
      }

      id = R.id.attachments_list_item_subtitle;
      TextView attachmentsListItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsListItemSubtitle == null) {
        break missingId;
      }

      id = R.id.attachments_list_item_title;
      TextView attachmentsListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsListItemTitle == null) {
        break missingId;
      }

      // Last lookup. If only this id is absent, the error message reports item_container_selected.
      id = R.id.item_container_selected;
      RelativeLayout itemContainerSelected = ViewBindings.findChildViewById(rootView, id);
      if (itemContainerSelected == null) {
        break missingId;
      }

      return new ItemAttachmentsListBinding((RelativeLayout) rootView, attachmentListItemContainer,
          attachmentListItemImageView, attachmentListItemMoreButton, attachmentsListItemSubtitle,
          attachmentsListItemTitle, itemContainerSelected);
    }
    // Converts the recorded numeric id to its resource name so the exception identifies which view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
