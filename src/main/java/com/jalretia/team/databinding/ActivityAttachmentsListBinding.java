/*
 * Gives typed access to the views of the activity_attachments_list layout. inflate creates the
 * layout, attaches it to a parent only after inflation, and passes the root to bind. bind finds
 * the container, the recycler, the placeholder, the order list bar and the toolbar by ID. The
 * order list bar is wrapped in its own ItemOrderListBinding, so callers reach its inner views
 * through that nested binding. A missing view stops bind with a NullPointerException naming that
 * view's ID.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ActivityAttachmentsListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout attachmentsActivityContainer;

  @NonNull
  public final RecyclerView attachmentsRecycler;

  @NonNull
  public final LinearLayout attachmentsRecyclerPlaceholder;

  /**
   * This field is a nested binding built from the view found under order_list_bar, not the raw
   * view itself.
   */
  @NonNull
  public final ItemOrderListBinding orderListBar;

  @NonNull
  public final Toolbar toolbar;

  private ActivityAttachmentsListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout attachmentsActivityContainer,
      @NonNull RecyclerView attachmentsRecycler,
      @NonNull LinearLayout attachmentsRecyclerPlaceholder,
      @NonNull ItemOrderListBinding orderListBar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.attachmentsActivityContainer = attachmentsActivityContainer;
    this.attachmentsRecycler = attachmentsRecycler;
    this.attachmentsRecyclerPlaceholder = attachmentsRecyclerPlaceholder;
    this.orderListBar = orderListBar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAttachmentsListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAttachmentsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so bind receives the layout root rather than the parent
    // that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_attachments_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAttachmentsListBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup leaves id set to the view just searched, so the lookup order decides what
    // is reported. For example, if both attachments_recycler and toolbar are absent, the message
    // names attachments_recycler.
    missingId: {
      id = R.id.attachments_activity_container;
      RelativeLayout attachmentsActivityContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsActivityContainer == null) {
        break missingId;
      }

      id = R.id.attachments_recycler;
      RecyclerView attachmentsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsRecycler == null) {
        break missingId;
      }

      id = R.id.attachments_recycler_placeholder;
      LinearLayout attachmentsRecyclerPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsRecyclerPlaceholder == null) {
        break missingId;
      }

      id = R.id.order_list_bar;
      View orderListBar = ViewBindings.findChildViewById(rootView, id);
      if (orderListBar == null) {
        break missingId;
      }
      // The found view is bound with the nested binding type; this runs only after order_list_bar
      // itself was found.
      ItemOrderListBinding binding_orderListBar = ItemOrderListBinding.bind(orderListBar);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast needs the layout root to be a CoordinatorLayout.
      return new ActivityAttachmentsListBinding((CoordinatorLayout) rootView,
          attachmentsActivityContainer, attachmentsRecycler, attachmentsRecyclerPlaceholder,
          binding_orderListBar, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the prefix plus the full resource name, so a missing toolbar yields a name
    // ending in id/toolbar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
