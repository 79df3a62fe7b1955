/*
 * Binds the activity_waiting_room layout to typed fields: a camera preview, microphone and camera
 * switches, join and hang-up buttons, and user details. Callers inflate the layout or pass an
 * existing root, and both routes run bind. bind finds fourteen children by id before the private
 * constructor stores them, together with the root, in final fields. The first absent child aborts
 * with a NullPointerException naming its id, so a binding is built only when the whole set is
 * present.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaAvatarView;

public final class ActivityWaitingRoomBinding implements ViewBinding {
/**
 * getRoot returns this view, and containerView holds the same object.
 */
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final LinearLayout backButton;

@NonNull
public final SwitchCompat cameraSwitch;

/**
 * This is not a separate child: bind fills it with the root cast to ConstraintLayout.
 */
@NonNull
public final ConstraintLayout containerView;

@NonNull
public final LinearLayout enteringContainer;

@NonNull
public final Button hangUpButton;

@NonNull
public final Button joinButton;

/**
 * Unlike containerView, this view is obtained through an id lookup below the root.
 */
@NonNull
public final ConstraintLayout layoutContainerView;

@NonNull
public final CardView localStreamCardView;

@NonNull
public final SwitchCompat microphoneSwitch;

@NonNull
public final PreviewView previewView;

@NonNull
public final LinearLayout settingsContainer;

@NonNull
public final TextView subtitleTextView;

@NonNull
public final TextView titleTextView;

@NonNull
public final JalretiaAvatarView userAvatarView;

@NonNull
public final TextView userTextView;

private ActivityWaitingRoomBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout backButton,
    @NonNull SwitchCompat cameraSwitch, @NonNull ConstraintLayout containerView,
    @NonNull LinearLayout enteringContainer, @NonNull Button hangUpButton, @NonNull Button joinButton,
    @NonNull ConstraintLayout layoutContainerView, @NonNull CardView localStreamCardView,
    @NonNull SwitchCompat microphoneSwitch, @NonNull PreviewView previewView,
    @NonNull LinearLayout settingsContainer, @NonNull TextView subtitleTextView, @NonNull TextView titleTextView,
    @NonNull JalretiaAvatarView userAvatarView, @NonNull TextView userTextView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.cameraSwitch = cameraSwitch;
    this.containerView = containerView;
    this.enteringContainer = enteringContainer;
    this.hangUpButton = hangUpButton;
    this.joinButton = joinButton;
    this.layoutContainerView = layoutContainerView;
    this.localStreamCardView = localStreamCardView;
    this.microphoneSwitch = microphoneSwitch;
    this.previewView = previewView;
    this.settingsContainer = settingsContainer;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
    this.userAvatarView = userAvatarView;
    this.userTextView = userTextView;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
    return rootView;
}

@NonNull
public static ActivityWaitingRoomBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so no parent layout params are available for
    // the root.
    return inflate(inflater, null, false);
}

@NonNull
public static ActivityWaitingRoomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
    boolean attachToParent) {
    // The parent is passed only for layout params. Passing false keeps the inflater returning the
    // inflated root, which bind needs, instead of the parent.
    View root = inflater.inflate(R.layout.activity_waiting_room, parent, false);
    if (attachToParent) {
        // parent must be non-null when attachToParent is true. The view is attached before bind,
        // so it remains added even if bind throws.
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static ActivityWaitingRoomBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block to the shared error path. The block ends in a
    // return, so normal flow never reaches that path.
    missingId: {
        // id is set before each lookup, so the first missing view in this order is the one
        // reported. For example, if both joinButton and previewView are missing, id holds
        // joinButton's id when the block is left, and only joinButton is named.
        id = R.id.back_button;
        LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) {
            break missingId;
        }

        id = R.id.cameraSwitch;
        SwitchCompat cameraSwitch = ViewBindings.findChildViewById(rootView, id);
        if (cameraSwitch == null) {
            break missingId;
        }

        // This sits between two lookups but leaves id unchanged. A root that is not a
        // ConstraintLayout throws ClassCastException here, before any later missing view could be
        // reported.
        ConstraintLayout containerView = (ConstraintLayout) rootView;

        id = R.id.entering_container;
        LinearLayout enteringContainer = ViewBindings.findChildViewById(rootView, id);
        if (enteringContainer == null) {
            break missingId;
        }

        id = R.id.hangUpButton;
        Button hangUpButton = ViewBindings.findChildViewById(rootView, id);
        if (hangUpButton == null) {
            break missingId;
        }

        id = R.id.joinButton;
        Button joinButton = ViewBindings.findChildViewById(rootView, id);
        if (joinButton == null) {
            break missingId;
        }

        id = R.id.layoutContainerView;
        ConstraintLayout layoutContainerView = ViewBindings.findChildViewById(rootView, id);
        if (layoutContainerView == null) {
            break missingId;
        }

        id = R.id.local_stream_cardView;
        CardView localStreamCardView = ViewBindings.findChildViewById(rootView, id);
        if (localStreamCardView == null) {
            break missingId;
        }

        id = R.id.microphoneSwitch;
        SwitchCompat microphoneSwitch = ViewBindings.findChildViewById(rootView, id);
        if (microphoneSwitch == null) {
            break missingId;
        }

        id = R.id.previewView;
        PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
        if (previewView == null) {
            break missingId;
        }

        id = R.id.settingsContainer;
        LinearLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
        if (settingsContainer == null) {
            break missingId;
        }

        id = R.id.subtitleTextView;
        TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
        if (subtitleTextView == null) {
            break missingId;
        }

        id = R.id.titleTextView;
        TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
        if (titleTextView == null) {
            break missingId;
        }

        id = R.id.userAvatarView;
        JalretiaAvatarView userAvatarView = ViewBindings.findChildViewById(rootView, id);
        if (userAvatarView == null) {
            break missingId;
        }

        id = R.id.userTextView;
        TextView userTextView = ViewBindings.findChildViewById(rootView, id);
        if (userTextView == null) {
            break missingId;
        }

        // The root is passed twice, as rootView and as containerView, so both fields refer to the
        // same view.
        return new ActivityWaitingRoomBinding((ConstraintLayout) rootView, backButton, cameraSwitch, containerView,
            enteringContainer, hangUpButton, joinButton, layoutContainerView, localStreamCardView, microphoneSwitch,
            previewView, settingsContainer, subtitleTextView, titleTextView, userAvatarView, userTextView);
    }
    // Reached only via a break. getResourceName turns the last attempted id into its full name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
