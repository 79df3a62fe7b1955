/*
 * Binds the meeting entry screen and exposes its views as final fields: email and link input
 * fields with their containers, enter, hang-up and back buttons, a progress bar, an icon and text
 * views. inflate builds the activity_entering_meeting layout and passes the tree to bind. bind
 * finds each required child by id in sequence and either constructs the instance or throws with
 * the name of the first id it could not find.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalretia.team.R;

/**
 * Holds only references, all set once in the constructor; the root ConstraintLayout is stored both
 * privately as rootView and publicly as containerView.
 */
public final class ActivityEnteringMeetingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final ConstraintLayout containerView;

  @NonNull
  public final TextInputLayout emailContainer;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final Button enterButton;

  @NonNull
  public final LinearLayout enteringContainer;

  @NonNull
  public final Button hangUpButton;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final CardView layoutContainerView;

  @NonNull
  public final TextInputLayout linkContainer;

  @NonNull
  public final TextInputEditText linkEditText;

  @NonNull
  public final TextView linkTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so every instance comes from bind after all fifteen views have been found; arguments
   * are stored as given.
   */
  private ActivityEnteringMeetingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout backButton, @NonNull ConstraintLayout containerView,
      @NonNull TextInputLayout emailContainer, @NonNull TextInputEditText emailEditText,
      @NonNull Button enterButton, @NonNull LinearLayout enteringContainer,
      @NonNull Button hangUpButton, @NonNull ImageView iconImageView,
      @NonNull CardView layoutContainerView, @NonNull TextInputLayout linkContainer,
      @NonNull TextInputEditText linkEditText, @NonNull TextView linkTextView,
      @NonNull ProgressBar progressBar, @NonNull TextView subtitleTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.containerView = containerView;
    this.emailContainer = emailContainer;
    this.emailEditText = emailEditText;
    this.enterButton = enterButton;
    this.enteringContainer = enteringContainer;
    this.hangUpButton = hangUpButton;
    this.iconImageView = iconImageView;
    this.layoutContainerView = layoutContainerView;
    this.linkContainer = linkContainer;
    this.linkEditText = linkEditText;
    this.linkTextView = linkTextView;
    this.progressBar = progressBar;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
  }

  /**
   * Returns the root ConstraintLayout that bind received and cast, for the caller to set as
   * content or attach.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and no container layout parameters apply to
   * the root.
   */
  @NonNull
  public static ActivityEnteringMeetingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only for layout parameters, with attach false, then adds the
   * root itself when asked.
   */
  @NonNull
  public static ActivityEnteringMeetingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_entering_meeting, parent, false);
    // parent must be non-null when attachToParent is true; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a tree with a ConstraintLayout root. Because the back_button lookup comes before the
   * cast below, a tree that has both the wrong root type and no back button reports the missing
   * view instead of a ClassCastException.
   */
  @NonNull
  public static ActivityEnteringMeetingBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it still identifies the view that was not
    // found.
    int id;
    // Any null lookup breaks out to the throw below; the return inside is reached only when every
    // lookup succeeds.
    missingId: {
      // This id, like the one for email_editText, comes from com.jalretia.zextrasauth.R rather than
      // this package's R. The layout must use those same ids, and renaming them in that resource
      // class breaks this lookup.
      id = com.jalretia.zextrasauth.R.id.back_button;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The root itself is the container view, so no lookup is needed and no missing-id error can
      // come from this step.
      ConstraintLayout containerView = (ConstraintLayout) rootView;

      id = R.id.email_container;
      TextInputLayout emailContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailContainer == null) {
        break missingId;
      }

      id = com.jalretia.zextrasauth.R.id.email_editText;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.enter_button;
      Button enterButton = ViewBindings.findChildViewById(rootView, id);
      if (enterButton == null) {
        break missingId;
      }

      id = R.id.entering_container;
      LinearLayout enteringContainer = ViewBindings.findChildViewById(rootView, id);
      if (enteringContainer == null) {
        break missingId;
      }

      id = R.id.hang_up_button;
      Button hangUpButton = ViewBindings.findChildViewById(rootView, id);
      if (hangUpButton == null) {
        break missingId;
      }

      id = R.id.icon_imageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.layout_container_view;
      CardView layoutContainerView = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainerView == null) {
        break missingId;
      }

      id = R.id.link_container;
      TextInputLayout linkContainer = ViewBindings.findChildViewById(rootView, id);
      if (linkContainer == null) {
        break missingId;
      }

      id = R.id.link_editText;
      TextInputEditText linkEditText = ViewBindings.findChildViewById(rootView, id);
      if (linkEditText == null) {
        break missingId;
      }

      id = R.id.link_textView;
      TextView linkTextView = ViewBindings.findChildViewById(rootView, id);
      if (linkTextView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.subtitle_textView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.title_textView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ActivityEnteringMeetingBinding((ConstraintLayout) rootView, backButton,
          containerView, emailContainer, emailEditText, enterButton, enteringContainer,
          hangUpButton, iconImageView, layoutContainerView, linkContainer, linkEditText, linkTextView,
          progressBar, subtitleTextView, titleTextView);
    }
    // Resolves the failing id to its resource name; because ids from both resource classes share
    // one resource table, this also works for the back_button and email_editText ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
