/*
 * Binds the main video call screen: a main RecyclerView, a secondary RecyclerView, and a
 * LinearLayout collapser with its ImageView icon. The inflate overloads inflate the layout
 * detached, optionally add it to parent and pass the root to bind. bind resolves the four children
 * by id, collapser first and secondary recycler last, then casts the root to ConstraintLayout. A
 * missing child stops the sequence and raises a NullPointerException naming that id, so no partial
 * binding is ever returned.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class FragmentVideoCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout secondaryStreamCollapser;

  @NonNull
  public final ImageView secondaryStreamCollapserIcon;

  @NonNull
  public final RecyclerView videoCallMainRecycler;

  @NonNull
  public final RecyclerView videoCallSecondaryRecycler;

  private FragmentVideoCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout secondaryStreamCollapser,
      @NonNull ImageView secondaryStreamCollapserIcon,
      @NonNull RecyclerView videoCallMainRecycler,
      @NonNull RecyclerView videoCallSecondaryRecycler) {
    this.rootView = rootView;
    this.secondaryStreamCollapser = secondaryStreamCollapser;
    this.secondaryStreamCollapserIcon = secondaryStreamCollapserIcon;
    this.videoCallMainRecycler = videoCallMainRecycler;
    this.videoCallSecondaryRecycler = videoCallSecondaryRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoCallBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The no-parent shortcut returns an unattached root without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoCallBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view as the layout's own ConstraintLayout root;
    // attaching, when asked, is done by addView below.
    View root = inflater.inflate(R.layout.fragment_video_call, parent, false);
    // parent may be null only when attachToParent is false; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoCallBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // The collapser and its icon are checked before either RecyclerView, so a layout missing all
    // four reports secondary_stream_collapser.
    missingId: {
      id = R.id.secondary_stream_collapser;
      LinearLayout secondaryStreamCollapser = ViewBindings.findChildViewById(rootView, id);
      if (secondaryStreamCollapser == null) {
        break missingId;
      }

      id = R.id.secondary_stream_collapser_icon;
      ImageView secondaryStreamCollapserIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondaryStreamCollapserIcon == null) {
        break missingId;
      }

      id = R.id.video_call_main_recycler;
      // Both RecyclerView fields are resolved separately by their own ids, so the main and
      // secondary lists are distinct views even though they share a type.
      RecyclerView videoCallMainRecycler = ViewBindings.findChildViewById(rootView, id);
      if (videoCallMainRecycler == null) {
        break missingId;
      }

      id = R.id.video_call_secondary_recycler;
      RecyclerView videoCallSecondaryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (videoCallSecondaryRecycler == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs after every lookup, so a root of another type fails with
      // ClassCastException rather than the missing-view exception.
      return new FragmentVideoCallBinding((ConstraintLayout) rootView, secondaryStreamCollapser,
          secondaryStreamCollapserIcon, videoCallMainRecycler, videoCallSecondaryRecycler);
    }
    // id names the lookup that returned null when control arrives here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
