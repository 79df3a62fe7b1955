/*
 * Binds a section header made of a progress bar and a text label inside a LinearLayout root. Both
 * inflate overloads inflate the layout detached, add it to parent themselves only when asked, and
 * pass the new root to bind. bind finds the two children by id and reuses the root itself as
 * sectionContainer, so getRoot and sectionContainer return the same object.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ConversationsSearchSetionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressHeader;

  @NonNull
  public final LinearLayout sectionContainer;

  @NonNull
  public final TextView sectionText;

  private ConversationsSearchSetionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressHeader, @NonNull LinearLayout sectionContainer,
      @NonNull TextView sectionText) {
    this.rootView = rootView;
    this.progressHeader = progressHeader;
    this.sectionContainer = sectionContainer;
    this.sectionText = sectionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationsSearchSetionHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout parameters from a container and is left unattached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationsSearchSetionHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout's own root, which
    // bind needs because it casts that root to LinearLayout; when attachToParent is true, parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.conversations_search_setion_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationsSearchSetionHeaderBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    missingId: {
      id = R.id.progress_header;
      ProgressBar progressHeader = ViewBindings.findChildViewById(rootView, id);
      if (progressHeader == null) {
        break missingId;
      }

      // No lookup happens here: the container is the root view itself, so a root that is not a
      // LinearLayout throws ClassCastException instead of the missing-view exception.
      LinearLayout sectionContainer = (LinearLayout) rootView;

      id = R.id.section_text;
      TextView sectionText = ViewBindings.findChildViewById(rootView, id);
      if (sectionText == null) {
        break missingId;
      }

      return new ConversationsSearchSetionHeaderBinding((LinearLayout) rootView, progressHeader,
          sectionContainer, sectionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
