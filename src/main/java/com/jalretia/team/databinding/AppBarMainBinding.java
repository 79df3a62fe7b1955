/*
 * Binds the app_bar_main layout to typed fields: a CoordinatorLayout root holding a toolbar, a
 * lockable view pager, bottom navigation, a banner, and a speed-dial button with its overlay. Both
 * inflate overloads lead to bind, which looks up the seven children in order and builds the
 * binding only when all are found. The first missing child ends in a NullPointerException carrying
 * its resource name. A child found under an id but of a different class fails its assignment with
 * ClassCastException.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;
import com.jalretia.team.Components.BannerView;
import com.jalretia.team.Components.LockableViewPager;
import com.jalretia.team.R;

public final class AppBarMainBinding implements ViewBinding {
@NonNull
private final CoordinatorLayout rootView;

@NonNull
public final BannerView bannerView;

@NonNull
public final SpeedDialView fab;

@NonNull
public final BottomNavigationView mainBottomNavigation;

@NonNull
public final SpeedDialOverlayLayout overlay;

/**
 * Obtained by an id lookup, unlike the root, which comes from the cast in bind.
 */
@NonNull
public final CoordinatorLayout overlaysContainer;

@NonNull
public final Toolbar toolbar;

@NonNull
public final LockableViewPager viewpagerMain;

private AppBarMainBinding(@NonNull CoordinatorLayout rootView, @NonNull BannerView bannerView,
    @NonNull SpeedDialView fab, @NonNull BottomNavigationView mainBottomNavigation,
    @NonNull SpeedDialOverlayLayout overlay, @NonNull CoordinatorLayout overlaysContainer,
    @NonNull Toolbar toolbar, @NonNull LockableViewPager viewpagerMain) {
    this.rootView = rootView;
    this.bannerView = bannerView;
    this.fab = fab;
    this.mainBottomNavigation = mainBottomNavigation;
    this.overlay = overlay;
    this.overlaysContainer = overlaysContainer;
    this.toolbar = toolbar;
    this.viewpagerMain = viewpagerMain;
}

@Override
@NonNull
public CoordinatorLayout getRoot() {
    return rootView;
}

@NonNull
public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachment off.
    return inflate(inflater, null, false);
}

@NonNull
public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
    boolean attachToParent) {
    // The parent is given only for layout params. Attachment stays manual so that the inflated
    // root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.app_bar_main, parent, false);
    if (attachToParent) {
        // parent must be non-null when attachToParent is true.
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static AppBarMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the error path below it.
    missingId: {
        // id is updated before every lookup, so the message names the first missing view in this
        // order. For example, if overlay and toolbar are both absent, only overlay is reported.
        id = R.id.bannerView;
        BannerView bannerView = ViewBindings.findChildViewById(rootView, id);
        if (bannerView == null) {
            break missingId;
        }

        id = R.id.fab;
        SpeedDialView fab = ViewBindings.findChildViewById(rootView, id);
        if (fab == null) {
            break missingId;
        }

        id = R.id.mainBottomNavigation;
        BottomNavigationView mainBottomNavigation = ViewBindings.findChildViewById(rootView, id);
        if (mainBottomNavigation == null) {
            break missingId;
        }

        id = R.id.overlay;
        SpeedDialOverlayLayout overlay = ViewBindings.findChildViewById(rootView, id);
        if (overlay == null) {
            break missingId;
        }

        id = R.id.overlaysContainer;
        CoordinatorLayout overlaysContainer = ViewBindings.findChildViewById(rootView, id);
        if (overlaysContainer == null) {
            break missingId;
        }

        id = R.id.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            break missingId;
        }

        id = R.id.viewpager_main;
        LockableViewPager viewpagerMain = ViewBindings.findChildViewById(rootView, id);
        if (viewpagerMain == null) {
            break missingId;
        }

        // A root that is not a CoordinatorLayout throws ClassCastException here, after all seven
        // children have been found.
        return new AppBarMainBinding((CoordinatorLayout) rootView, bannerView, fab, mainBottomNavigation, overlay,
            overlaysContainer, toolbar, viewpagerMain);
    }
    // Reached only by a break, with id still holding the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
