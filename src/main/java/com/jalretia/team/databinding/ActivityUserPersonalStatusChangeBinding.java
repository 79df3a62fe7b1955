/*
 * Binds the status change layout. bind resolves four required views, including the status text
 * field and its input layout, and hands them with the root to a private constructor. The inflate
 * overloads create the tree first and then delegate to bind. A missing id throws, so callers get
 * either a complete binding or none.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.jalretia.team.R;

/**
 * A view binding class for the activity_user_personal_status_change layout,
 * providing direct access to its views.
 */
public final class ActivityUserPersonalStatusChangeBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Found by its own id, separately from etStatusPersonal; bind does not check how the two are
     * nested.
     */
    @NonNull
    public final TextInputLayout etLayout;

    @NonNull
    public final EditText etStatusPersonal;

    @NonNull
    public final RelativeLayout statusChangeContainer;

    @NonNull
    public final Toolbar toolbar;

    private ActivityUserPersonalStatusChangeBinding(@NonNull CoordinatorLayout rootView,
            @NonNull TextInputLayout etLayout, @NonNull EditText etStatusPersonal,
            @NonNull RelativeLayout statusChangeContainer, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.etLayout = etLayout;
        this.etStatusPersonal = etStatusPersonal;
        this.statusChangeContainer = statusChangeContainer;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUserPersonalStatusChangeBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment; the caller is left to place the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUserPersonalStatusChangeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached; attachToParent only triggers addView below, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_user_personal_status_change, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUserPersonalStatusChangeBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            id = R.id.et_layout;
            // The first null stops the search, so id names exactly one missing view.
            TextInputLayout etLayout = ViewBindings.findChildViewById(rootView, id);
            if (etLayout == null) {
                break missingId;
            }

            id = R.id.et_status_personal;
            EditText etStatusPersonal = ViewBindings.findChildViewById(rootView, id);
            if (etStatusPersonal == null) {
                break missingId;
            }

            id = R.id.status_change_container;
            RelativeLayout statusChangeContainer = ViewBindings.findChildViewById(rootView, id);
            if (statusChangeContainer == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The layout root must be a CoordinatorLayout, or this cast throws a
            // ClassCastException.
            return new ActivityUserPersonalStatusChangeBinding((CoordinatorLayout) rootView, etLayout,
                    etStatusPersonal, statusChangeContainer, toolbar);
        }
        // Example: with etLayout present but et_status_personal absent, id is
        // R.id.et_status_personal and the NullPointerException names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
