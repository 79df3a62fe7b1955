/*
 * Binds twenty-nine child views of the component_message_bubble layout into final, typed fields,
 * grouped by ID prefix into attachment info, layout barriers, bubble containers, file progress and
 * preview, link preview, photo text, caption, time and read-status views. inflate attaches the
 * layout's views to the supplied parent and calls bind with that parent, so the binding's root is
 * the caller's ViewGroup. bind resolves every ID in alphabetical field order and calls the private
 * constructor only after all twenty-nine are found, so every public field is non-null once an
 * instance exists. The first ID that cannot be found ends the search, and the method throws a
 * NullPointerException carrying that ID's resource name. The lookup sequence and the constructor's
 * argument order must be kept in step when a view is added or removed.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.jalretia.team.Components.MessageCaption;
import com.jalretia.team.R;

public final class ComponentMessageBubbleBinding implements ViewBinding {
  @NonNull
  public final LinearLayout attachmentInfoContainer;

  @NonNull
  public final ImageView attachmentInfoImageView;

  @NonNull
  public final TextView attachmentInfoTextView;

  @NonNull
  public final TextView attachmentSizeExtensionTextView;

  /**
   * Barrier is a ConstraintLayout helper that positions sibling views and shows no content of its
   * own. It is held here so callers can reach it like any other view.
   */
  @NonNull
  public final Barrier barrierEndAttachment;

  @NonNull
  public final Barrier barrierEndBubble;

  @NonNull
  public final LinearLayout bottomRightInfoContainer;

  @NonNull
  public final ConstraintLayout bubbleAttachmentContainer;

  @NonNull
  public final ConstraintLayout bubbleContainer;

  @NonNull
  public final ConstraintLayout bubbleView;

  @NonNull
  public final ProgressBar fileMessageProgressBar;

  @NonNull
  public final RelativeLayout filePreviewContainer;

  @NonNull
  public final TextView fwdEditTextView;

  @NonNull
  public final ImageView linkImageImageView;

  @NonNull
  public final LinearLayout linkPreviewContainer;

  @NonNull
  public final TextView linkSubtitleTextView;

  @NonNull
  public final TextView linkTitleTextView;

  @NonNull
  public final TextView linkUrlTextView;

  @NonNull
  public final TextView messageTextTextView;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final LinearLayout previewPlaceholderContainer;

  @NonNull
  public final ImageView readStatusIconImageView;

  /**
   * MessageCaption is an app component type and must be a View subclass, since findChildViewById
   * is bounded by View.
   */
  @NonNull
  public final MessageCaption replyForwardCaption;

  /**
   * FlexboxLayout comes from the Google flexbox library and is looked up and stored the same way
   * as the platform layouts.
   */
  @NonNull
  public final FlexboxLayout textContainer;

  @NonNull
  public final LinearLayout textPhotoContainer;

  @NonNull
  public final TextView textPhotoNameTextView;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final TextView userNameTextView;

  /**
   * Takes the root followed by the twenty-nine views in the same alphabetical order that bind
   * finds them. Because all the parameters share a few types, such as TextView, ImageView and
   * LinearLayout, swapping two arguments of the same type would still compile but would wire the
   * wrong view to a field.
   */
  private ComponentMessageBubbleBinding(@NonNull View rootView,
      @NonNull LinearLayout attachmentInfoContainer, @NonNull ImageView attachmentInfoImageView,
      @NonNull TextView attachmentInfoTextView, @NonNull TextView attachmentSizeExtensionTextView,
      @NonNull Barrier barrierEndAttachment, @NonNull Barrier barrierEndBubble,
      @NonNull LinearLayout bottomRightInfoContainer,
      @NonNull ConstraintLayout bubbleAttachmentContainer,
      @NonNull ConstraintLayout bubbleContainer, @NonNull ConstraintLayout bubbleView,
      @NonNull ProgressBar fileMessageProgressBar, @NonNull RelativeLayout filePreviewContainer,
      @NonNull TextView fwdEditTextView, @NonNull ImageView linkImageImageView,
      @NonNull LinearLayout linkPreviewContainer, @NonNull TextView linkSubtitleTextView,
      @NonNull TextView linkTitleTextView, @NonNull TextView linkUrlTextView,
      @NonNull TextView messageTextTextView, @NonNull ImageView previewImage,
      @NonNull LinearLayout previewPlaceholderContainer,
      @NonNull ImageView readStatusIconImageView, @NonNull MessageCaption replyForwardCaption,
      @NonNull FlexboxLayout textContainer, @NonNull LinearLayout textPhotoContainer,
      @NonNull TextView textPhotoNameTextView, @NonNull TextView timeTextView,
      @NonNull TextView userNameTextView) {
    this.rootView = rootView;
    this.attachmentInfoContainer = attachmentInfoContainer;
    this.attachmentInfoImageView = attachmentInfoImageView;
    this.attachmentInfoTextView = attachmentInfoTextView;
    this.attachmentSizeExtensionTextView = attachmentSizeExtensionTextView;
    this.barrierEndAttachment = barrierEndAttachment;
    this.barrierEndBubble = barrierEndBubble;
    this.bottomRightInfoContainer = bottomRightInfoContainer;
    this.bubbleAttachmentContainer = bubbleAttachmentContainer;
    this.bubbleContainer = bubbleContainer;
    this.bubbleView = bubbleView;
    this.fileMessageProgressBar = fileMessageProgressBar;
    this.filePreviewContainer = filePreviewContainer;
    this.fwdEditTextView = fwdEditTextView;
    this.linkImageImageView = linkImageImageView;
    this.linkPreviewContainer = linkPreviewContainer;
    this.linkSubtitleTextView = linkSubtitleTextView;
    this.linkTitleTextView = linkTitleTextView;
    this.linkUrlTextView = linkUrlTextView;
    this.messageTextTextView = messageTextTextView;
    this.previewImage = previewImage;
    this.previewPlaceholderContainer = previewPlaceholderContainer;
    this.readStatusIconImageView = readStatusIconImageView;
    this.replyForwardCaption = replyForwardCaption;
    this.textContainer = textContainer;
    this.textPhotoContainer = textPhotoContainer;
    this.textPhotoNameTextView = textPhotoNameTextView;
    this.timeTextView = timeTextView;
    this.userNameTextView = userNameTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The root is kept only to answer getRoot. When the binding is made through inflate, it is the
   * parent that was passed in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public static ComponentMessageBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is refused before inflation, because the annotation alone is not enforced at
    // run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing a non-null parent without an attach flag adds the inflated views directly to parent
    // and returns nothing this method keeps.
    inflater.inflate(R.layout.component_message_bubble, parent);
    // Binding against parent works because the views just inflated now sit inside it.
    return bind(parent);
  }

  @NonNull
  public static ComponentMessageBubbleBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so a break out of this block always leaves the
    // failing ID in it, and later lookups never run. For example, if barrierEnd_bubble is missing,
    // the first five lookups succeed, id becomes R.id.barrierEnd_bubble, and the exception names
    // it.
    missingId: {
      id = R.id.attachment_info_container;
      LinearLayout attachmentInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentInfoContainer == null) {
        break missingId;
      }

      id = R.id.attachment_info_image_view;
      ImageView attachmentInfoImageView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentInfoImageView == null) {
        break missingId;
      }

      id = R.id.attachment_info_text_view;
      TextView attachmentInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentInfoTextView == null) {
        break missingId;
      }

      id = R.id.attachment_size_extension_text_view;
      TextView attachmentSizeExtensionTextView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentSizeExtensionTextView == null) {
        break missingId;
      }

      // The two barriers are required like any drawn view: a layout without them makes bind throw,
      // even though they show no content.
      id = R.id.barrierEnd_attachment;
      Barrier barrierEndAttachment = ViewBindings.findChildViewById(rootView, id);
      if (barrierEndAttachment == null) {
        break missingId;
      }

      id = R.id.barrierEnd_bubble;
      Barrier barrierEndBubble = ViewBindings.findChildViewById(rootView, id);
      if (barrierEndBubble == null) {
        break missingId;
      }

      id = R.id.bottom_right_info_container;
      LinearLayout bottomRightInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomRightInfoContainer == null) {
        break missingId;
      }

      // The three ConstraintLayout containers are looked up separately, and any one of them
      // missing is enough to stop the binding.
      id = R.id.bubble_attachment_container;
      ConstraintLayout bubbleAttachmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (bubbleAttachmentContainer == null) {
        break missingId;
      }

      id = R.id.bubble_container;
      ConstraintLayout bubbleContainer = ViewBindings.findChildViewById(rootView, id);
      if (bubbleContainer == null) {
        break missingId;
      }

      id = R.id.bubble_view;
      ConstraintLayout bubbleView = ViewBindings.findChildViewById(rootView, id);
      if (bubbleView == null) {
        break missingId;
      }

      // A view found under this ID but of a type other than ProgressBar fails the assignment with
      // a ClassCastException, not with the missing-view message.
      id = R.id.file_message_progress_bar;
      ProgressBar fileMessageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (fileMessageProgressBar == null) {
        break missingId;
      }

      id = R.id.file_preview_container;
      RelativeLayout filePreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (filePreviewContainer == null) {
        break missingId;
      }

      id = R.id.fwd_edit_text_view;
      TextView fwdEditTextView = ViewBindings.findChildViewById(rootView, id);
      if (fwdEditTextView == null) {
        break missingId;
      }

      // The link preview views are resolved one at a time, and each is required; none of them is
      // optional even when a message has no link.
      id = R.id.link_image_image_view;
      ImageView linkImageImageView = ViewBindings.findChildViewById(rootView, id);
      if (linkImageImageView == null) {
        break missingId;
      }

      id = R.id.link_preview_container;
      LinearLayout linkPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (linkPreviewContainer == null) {
        break missingId;
      }

      id = R.id.link_subtitle_text_view;
      TextView linkSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (linkSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.link_title_text_view;
      TextView linkTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (linkTitleTextView == null) {
        break missingId;
      }

      id = R.id.link_url_text_view;
      TextView linkUrlTextView = ViewBindings.findChildViewById(rootView, id);
      if (linkUrlTextView == null) {
        break missingId;
      }

      id = R.id.message_text_text_view;
      TextView messageTextTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextTextView == null) {
        break missingId;
      }

      // The preview image and its placeholder container are both required, so both must be present
      // in the layout.
      id = R.id.preview_image;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.preview_placeholder_container;
      LinearLayout previewPlaceholderContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewPlaceholderContainer == null) {
        break missingId;
      }

      id = R.id.read_status_icon_image_view;
      ImageView readStatusIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (readStatusIconImageView == null) {
        break missingId;
      }

      // The ID here is camelCase, unlike the snake_case IDs around it, so the resource name in any
      // error message shows it in that form.
      id = R.id.replyForwardCaption;
      MessageCaption replyForwardCaption = ViewBindings.findChildViewById(rootView, id);
      if (replyForwardCaption == null) {
        break missingId;
      }

      id = R.id.text_container;
      FlexboxLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.text_photo_container;
      LinearLayout textPhotoContainer = ViewBindings.findChildViewById(rootView, id);
      if (textPhotoContainer == null) {
        break missingId;
      }

      id = R.id.text_photo_name_text_view;
      TextView textPhotoNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (textPhotoNameTextView == null) {
        break missingId;
      }

      id = R.id.time_text_view;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      // This is the last lookup; passing it means all twenty-nine views have been found.
      id = R.id.user_name_text_view;
      TextView userNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (userNameTextView == null) {
        break missingId;
      }

      // Reaching this statement returns from bind, so the code after the labeled block runs only
      // on a failed lookup.
      return new ComponentMessageBubbleBinding(rootView, attachmentInfoContainer,
          attachmentInfoImageView, attachmentInfoTextView, attachmentSizeExtensionTextView,
          barrierEndAttachment, barrierEndBubble, bottomRightInfoContainer,
          bubbleAttachmentContainer, bubbleContainer, bubbleView, fileMessageProgressBar,
          filePreviewContainer, fwdEditTextView, linkImageImageView, linkPreviewContainer,
          linkSubtitleTextView, linkTitleTextView, linkUrlTextView, messageTextTextView,
          previewImage, previewPlaceholderContainer, readStatusIconImageView, replyForwardCaption,
          textContainer, textPhotoContainer, textPhotoNameTextView, timeTextView, userNameTextView);
    }
    // getResourceName turns the numeric ID left by the failed step into its readable resource name
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
