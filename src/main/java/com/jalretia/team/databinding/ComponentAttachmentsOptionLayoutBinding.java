/*
 * Binds a layout whose views are inflated straight into a parent the caller supplies, exposing the
 * file count text, its icon and the media/documents RelativeLayout. inflate adds the views to
 * parent and then binds parent itself, so getRoot returns the caller's container rather than a new
 * view.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ComponentAttachmentsOptionLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView filesCount;

  @NonNull
  public final ImageView filesIcon;

  @NonNull
  public final RelativeLayout mediaDocumentsOption;

  private ComponentAttachmentsOptionLayoutBinding(@NonNull View rootView,
      @NonNull TextView filesCount, @NonNull ImageView filesIcon,
      @NonNull RelativeLayout mediaDocumentsOption) {
    this.rootView = rootView;
    this.filesCount = filesCount;
    this.filesIcon = filesIcon;
    this.mediaDocumentsOption = mediaDocumentsOption;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentAttachmentsOptionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation does not stop a null at runtime, so this explicit check fails fast with the
    // argument's name.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent because parent is non-null, and it returns
    // parent rather than the new views, hence bind is called on parent.
    inflater.inflate(R.layout.component_attachments_option_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentAttachmentsOptionLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    // A break leaves id on the lookup that failed, which the code after the block turns into a
    // resource name.
    missingId: {
      id = R.id.files_count;
      TextView filesCount = ViewBindings.findChildViewById(rootView, id);
      if (filesCount == null) {
        break missingId;
      }

      id = R.id.files_icon;
      ImageView filesIcon = ViewBindings.findChildViewById(rootView, id);
      if (filesIcon == null) {
        break missingId;
      }

      id = R.id.media_documents_option;
      RelativeLayout mediaDocumentsOption = ViewBindings.findChildViewById(rootView, id);
      if (mediaDocumentsOption == null) {
        break missingId;
      }

      return new ComponentAttachmentsOptionLayoutBinding(rootView, filesCount, filesIcon,
          mediaDocumentsOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
