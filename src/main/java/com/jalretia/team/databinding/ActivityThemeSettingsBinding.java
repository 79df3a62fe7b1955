/*
 * Binds the theme settings layout. bind finds the info text, the spinner and the toolbar by id and
 * hands them to a private constructor. The inflate overloads inflate the layout first and then
 * delegate to bind. A missing view ends in an exception, so a returned binding always holds all
 * three views.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.R;

/**
 * A view binding class for the activity_theme_settings layout,
 * providing direct access to its views.
 */
public final class ActivityThemeSettingsBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final TextView themeInfoTextView;

    @NonNull
    public final Spinner themeSpinner;

    @NonNull
    public final Toolbar toolbar;

    private ActivityThemeSettingsBinding(@NonNull CoordinatorLayout rootView,
            @NonNull TextView themeInfoTextView, @NonNull Spinner themeSpinner,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.themeInfoTextView = themeInfoTextView;
        this.themeSpinner = themeSpinner;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityThemeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and false: the root is inflated with no container and left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityThemeSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches afterwards only on request; parent must be non-null when
        // attachToParent is true, because addView is called on it.
        View root = inflater.inflate(R.layout.activity_theme_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityThemeSettingsBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            id = R.id.theme_info_text_view;
            // Each lookup is checked at once; stopping at the first null keeps id on the view that
            // gets reported.
            TextView themeInfoTextView = ViewBindings.findChildViewById(rootView, id);
            if (themeInfoTextView == null) {
                break missingId;
            }

            id = R.id.theme_spinner;
            Spinner themeSpinner = ViewBindings.findChildViewById(rootView, id);
            if (themeSpinner == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Requires the layout root to be a CoordinatorLayout, otherwise the cast throws a
            // ClassCastException.
            return new ActivityThemeSettingsBinding((CoordinatorLayout) rootView, themeInfoTextView,
                    themeSpinner, toolbar);
        }
        // Example: with the spinner absent, the text view check passes, id becomes
        // R.id.theme_spinner, and the NullPointerException names that id's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
