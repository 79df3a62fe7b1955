/*
 * Inflates or wraps the share-conversations layout and resolves its required child views into
 * final public fields, so callers reach them without repeated lookups. Both inflate overloads end
 * in bind. bind looks up each view by id in a fixed order and passes the results to the private
 * constructor, so bind is the only path that creates an instance. If any view is absent, bind
 * throws instead of returning a partial object, so a binding that was built has no null field.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaEditTextChipGroup;

/**
 * A view binding class for the activity_share_conversations layout,
 * providing direct access to its views.
 */
public final class ActivityShareConversationsBinding implements ViewBinding {
    /**
     * The view that bind received, kept private and handed out by getRoot.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final FloatingActionButton fabForward;

    @NonNull
    public final LinearLayout selectedConversationsContainer;

    @NonNull
    public final JalretiaEditTextChipGroup selectedConversationsEditTextChipGroup;

    @NonNull
    public final BottomNavigationView shareBottomNavigation;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ViewPager viewpagerShare;

    private ActivityShareConversationsBinding(@NonNull CoordinatorLayout rootView,
            @NonNull FloatingActionButton fabForward,
            @NonNull LinearLayout selectedConversationsContainer,
            @NonNull JalretiaEditTextChipGroup selectedConversationsEditTextChipGroup,
            @NonNull BottomNavigationView shareBottomNavigation, @NonNull Toolbar toolbar,
            @NonNull ViewPager viewpagerShare) {
        this.rootView = rootView;
        this.fabForward = fabForward;
        this.selectedConversationsContainer = selectedConversationsContainer;
        this.selectedConversationsEditTextChipGroup = selectedConversationsEditTextChipGroup;
        this.shareBottomNavigation = shareBottomNavigation;
        this.toolbar = toolbar;
        this.viewpagerShare = viewpagerShare;
    }

    /**
     * Narrows the ViewBinding return type to CoordinatorLayout; it is the same object that bind
     * was given.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityShareConversationsBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attachment, so the root gets no layout parameters from a container
        // and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityShareConversationsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated detached; passing parent only lets the inflater build
        // layout params for the root. Attachment happens below and only on request, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_share_conversations, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityShareConversationsBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            id = R.id.fabForward;
            // findChildViewById searches the views under rootView, not rootView itself. A null
            // result skips every later lookup and jumps to the throw.
            FloatingActionButton fabForward = ViewBindings.findChildViewById(rootView, id);
            if (fabForward == null) {
                break missingId;
            }

            id = R.id.selected_conversations_container;
            LinearLayout selectedConversationsContainer = ViewBindings.findChildViewById(rootView, id);
            if (selectedConversationsContainer == null) {
                break missingId;
            }

            id = R.id.selectedConversationsEditTextChipGroup;
            JalretiaEditTextChipGroup selectedConversationsEditTextChipGroup = ViewBindings.findChildViewById(rootView, id);
            if (selectedConversationsEditTextChipGroup == null) {
                break missingId;
            }

            id = R.id.shareBottomNavigation;
            BottomNavigationView shareBottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (shareBottomNavigation == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.viewpagerShare;
            ViewPager viewpagerShare = ViewBindings.findChildViewById(rootView, id);
            if (viewpagerShare == null) {
                break missingId;
            }

            // The cast expects the layout's root to be a CoordinatorLayout; any other root fails
            // here with a ClassCastException rather than the missing-view error.
            return new ActivityShareConversationsBinding((CoordinatorLayout) rootView,
                    fabForward, selectedConversationsContainer,
                    selectedConversationsEditTextChipGroup, shareBottomNavigation, toolbar,
                    viewpagerShare);
        }
        // Reached only through a break. Example: if fabForward is found but
        // selected_conversations_container is not, id still holds
        // R.id.selected_conversations_container, and the message ends with that resource's full
        // name in package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
