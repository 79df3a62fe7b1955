/*
 * Binds the activity_video_call_fragment_host layout, a ConstraintLayout root holding one
 * FragmentContainerView, to typed fields. Both inflate overloads end in bind, which requires the
 * fragment_video_call_host child and otherwise throws a NullPointerException naming that id.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

public final class ActivityVideoCallFragmentHostBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

@NonNull
public final FragmentContainerView fragmentVideoCallHost;

/**
 * This is the same object as rootView: the root itself serves as this container.
 */
@NonNull
public final ConstraintLayout videoCallHostContainer;

private ActivityVideoCallFragmentHostBinding(@NonNull ConstraintLayout rootView,
    @NonNull FragmentContainerView fragmentVideoCallHost,
    @NonNull ConstraintLayout videoCallHostContainer) {
    this.rootView = rootView;
    this.fragmentVideoCallHost = fragmentVideoCallHost;
    this.videoCallHostContainer = videoCallHostContainer;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
    return rootView;
}

@NonNull
public static ActivityVideoCallFragmentHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static ActivityVideoCallFragmentHostBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done by hand below, so the inflater
    // returns the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.activity_video_call_fragment_host, parent, false);
    if (attachToParent) {
        // Requires a non-null parent whenever attachToParent is true.
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static ActivityVideoCallFragmentHostBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
        id = R.id.fragment_video_call_host;
        FragmentContainerView fragmentVideoCallHost = ViewBindings.findChildViewById(rootView, id);
        if (fragmentVideoCallHost == null) {
            break missingId;
        }

        // This cast cannot fail because of a missing view. It fails only for a root of another
        // type, with ClassCastException.
        ConstraintLayout videoCallHostContainer = (ConstraintLayout) rootView;

        return new ActivityVideoCallFragmentHostBinding((ConstraintLayout) rootView, fragmentVideoCallHost,
            videoCallHostContainer);
    }
    // Only one lookup can break, so id here is always the fragment host's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
