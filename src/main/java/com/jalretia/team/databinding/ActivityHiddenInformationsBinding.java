/*
 * Wraps the views of the activity_hidden_informations layout so callers reach them as typed fields
 * instead of repeated findViewById calls. Both inflate overloads build the view tree from the
 * layout resource and pass its root to bind. bind looks up eleven child views by id, casts the
 * root to CoordinatorLayout and hands everything to the private constructor. An instance exists
 * only after every lookup succeeded; otherwise bind throws before any object is made.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ActivityHiddenInformationsBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns it already typed as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field below is non-null once construction finishes, because bind breaks out to its
   * error path before the constructor whenever a lookup returns null.
   */
  @NonNull
  public final LinearLayout apiVersionContainer;

  @NonNull
  public final TextView apiVersionTxt;

  @NonNull
  public final LinearLayout firebaseTokenContainer;

  @NonNull
  public final LinearLayout firebaseTokenPassedContainer;

  @NonNull
  public final TextView firebaseTokenPassedTxt;

  @NonNull
  public final TextView firebaseTokenTxt;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout userIdContainer;

  @NonNull
  public final TextView userIdTxt;

  @NonNull
  public final LinearLayout zimbraTokenContainer;

  @NonNull
  public final TextView zimbraTokenTxt;

  /**
   * Only bind calls this, and only after every lookup returned a view, so no argument is null.
   */
  private ActivityHiddenInformationsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout apiVersionContainer, @NonNull TextView apiVersionTxt,
      @NonNull LinearLayout firebaseTokenContainer,
      @NonNull LinearLayout firebaseTokenPassedContainer,
      @NonNull TextView firebaseTokenPassedTxt, @NonNull TextView firebaseTokenTxt,
      @NonNull Toolbar toolbar, @NonNull LinearLayout userIdContainer,
      @NonNull TextView userIdTxt, @NonNull LinearLayout zimbraTokenContainer,
      @NonNull TextView zimbraTokenTxt) {
    this.rootView = rootView;
    this.apiVersionContainer = apiVersionContainer;
    this.apiVersionTxt = apiVersionTxt;
    this.firebaseTokenContainer = firebaseTokenContainer;
    this.firebaseTokenPassedContainer = firebaseTokenPassedContainer;
    this.firebaseTokenPassedTxt = firebaseTokenPassedTxt;
    this.firebaseTokenTxt = firebaseTokenTxt;
    this.toolbar = toolbar;
    this.userIdContainer = userIdContainer;
    this.userIdTxt = userIdTxt;
    this.zimbraTokenContainer = zimbraTokenContainer;
    this.zimbraTokenTxt = zimbraTokenTxt;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no parent to build layout
   * parameters from; use the three-argument form when the view will go into an existing ViewGroup.
   */
  @NonNull
  public static ActivityHiddenInformationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHiddenInformationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot. The parent only supplies layout parameters, and
    // attaching happens below, so bind receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_hidden_informations, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHiddenInformationsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // The label lets any failed lookup jump past the return to the error path, with id still
    // holding the id that was just tried.
    missingId: {
      id = R.id.api_version_container;
      LinearLayout apiVersionContainer = ViewBindings.findChildViewById(rootView, id);
      if (apiVersionContainer == null) {
        break missingId;
      }

      id = R.id.api_version_txt;
      TextView apiVersionTxt = ViewBindings.findChildViewById(rootView, id);
      if (apiVersionTxt == null) {
        break missingId;
      }

      id = R.id.firebase_token_container;
      LinearLayout firebaseTokenContainer = ViewBindings.findChildViewById(rootView, id);
      if (firebaseTokenContainer == null) {
        break missingId;
      }

      id = R.id.firebase_token_passed_container;
      LinearLayout firebaseTokenPassedContainer = ViewBindings.findChildViewById(rootView, id);
      if (firebaseTokenPassedContainer == null) {
        break missingId;
      }

      id = R.id.firebase_token_passed_txt;
      TextView firebaseTokenPassedTxt = ViewBindings.findChildViewById(rootView, id);
      if (firebaseTokenPassedTxt == null) {
        break missingId;
      }

      id = R.id.firebase_token_txt;
      TextView firebaseTokenTxt = ViewBindings.findChildViewById(rootView, id);
      if (firebaseTokenTxt == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_id_container;
      LinearLayout userIdContainer = ViewBindings.findChildViewById(rootView, id);
      if (userIdContainer == null) {
        break missingId;
      }

      id = R.id.user_id_txt;
      TextView userIdTxt = ViewBindings.findChildViewById(rootView, id);
      if (userIdTxt == null) {
        break missingId;
      }

      id = R.id.zimbra_token_container;
      LinearLayout zimbraTokenContainer = ViewBindings.findChildViewById(rootView, id);
      if (zimbraTokenContainer == null) {
        break missingId;
      }

      id = R.id.zimbra_token_txt;
      TextView zimbraTokenTxt = ViewBindings.findChildViewById(rootView, id);
      if (zimbraTokenTxt == null) {
        break missingId;
      }

      // The cast needs the layout root to be a CoordinatorLayout. Any other root type raises
      // ClassCastException here instead of the missing-view error.
      return new ActivityHiddenInformationsBinding((CoordinatorLayout) rootView, apiVersionContainer,
          apiVersionTxt, firebaseTokenContainer, firebaseTokenPassedContainer,
          firebaseTokenPassedTxt, firebaseTokenTxt, toolbar, userIdContainer, userIdTxt,
          zimbraTokenContainer, zimbraTokenTxt);
    }
    // getResourceName returns the package:type/entry form, so a missing toolbar would appear as
    // "...:id/toolbar" in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException even though nothing was dereferenced, so callers
    // catching a bind failure must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
