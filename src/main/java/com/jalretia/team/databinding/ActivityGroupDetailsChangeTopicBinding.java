/*
 * Binds the screen for changing a group's topic by exposing a hint text, the topic EditText with
 * its TextInputLayout, a toolbar and the content ConstraintLayout as final fields. inflate builds
 * the activity_group_details_change_topic layout and hands it to bind, which finds each view by id
 * in turn. bind throws with the resource name of the first missing id, or builds the instance once
 * all five are found.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.jalretia.team.R;

public final class ActivityGroupDetailsChangeTopicBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView changeTopicPHint;

  @NonNull
  public final EditText etGroupTopic;

  @NonNull
  public final TextInputLayout etLayoutTopic;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout topicChangeActivityContent;

  /**
   * Private, so instances come only from bind; it stores the five found views and the cast root.
   */
  private ActivityGroupDetailsChangeTopicBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView changeTopicPHint, @NonNull EditText etGroupTopic,
      @NonNull TextInputLayout etLayoutTopic, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout topicChangeActivityContent) {
    this.rootView = rootView;
    this.changeTopicPHint = changeTopicPHint;
    this.etGroupTopic = etGroupTopic;
    this.etLayoutTopic = etLayoutTopic;
    this.toolbar = toolbar;
    this.topicChangeActivityContent = topicChangeActivityContent;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupDetailsChangeTopicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach false so that this method controls adding the root; parent must be
   * non-null when attachToParent is true.
   */
  @NonNull
  public static ActivityGroupDetailsChangeTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_group_details_change_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the other bindings here, none of this layout's fields stores the root apart from
   * rootView, so the root cast happens only at construction. A tree whose root is not a
   * CoordinatorLayout fails with ClassCastException, but only after all five lookups succeed.
   */
  @NonNull
  public static ActivityGroupDetailsChangeTopicBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out to the throw; id still holds the failing lookup's value.
    missingId: {
      id = R.id.change_topic_p_hint;
      TextView changeTopicPHint = ViewBindings.findChildViewById(rootView, id);
      if (changeTopicPHint == null) {
        break missingId;
      }

      id = R.id.et_group_topic;
      EditText etGroupTopic = ViewBindings.findChildViewById(rootView, id);
      if (etGroupTopic == null) {
        break missingId;
      }

      id = R.id.et_layout_topic;
      TextInputLayout etLayoutTopic = ViewBindings.findChildViewById(rootView, id);
      if (etLayoutTopic == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topic_change_activity_content;
      ConstraintLayout topicChangeActivityContent = ViewBindings.findChildViewById(rootView, id);
      if (topicChangeActivityContent == null) {
        break missingId;
      }

      return new ActivityGroupDetailsChangeTopicBinding((CoordinatorLayout) rootView, changeTopicPHint,
          etGroupTopic, etLayoutTopic, toolbar, topicChangeActivityContent);
    }
    // Converts the failing id to its resource name so the message names the view, such as the
    // et_group_topic id, instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
