/*
 * Gives typed access to the views of the activity_about layout. inflate builds the layout and bind
 * looks up the PDFView and the Toolbar under the CoordinatorLayout root, failing with a
 * NullPointerException that names the first absent ID.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;
import com.jalretia.team.R;

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityAboutBinding(@NonNull CoordinatorLayout rootView, @NonNull PDFView pdfView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.pdfView = pdfView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root stays detached and its layout attributes have no
    // container to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false even when attachToParent is true makes inflate return the layout root, which
    // bind expects, rather than the parent; passing parent still gives the root layout params of
    // the parent's type.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      // This is reached only when attachToParent is true, and it needs a non-null parent there.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CoordinatorLayout, so any other root class fails
      // here with ClassCastException.
      return new ActivityAboutBinding((CoordinatorLayout) rootView, pdfView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
