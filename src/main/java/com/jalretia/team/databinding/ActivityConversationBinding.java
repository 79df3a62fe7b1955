/*
 * Gives typed access to the views of the activity_conversation layout. The layout binds twenty-one
 * child views under a CoordinatorLayout root, including custom JalretiaAvatarView, BannerView and
 * MessageCaption widgets alongside standard ones. inflate creates the layout, attaches it to a
 * parent afterwards only when asked, and passes the root to bind. bind looks up each view by ID in
 * a fixed order. It either returns a binding holding all of them or throws a NullPointerException
 * naming the first ID it could not find.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.jalretia.team.Components.BannerView;
import com.jalretia.team.Components.MessageCaption;
import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class ActivityConversationBinding implements ViewBinding {
  /**
   * The layout root is exposed only through getRoot, unlike the public child fields.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The public final fields give direct, fixed references to the bound views for the life of this
   * binding; none can be reassigned.
   */
  @NonNull
  public final JalretiaAvatarView avatarAppbar;

  @NonNull
  public final RelativeLayout avatarContainer;

  @NonNull
  public final BannerView bannerView;

  @NonNull
  public final FrameLayout bodyContainer;

  @NonNull
  public final Button btnJoinChannel;

  @NonNull
  public final ImageView cancelReplyButtonImageView;

  @NonNull
  public final EditText etTextComposer;

  @NonNull
  public final FloatingActionButton goDownFab;

  @NonNull
  public final LinearLayout llTextComposer;

  @NonNull
  public final ImageView messageAttach;

  @NonNull
  public final ImageView messageSend;

  @NonNull
  public final RecyclerView messagesRecycler;

  /**
   * This is typed as a plain View, so callers get no widget-specific methods and must cast if they
   * need one.
   */
  @NonNull
  public final View newMessageBadge;

  @NonNull
  public final LinearLayout nullConversationPlaceholder;

  @NonNull
  public final MessageCaption replyCaption;

  @NonNull
  public final LinearLayout replyCaptionContainer;

  @NonNull
  public final TextView subtitleConversationAppbar;

  @NonNull
  public final RelativeLayout textComposerContainer;

  @NonNull
  public final TextView titleConversationAppbar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar toolbarProgress;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * all twenty-one views exist; every field is therefore non-null.
   */
  private ActivityConversationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull JalretiaAvatarView avatarAppbar, @NonNull RelativeLayout avatarContainer,
      @NonNull BannerView bannerView, @NonNull FrameLayout bodyContainer,
      @NonNull Button btnJoinChannel, @NonNull ImageView cancelReplyButtonImageView,
      @NonNull EditText etTextComposer, @NonNull FloatingActionButton goDownFab,
      @NonNull LinearLayout llTextComposer, @NonNull ImageView messageAttach,
      @NonNull ImageView messageSend, @NonNull RecyclerView messagesRecycler,
      @NonNull View newMessageBadge, @NonNull LinearLayout nullConversationPlaceholder,
      @NonNull MessageCaption replyCaption, @NonNull LinearLayout replyCaptionContainer,
      @NonNull TextView subtitleConversationAppbar,
      @NonNull RelativeLayout textComposerContainer, @NonNull TextView titleConversationAppbar,
      @NonNull Toolbar toolbar, @NonNull ProgressBar toolbarProgress) {
    this.rootView = rootView;
    this.avatarAppbar = avatarAppbar;
    this.avatarContainer = avatarContainer;
    this.bannerView = bannerView;
    this.bodyContainer = bodyContainer;
    this.btnJoinChannel = btnJoinChannel;
    this.cancelReplyButtonImageView = cancelReplyButtonImageView;
    this.etTextComposer = etTextComposer;
    this.goDownFab = goDownFab;
    this.llTextComposer = llTextComposer;
    this.messageAttach = messageAttach;
    this.messageSend = messageSend;
    this.messagesRecycler = messagesRecycler;
    this.newMessageBadge = newMessageBadge;
    this.nullConversationPlaceholder = nullConversationPlaceholder;
    this.replyCaption = replyCaption;
    this.replyCaptionContainer = replyCaptionContainer;
    this.subtitleConversationAppbar = subtitleConversationAppbar;
    this.textComposerContainer = textComposerContainer;
    this.titleConversationAppbar = titleConversationAppbar;
    this.toolbar = toolbar;
    this.toolbarProgress = toolbarProgress;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // It delegates with a null parent and false, which gives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled below instead of here, so the returned view is always the layout
    // root that bind needs; passing parent still lets the root get layout params of the parent's
    // type.
    View root = inflater.inflate(R.layout.activity_conversation, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind works on any already-inflated tree whose root is this layout's root, not only on a tree
   * created by inflate.
   */
  @NonNull
  public static ActivityConversationBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The labelled block lets every failed lookup jump straight to the error path with id still
    // holding the searched ID. Success returns from inside the block, so the code after it runs
    // only on failure.
    missingId: {
      // Lookups run in the written order, so when several views are absent only the earliest is
      // reported. For example, if both reply_caption and toolbar are missing, the message names
      // reply_caption.
      id = R.id.avatar_appbar;
      // The generic lookup casts to the declared type, so a view with this ID but a different
      // class throws ClassCastException instead of counting as missing.
      JalretiaAvatarView avatarAppbar = ViewBindings.findChildViewById(rootView, id);
      if (avatarAppbar == null) {
        break missingId;
      }

      id = R.id.avatar_container;
      RelativeLayout avatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (avatarContainer == null) {
        break missingId;
      }

      id = R.id.bannerView;
      BannerView bannerView = ViewBindings.findChildViewById(rootView, id);
      if (bannerView == null) {
        break missingId;
      }

      id = R.id.body_container;
      FrameLayout bodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (bodyContainer == null) {
        break missingId;
      }

      id = R.id.btnJoinChannel;
      Button btnJoinChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnJoinChannel == null) {
        break missingId;
      }

      id = R.id.cancelReplyButtonImageView;
      ImageView cancelReplyButtonImageView = ViewBindings.findChildViewById(rootView, id);
      if (cancelReplyButtonImageView == null) {
        break missingId;
      }

      id = R.id.et_text_composer;
      EditText etTextComposer = ViewBindings.findChildViewById(rootView, id);
      if (etTextComposer == null) {
        break missingId;
      }

      id = R.id.goDownFab;
      FloatingActionButton goDownFab = ViewBindings.findChildViewById(rootView, id);
      if (goDownFab == null) {
        break missingId;
      }

      id = R.id.ll_textComposer;
      LinearLayout llTextComposer = ViewBindings.findChildViewById(rootView, id);
      if (llTextComposer == null) {
        break missingId;
      }

      id = R.id.messageAttach;
      ImageView messageAttach = ViewBindings.findChildViewById(rootView, id);
      if (messageAttach == null) {
        break missingId;
      }

      id = R.id.messageSend;
      ImageView messageSend = ViewBindings.findChildViewById(rootView, id);
      if (messageSend == null) {
        break missingId;
      }

      id = R.id.messages_recycler;
      RecyclerView messagesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (messagesRecycler == null) {
        break missingId;
      }

      // Because this is declared as View, any widget that carries this ID is accepted.
      id = R.id.new_message_badge;
      View newMessageBadge = ViewBindings.findChildViewById(rootView, id);
      if (newMessageBadge == null) {
        break missingId;
      }

      id = R.id.null_conversation_placeholder;
      LinearLayout nullConversationPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (nullConversationPlaceholder == null) {
        break missingId;
      }

      id = R.id.reply_caption;
      MessageCaption replyCaption = ViewBindings.findChildViewById(rootView, id);
      if (replyCaption == null) {
        break missingId;
      }

      id = R.id.reply_caption_container;
      LinearLayout replyCaptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (replyCaptionContainer == null) {
        break missingId;
      }

      id = R.id.subtitle_conversation_appbar;
      TextView subtitleConversationAppbar = ViewBindings.findChildViewById(rootView, id);
      if (subtitleConversationAppbar == null) {
        break missingId;
      }

      id = R.id.text_composer_container;
      RelativeLayout textComposerContainer = ViewBindings.findChildViewById(rootView, id);
      if (textComposerContainer == null) {
        break missingId;
      }

      id = R.id.title_conversation_appbar;
      TextView titleConversationAppbar = ViewBindings.findChildViewById(rootView, id);
      if (titleConversationAppbar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all twenty-one views were
      // found.
      id = R.id.toolbarProgress;
      ProgressBar toolbarProgress = ViewBindings.findChildViewById(rootView, id);
      if (toolbarProgress == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout, so a layout with another root class throws
      // ClassCastException here even after every child was found.
      return new ActivityConversationBinding((CoordinatorLayout) rootView, avatarAppbar,
          avatarContainer, bannerView, bodyContainer, btnJoinChannel, cancelReplyButtonImageView,
          etTextComposer, goDownFab, llTextComposer, messageAttach, messageSend, messagesRecycler,
          newMessageBadge, nullConversationPlaceholder, replyCaption, replyCaptionContainer,
          subtitleConversationAppbar, textComposerContainer, titleConversationAppbar, toolbar,
          toolbarProgress);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // shows the ID as written in the layout rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown instead of returning null, so callers never receive a partial
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
