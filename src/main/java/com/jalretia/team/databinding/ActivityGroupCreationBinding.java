/*
 * Binds the group creation screen: a topic field, a counter area, an image, a recycler list, a
 * floating action button and a toolbar, all exposed as final fields. inflate builds the
 * activity_group_creation layout and passes it to bind, which looks up each child by id and
 * constructs the instance only if every lookup succeeds. Otherwise it throws with the name of the
 * first missing id.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalretia.team.R;

/**
 * Instances hold references only; groupCreationLayout and the private rootView point to the same
 * root CoordinatorLayout.
 */
public final class ActivityGroupCreationBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout counterContainer;

  @NonNull
  public final FloatingActionButton fabGroupCreation;

  @NonNull
  public final ImageView groupCreationImage;

  /**
   * Set to the root view by bind rather than found by id.
   */
  @NonNull
  public final CoordinatorLayout groupCreationLayout;

  @NonNull
  public final RecyclerView groupCreationRecycler;

  @NonNull
  public final RelativeLayout groupCreationTopContainer;

  @NonNull
  public final TextView groupUsersCounter;

  @NonNull
  public final EditText newGroupTopic;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; only bind calls it, after confirming that all eight looked-up views exist.
   */
  private ActivityGroupCreationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout counterContainer, @NonNull FloatingActionButton fabGroupCreation,
      @NonNull ImageView groupCreationImage, @NonNull CoordinatorLayout groupCreationLayout,
      @NonNull RecyclerView groupCreationRecycler,
      @NonNull RelativeLayout groupCreationTopContainer, @NonNull TextView groupUsersCounter,
      @NonNull EditText newGroupTopic, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.counterContainer = counterContainer;
    this.fabGroupCreation = fabGroupCreation;
    this.groupCreationImage = groupCreationImage;
    this.groupCreationLayout = groupCreationLayout;
    this.groupCreationRecycler = groupCreationRecycler;
    this.groupCreationTopContainer = groupCreationTopContainer;
    this.groupUsersCounter = groupUsersCounter;
    this.newGroupTopic = newGroupTopic;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach false and then calls addView itself; parent must be non-null when
   * attachToParent is true.
   */
  @NonNull
  public static ActivityGroupCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_group_creation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a CoordinatorLayout root; lookups run in alphabetical field order and stop at the
   * first missing view.
   */
  @NonNull
  public static ActivityGroupCreationBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block through a break skips the return and goes to the throw, carrying the
    // failing id in id.
    missingId: {
      id = R.id.counter_container;
      LinearLayout counterContainer = ViewBindings.findChildViewById(rootView, id);
      if (counterContainer == null) {
        break missingId;
      }

      id = R.id.fab_group_creation;
      FloatingActionButton fabGroupCreation = ViewBindings.findChildViewById(rootView, id);
      if (fabGroupCreation == null) {
        break missingId;
      }

      id = R.id.group_creation_image;
      ImageView groupCreationImage = ViewBindings.findChildViewById(rootView, id);
      if (groupCreationImage == null) {
        break missingId;
      }

      // The cast happens after three lookups, so a tree missing counter_container reports that id
      // before any root type check.
      CoordinatorLayout groupCreationLayout = (CoordinatorLayout) rootView;

      id = R.id.group_creation_recycler;
      RecyclerView groupCreationRecycler = ViewBindings.findChildViewById(rootView, id);
      if (groupCreationRecycler == null) {
        break missingId;
      }

      id = R.id.group_creation_top_container;
      RelativeLayout groupCreationTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (groupCreationTopContainer == null) {
        break missingId;
      }

      id = R.id.group_users_counter;
      TextView groupUsersCounter = ViewBindings.findChildViewById(rootView, id);
      if (groupUsersCounter == null) {
        break missingId;
      }

      id = R.id.new_group_topic;
      EditText newGroupTopic = ViewBindings.findChildViewById(rootView, id);
      if (newGroupTopic == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityGroupCreationBinding((CoordinatorLayout) rootView, counterContainer,
          fabGroupCreation, groupCreationImage, groupCreationLayout, groupCreationRecycler,
          groupCreationTopContainer, groupUsersCounter, newGroupTopic, toolbar);
    }
    // For example, a missing toolbar leaves id at R.id.toolbar, and the message ends with that
    // id's package-qualified resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
