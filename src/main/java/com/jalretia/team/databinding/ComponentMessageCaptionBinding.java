/*
 * Binds eight child views of the component_message_caption layout: a date-time, message and title
 * TextView, a line View, and a preview container holding an image plus a placeholder container
 * with its own image. inflate attaches the layout's views to the supplied parent and calls bind on
 * it, so getRoot returns that parent. bind looks up each ID in turn, storing it in id first, and
 * constructs the binding only after all eight are found. The first missing ID ends the search and
 * becomes the subject of a NullPointerException. Every field is final and non-null after
 * construction, so callers can use any of them without a null check.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ComponentMessageCaptionBinding implements ViewBinding {
  @NonNull
  public final TextView captionDateTimeTextView;

  @NonNull
  public final View captionLineView;

  @NonNull
  public final TextView captionMessageTextView;

  @NonNull
  public final RelativeLayout captionPreviewContainer;

  @NonNull
  public final ImageView captionPreviewImageView;

  @NonNull
  public final LinearLayout captionPreviewPlaceholderContainer;

  @NonNull
  public final ImageView captionPreviewPlaceholderImageView;

  @NonNull
  public final TextView captionTitleTextView;

  /**
   * The parameter order mirrors the order of the lookups in bind. Several parameters share a type,
   * so a swapped pair would compile but bind the wrong view.
   */
  private ComponentMessageCaptionBinding(@NonNull View rootView,
      @NonNull TextView captionDateTimeTextView, @NonNull View captionLineView,
      @NonNull TextView captionMessageTextView, @NonNull RelativeLayout captionPreviewContainer,
      @NonNull ImageView captionPreviewImageView,
      @NonNull LinearLayout captionPreviewPlaceholderContainer,
      @NonNull ImageView captionPreviewPlaceholderImageView,
      @NonNull TextView captionTitleTextView) {
    this.rootView = rootView;
    this.captionDateTimeTextView = captionDateTimeTextView;
    this.captionLineView = captionLineView;
    this.captionMessageTextView = captionMessageTextView;
    this.captionPreviewContainer = captionPreviewContainer;
    this.captionPreviewImageView = captionPreviewImageView;
    this.captionPreviewPlaceholderContainer = captionPreviewPlaceholderContainer;
    this.captionPreviewPlaceholderImageView = captionPreviewPlaceholderImageView;
    this.captionTitleTextView = captionTitleTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  private final View rootView;

  @NonNull
  public static ComponentMessageCaptionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before inflation; the @NonNull annotation gives no run-time check.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The inflated views become children of parent, and bind then searches them under parent
    // instead of under a separately returned root.
    inflater.inflate(R.layout.component_message_caption, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentMessageCaptionBinding bind(@NonNull View rootView) {
    int id;
    // Every step assigns id before it searches, so after any break id holds exactly the ID that
    // failed. For example, a missing captionPreviewImageView leaves R.id.captionPreviewImageView,
    // and the three lookups after it are skipped.
    missingId: {
      id = R.id.captionDateTimeTextView;
      TextView captionDateTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (captionDateTimeTextView == null) {
        break missingId;
      }

      id = R.id.captionLineView;
      // Declared as plain View, so the line view can be any view class with this ID.
      View captionLineView = ViewBindings.findChildViewById(rootView, id);
      if (captionLineView == null) {
        break missingId;
      }

      id = R.id.captionMessageTextView;
      TextView captionMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (captionMessageTextView == null) {
        break missingId;
      }

      id = R.id.captionPreviewContainer;
      RelativeLayout captionPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (captionPreviewContainer == null) {
        break missingId;
      }

      id = R.id.captionPreviewImageView;
      ImageView captionPreviewImageView = ViewBindings.findChildViewById(rootView, id);
      if (captionPreviewImageView == null) {
        break missingId;
      }

      // The placeholder container and its image are separate required lookups: either one missing
      // makes bind throw, even if the other is present.
      id = R.id.captionPreviewPlaceholderContainer;
      LinearLayout captionPreviewPlaceholderContainer = ViewBindings.findChildViewById(rootView, id);
      if (captionPreviewPlaceholderContainer == null) {
        break missingId;
      }

      id = R.id.captionPreviewPlaceholderImageView;
      ImageView captionPreviewPlaceholderImageView = ViewBindings.findChildViewById(rootView, id);
      if (captionPreviewPlaceholderImageView == null) {
        break missingId;
      }

      id = R.id.captionTitleTextView;
      TextView captionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (captionTitleTextView == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed, so no field is ever left unset.
      return new ComponentMessageCaptionBinding(rootView, captionDateTimeTextView, captionLineView,
          captionMessageTextView, captionPreviewContainer, captionPreviewImageView,
          captionPreviewPlaceholderContainer, captionPreviewPlaceholderImageView,
          captionTitleTextView);
    }
    // The numeric ID kept from the failed step becomes a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
