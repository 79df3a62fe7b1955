/*
 * Holds the views of the item_space_list layout. The root is a CoordinatorLayout containing an
 * arrow image, a badge container with a counter badge, a nested RecyclerView, a sub-channel
 * layout, and a text container with title and subtitle. The inflate overloads build the tree and
 * hand its root to bind. bind looks up eight children and casts the root into the item-container
 * field along the way. It throws a NullPointerException naming the first id it cannot find, and
 * the instance keeps no state besides the final view fields.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.CounterBadge;
import com.jalretia.team.R;

public final class ItemSpaceListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView arrowImg;

  @NonNull
  public final LinearLayout badgeContainer;

  /**
   * The nested RecyclerView is only referenced here. Its adapter and layout manager are set
   * elsewhere, if at all.
   */
  @NonNull
  public final RecyclerView channelListRecycler;

  /**
   * The same object as rootView. It is filled in by a cast in bind, not by a lookup.
   */
  @NonNull
  public final CoordinatorLayout conversationListItemContainer;

  @NonNull
  public final RelativeLayout subChannel;

  @NonNull
  public final LinearLayout textContainer;

  @NonNull
  public final TextView tvConvListItemSubtitle;

  @NonNull
  public final TextView tvConvListItemTitle;

  @NonNull
  public final CounterBadge unreadSpaceBadge;

  /**
   * Private. bind passes every view only after confirming it is non-null.
   */
  private ItemSpaceListBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView arrowImg,
      @NonNull LinearLayout badgeContainer, @NonNull RecyclerView channelListRecycler,
      @NonNull CoordinatorLayout conversationListItemContainer,
      @NonNull RelativeLayout subChannel, @NonNull LinearLayout textContainer,
      @NonNull TextView tvConvListItemSubtitle, @NonNull TextView tvConvListItemTitle,
      @NonNull CounterBadge unreadSpaceBadge) {
    this.rootView = rootView;
    this.arrowImg = arrowImg;
    this.badgeContainer = badgeContainer;
    this.channelListRecycler = channelListRecycler;
    this.conversationListItemContainer = conversationListItemContainer;
    this.subChannel = subChannel;
    this.textContainer = textContainer;
    this.tvConvListItemSubtitle = tvConvListItemSubtitle;
    this.tvConvListItemTitle = tvConvListItemTitle;
    this.unreadSpaceBadge = unreadSpaceBadge;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with no parent and false.
   */
  @NonNull
  public static ItemSpaceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps bind working on the item root. The parent is used
    // only for layout params, and is added to afterwards only on request.
    View root = inflater.inflate(R.layout.item_space_list, parent, false);
    // A true flag with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpaceListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      // The order is fixed. A missing arrow_img is reported even if every other view is also
      // missing.
      id = R.id.arrow_img;
      ImageView arrowImg = ViewBindings.findChildViewById(rootView, id);
      if (arrowImg == null) {
        break missingId;
      }

      id = R.id.badge_container;
      LinearLayout badgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainer == null) {
        break missingId;
      }

      id = R.id.channelList_recycler;
      RecyclerView channelListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (channelListRecycler == null) {
        break missingId;
      }

      // The cast comes after three lookups. A missing arrow_img, badge_container or
      // channelList_recycler is therefore reported before a wrong root type, while the later ids
      // are checked only if the root is a CoordinatorLayout.
      CoordinatorLayout conversationListItemContainer = (CoordinatorLayout) rootView;

      id = R.id.sub_channel;
      RelativeLayout subChannel = ViewBindings.findChildViewById(rootView, id);
      if (subChannel == null) {
        break missingId;
      }

      // Searched from rootView, so the text views below are found whether or not they sit inside
      // textContainer.
      id = R.id.text_container;
      LinearLayout textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.tv_conv_list_item_subtitle;
      TextView tvConvListItemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConvListItemSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_conv_list_item_title;
      TextView tvConvListItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConvListItemTitle == null) {
        break missingId;
      }

      id = R.id.unread_space_badge;
      // Declared as CounterBadge, so a view of another class under this id fails the assignment
      // with ClassCastException rather than taking the missing-id path.
      CounterBadge unreadSpaceBadge = ViewBindings.findChildViewById(rootView, id);
      if (unreadSpaceBadge == null) {
        break missingId;
      }

      // The root is cast again for the root field, so rootView and conversationListItemContainer
      // are the same object.
      return new ItemSpaceListBinding((CoordinatorLayout) rootView, arrowImg, badgeContainer,
          channelListRecycler, conversationListItemContainer, subChannel, textContainer,
          tvConvListItemSubtitle, tvConvListItemTitle, unreadSpaceBadge);
    }
    // For example, if every lookup but unread_space_badge succeeds, id ends as
    // R.id.unread_space_badge and its name is the one in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
