/*
 * Binds the personal profile layout, which holds many DescriptionValueItem rows plus an avatar,
 * its container, an upload button and a toolbar. bind looks up each id in a fixed order and stops
 * at the first one that is absent, throwing with its name. Otherwise it passes everything to the
 * private constructor, so every public field is set. The root is exposed twice, through getRoot
 * and userPersonalActivityContainer, because bind takes that container from its argument rather
 * than searching for it.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalretia.team.Components.DescriptionValueItem;
import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

/**
 * A view binding class for the activity_user_personal layout,
 * providing direct access to its views.
 */
public final class ActivityUserPersonalBinding implements ViewBinding {
    /**
     * The view given to bind; it is the same instance as userPersonalActivityContainer.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final DescriptionValueItem canBeInvitedIntoSpaceDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem canCreateConversationDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem canCreateGroupDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem canDeleteMessageTimeLimitDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem canEditMessageTimeLimitDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem canForwardMessageDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem canReplyMessageDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem canSendFilesDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem canVideoCallDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem emailDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem hasMeetingRoomsDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem hideMessageReadsDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem hideUserPresenceDescriptionValueItem;

    @NonNull
    public final DescriptionValueItem nameDescriptionValueItem;

    @NonNull
    public final JalretiaAvatarView personalAvatar;

    @NonNull
    public final RelativeLayout profilePictureContainer;

    @NonNull
    public final DescriptionValueItem statusDescriptionValueItem;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final FloatingActionButton uploadMyPictureFab;

    /**
     * Not looked up: bind casts the root view itself into this field, so it always equals rootView
     * and getRoot().
     */
    @NonNull
    public final CoordinatorLayout userPersonalActivityContainer;

    @NonNull
    public final DescriptionValueItem versionNumberDescriptionValueItem;

    /**
     * Takes the root plus twenty-one views. The argument order must match the call in bind:
     * sixteen parameters share the DescriptionValueItem type, so a swap would still compile but
     * wire rows to the wrong fields.
     */
    private ActivityUserPersonalBinding(@NonNull CoordinatorLayout rootView,
            @NonNull DescriptionValueItem canBeInvitedIntoSpaceDescriptionValueItem,
            @NonNull DescriptionValueItem canCreateConversationDescriptionValueItem,
            @NonNull DescriptionValueItem canCreateGroupDescriptionValueItem,
            @NonNull DescriptionValueItem canDeleteMessageTimeLimitDescriptionValueItem,
            @NonNull DescriptionValueItem canEditMessageTimeLimitDescriptionValueItem,
            @NonNull DescriptionValueItem canForwardMessageDescriptionValueItem,
            @NonNull DescriptionValueItem canReplyMessageDescriptionValueItem,
            @NonNull DescriptionValueItem canSendFilesDescriptionValueItem,
            @NonNull DescriptionValueItem canVideoCallDescriptionValueItem,
            @NonNull DescriptionValueItem emailDescriptionValueItem,
            @NonNull DescriptionValueItem hasMeetingRoomsDescriptionValueItem,
            @NonNull DescriptionValueItem hideMessageReadsDescriptionValueItem,
            @NonNull DescriptionValueItem hideUserPresenceDescriptionValueItem,
            @NonNull DescriptionValueItem nameDescriptionValueItem,
            @NonNull JalretiaAvatarView personalAvatar,
            @NonNull RelativeLayout profilePictureContainer,
            @NonNull DescriptionValueItem statusDescriptionValueItem, @NonNull Toolbar toolbar,
            @NonNull FloatingActionButton uploadMyPictureFab,
            @NonNull CoordinatorLayout userPersonalActivityContainer,
            @NonNull DescriptionValueItem versionNumberDescriptionValueItem) {
        // rootView and userPersonalActivityContainer receive the same object from bind.
        this.rootView = rootView;
        this.canBeInvitedIntoSpaceDescriptionValueItem = canBeInvitedIntoSpaceDescriptionValueItem;
        this.canCreateConversationDescriptionValueItem = canCreateConversationDescriptionValueItem;
        this.canCreateGroupDescriptionValueItem = canCreateGroupDescriptionValueItem;
        this.canDeleteMessageTimeLimitDescriptionValueItem = canDeleteMessageTimeLimitDescriptionValueItem;
        this.canEditMessageTimeLimitDescriptionValueItem = canEditMessageTimeLimitDescriptionValueItem;
        this.canForwardMessageDescriptionValueItem = canForwardMessageDescriptionValueItem;
        this.canReplyMessageDescriptionValueItem = canReplyMessageDescriptionValueItem;
        this.canSendFilesDescriptionValueItem = canSendFilesDescriptionValueItem;
        this.canVideoCallDescriptionValueItem = canVideoCallDescriptionValueItem;
        this.emailDescriptionValueItem = emailDescriptionValueItem;
        this.hasMeetingRoomsDescriptionValueItem = hasMeetingRoomsDescriptionValueItem;
        this.hideMessageReadsDescriptionValueItem = hideMessageReadsDescriptionValueItem;
        this.hideUserPresenceDescriptionValueItem = hideUserPresenceDescriptionValueItem;
        this.nameDescriptionValueItem = nameDescriptionValueItem;
        this.personalAvatar = personalAvatar;
        this.profilePictureContainer = profilePictureContainer;
        this.statusDescriptionValueItem = statusDescriptionValueItem;
        this.toolbar = toolbar;
        this.uploadMyPictureFab = uploadMyPictureFab;
        this.userPersonalActivityContainer = userPersonalActivityContainer;
        this.versionNumberDescriptionValueItem = versionNumberDescriptionValueItem;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        // Returns the root as a CoordinatorLayout, the narrowed form of the ViewBinding return
        // type.
        return rootView;
    }

    @NonNull
    public static ActivityUserPersonalBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment; the root gets no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUserPersonalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated detached; parent only supplies layout params here.
        View root = inflater.inflate(R.layout.activity_user_personal, parent, false);
        if (attachToParent) {
            // Attaching is done by hand, so a true attachToParent with a null parent fails on this
            // call.
            parent.addView(root);
        }
        // bind does every lookup on the fresh root and throws if one is absent.
        return bind(root);
    }

    @NonNull
    public static ActivityUserPersonalBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            // findChildViewById returns a View that the assignment casts. If the layout gives this
            // id to a different view class, the result is a ClassCastException rather than the
            // missing-view error. The same holds for every lookup below.
            id = R.id.can_be_invited_into_space_description_value_item;
            // Searches only under rootView, so a view with this id elsewhere in the window is not
            // found.
            DescriptionValueItem canBeInvitedIntoSpaceDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (canBeInvitedIntoSpaceDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.can_create_conversation_description_value_item;
            DescriptionValueItem canCreateConversationDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (canCreateConversationDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.can_create_group_description_value_item;
            DescriptionValueItem canCreateGroupDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (canCreateGroupDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.can_delete_message_time_limit_description_value_item;
            DescriptionValueItem canDeleteMessageTimeLimitDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (canDeleteMessageTimeLimitDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.can_edit_message_time_limit_description_value_item;
            DescriptionValueItem canEditMessageTimeLimitDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (canEditMessageTimeLimitDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.can_forward_message_description_value_item;
            DescriptionValueItem canForwardMessageDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (canForwardMessageDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.can_reply_message_description_value_item;
            DescriptionValueItem canReplyMessageDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (canReplyMessageDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.can_send_files_description_value_item;
            DescriptionValueItem canSendFilesDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (canSendFilesDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.can_video_call_description_value_item;
            DescriptionValueItem canVideoCallDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (canVideoCallDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.email_description_value_item;
            DescriptionValueItem emailDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (emailDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.has_meeting_rooms_description_value_item;
            DescriptionValueItem hasMeetingRoomsDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (hasMeetingRoomsDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.hide_message_reads_description_value_item;
            DescriptionValueItem hideMessageReadsDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (hideMessageReadsDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.hide_user_presence_description_value_item;
            DescriptionValueItem hideUserPresenceDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (hideUserPresenceDescriptionValueItem == null) {
                break missingId;
            }

            id = R.id.nameDescriptionValueItem;
            DescriptionValueItem nameDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (nameDescriptionValueItem == null) {
                break missingId;
            }

            // A null avatar ends the search here; the views after it are never looked up.
            id = R.id.personal_avatar;
            JalretiaAvatarView personalAvatar = ViewBindings.findChildViewById(rootView, id);
            if (personalAvatar == null) {
                break missingId;
            }

            // The avatar and its container are separate lookups; bind does not check that one sits
            // inside the other.
            id = R.id.profile_picture_container;
            RelativeLayout profilePictureContainer = ViewBindings.findChildViewById(rootView, id);
            if (profilePictureContainer == null) {
                break missingId;
            }

            id = R.id.status_description_value_item;
            DescriptionValueItem statusDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (statusDescriptionValueItem == null) {
                break missingId;
            }

            // R.id.toolbar is shared with the other bindings in this package, but this lookup only
            // searches this root's subtree.
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.upload_my_picture_fab;
            FloatingActionButton uploadMyPictureFab = ViewBindings.findChildViewById(rootView, id);
            if (uploadMyPictureFab == null) {
                break missingId;
            }

            // No lookup and no null check, because the root itself is this container. id keeps
            // R.id.upload_my_picture_fab until the next assignment, which is fine since no break
            // can happen in between. A non-coordinator root fails here with a ClassCastException.
            CoordinatorLayout userPersonalActivityContainer = (CoordinatorLayout) rootView;

            // The last lookup; it runs after the container cast, so a wrong root type is reported
            // before this id is ever checked.
            id = R.id.version_number_description_value_item;
            DescriptionValueItem versionNumberDescriptionValueItem = ViewBindings.findChildViewById(rootView, id);
            if (versionNumberDescriptionValueItem == null) {
                break missingId;
            }

            // rootView is cast again here; it is the same object as userPersonalActivityContainer,
            // so the two fields always agree.
            return new ActivityUserPersonalBinding((CoordinatorLayout) rootView,
                    canBeInvitedIntoSpaceDescriptionValueItem, canCreateConversationDescriptionValueItem,
                    canCreateGroupDescriptionValueItem, canDeleteMessageTimeLimitDescriptionValueItem,
                    canEditMessageTimeLimitDescriptionValueItem, canForwardMessageDescriptionValueItem,
                    canReplyMessageDescriptionValueItem, canSendFilesDescriptionValueItem,
                    canVideoCallDescriptionValueItem, emailDescriptionValueItem,
                    hasMeetingRoomsDescriptionValueItem, hideMessageReadsDescriptionValueItem,
                    hideUserPresenceDescriptionValueItem, nameDescriptionValueItem, personalAvatar,
                    profilePictureContainer, statusDescriptionValueItem, toolbar, uploadMyPictureFab,
                    userPersonalActivityContainer, versionNumberDescriptionValueItem);
        }
        // Example: if every row through hide_user_presence exists but nameDescriptionValueItem
        // does not, id holds R.id.nameDescriptionValueItem and the message ends with its full
        // package:id/nameDescriptionValueItem name.
        String missingId = rootView.getResources().getResourceName(id);
        // The type is NullPointerException even though nothing was dereferenced; callers that
        // catch by type must expect this one.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
