/*
 * Binds the component_banner_view layout, whose views are inflated directly into a caller's
 * ViewGroup, exposing eight children, including a recording indicator made of a ConstraintLayout,
 * a plain View and an ImageView. inflate attaches the layout to parent and binds parent, so the
 * binding's root is that parent. bind requires all eight children and throws on the first missing
 * one.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ComponentBannerViewBinding implements ViewBinding {
  /**
   * Holds the parent passed to inflate, or any view given to bind; no cast is made, so any View
   * type is accepted as root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout actionsContainer;

  @NonNull
  public final ImageView bannerIcon1ImageView;

  @NonNull
  public final ImageView bannerIcon2ImageView;

  @NonNull
  public final ProgressBar bannerProgressBar;

  @NonNull
  public final TextView bannerTextView;

  @NonNull
  public final View recordingIconBlinkView;

  @NonNull
  public final ConstraintLayout recordingIconContainer;

  @NonNull
  public final ImageView recordingIconImageView;

  private ComponentBannerViewBinding(@NonNull View rootView,
      @NonNull LinearLayout actionsContainer, @NonNull ImageView bannerIcon1ImageView,
      @NonNull ImageView bannerIcon2ImageView, @NonNull ProgressBar bannerProgressBar,
      @NonNull TextView bannerTextView, @NonNull View recordingIconBlinkView,
      @NonNull ConstraintLayout recordingIconContainer, @NonNull ImageView recordingIconImageView) {
    this.rootView = rootView;
    this.actionsContainer = actionsContainer;
    this.bannerIcon1ImageView = bannerIcon1ImageView;
    this.bannerIcon2ImageView = bannerIcon2ImageView;
    this.bannerProgressBar = bannerProgressBar;
    this.bannerTextView = bannerTextView;
    this.recordingIconBlinkView = recordingIconBlinkView;
    this.recordingIconContainer = recordingIconContainer;
    this.recordingIconImageView = recordingIconImageView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A runtime guard, because @NonNull is only an annotation; a null parent would otherwise give
    // a detached view and then a less clear NullPointerException inside bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches, so the banner's views become
    // children of parent; calling it twice on one parent adds a second copy, and bind would then
    // pick the copy in the earliest child subtree.
    inflater.inflate(R.layout.component_banner_view, parent);
    return bind(parent);
  }

  /**
   * Only descendants of rootView are searched, so passing a view that itself carries one of these
   * ids does not satisfy that lookup.
   */
  @NonNull
  public static ComponentBannerViewBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its id.
    int id;
    // Each lookup sets id before searching, so a break leaves id on the one that failed; if
    // banner_progress_bar is missing, the icons were already found and the message names
    // banner_progress_bar.
    missingId: {
      id = R.id.actions_container;
      LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionsContainer == null) {
        break missingId;
      }

      id = R.id.banner_icon_1_imageView;
      ImageView bannerIcon1ImageView = ViewBindings.findChildViewById(rootView, id);
      if (bannerIcon1ImageView == null) {
        break missingId;
      }

      id = R.id.banner_icon_2_imageView;
      ImageView bannerIcon2ImageView = ViewBindings.findChildViewById(rootView, id);
      if (bannerIcon2ImageView == null) {
        break missingId;
      }

      id = R.id.banner_progress_bar;
      ProgressBar bannerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (bannerProgressBar == null) {
        break missingId;
      }

      id = R.id.banner_textView;
      TextView bannerTextView = ViewBindings.findChildViewById(rootView, id);
      if (bannerTextView == null) {
        break missingId;
      }

      id = R.id.recording_icon_blink_view;
      View recordingIconBlinkView = ViewBindings.findChildViewById(rootView, id);
      if (recordingIconBlinkView == null) {
        break missingId;
      }

      id = R.id.recording_icon_container;
      ConstraintLayout recordingIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordingIconContainer == null) {
        break missingId;
      }

      id = R.id.recording_icon_imageView;
      ImageView recordingIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (recordingIconImageView == null) {
        break missingId;
      }

      return new ComponentBannerViewBinding(rootView, actionsContainer, bannerIcon1ImageView,
          bannerIcon2ImageView, bannerProgressBar, bannerTextView, recordingIconBlinkView,
          recordingIconContainer, recordingIconImageView);
    }
    // getResourceName yields the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
