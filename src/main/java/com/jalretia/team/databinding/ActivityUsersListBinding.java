/*
 * Binds the activity_users_list layout to typed fields, so callers reach its views without
 * repeated lookups. Callers either inflate the layout through one of the two inflate overloads or
 * pass an already inflated root to bind. Both paths end in bind, which looks up each required
 * child by id and only then calls the private constructor. A missing child stops construction with
 * a NullPointerException that names the id. A root that is not a CoordinatorLayout fails the cast
 * with a ClassCastException instead.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jalretia.team.R;
import com.jalretia.zextrasavatar.JalretiaEditTextChipGroup;

/**
 * Instances come only from bind, since the constructor is private, and every field is final, so
 * one binding always reflects a single inflated tree.
 */
public final class ActivityUsersListBinding implements ViewBinding {
/**
 * This is the same object that bind received, and getRoot hands it back.
 */
@NonNull
private final CoordinatorLayout rootView;

@NonNull
public final LinearLayout counterContainer;

@NonNull
public final FloatingActionButton fabUserlist;

@NonNull
public final ConstraintLayout selectedUsersContainer;

@NonNull
public final LinearLayout switchPreviousMessagesContainer;

@NonNull
public final SwitchMaterial switchShowPreviousMessages;

@NonNull
public final Toolbar toolbar;

@NonNull
public final JalretiaEditTextChipGroup userListEditTextChipGroup;

@NonNull
public final RecyclerView userlistUsersRecycler;

@NonNull
public final TextView usersCounter;

/**
 * This refers to the same CoordinatorLayout as rootView. It is exposed under the root's own id
 * rather than found through a child lookup.
 */
@NonNull
public final CoordinatorLayout userslistLayout;

private ActivityUsersListBinding(
    @NonNull CoordinatorLayout rootView,
    @NonNull LinearLayout counterContainer,
    @NonNull FloatingActionButton fabUserlist,
    @NonNull ConstraintLayout selectedUsersContainer,
    @NonNull LinearLayout switchPreviousMessagesContainer,
    @NonNull SwitchMaterial switchShowPreviousMessages,
    @NonNull Toolbar toolbar,
    @NonNull JalretiaEditTextChipGroup userListEditTextChipGroup,
    @NonNull RecyclerView userlistUsersRecycler,
    @NonNull TextView usersCounter,
    @NonNull CoordinatorLayout userslistLayout
) {
    this.rootView = rootView;
    this.counterContainer = counterContainer;
    this.fabUserlist = fabUserlist;
    this.selectedUsersContainer = selectedUsersContainer;
    this.switchPreviousMessagesContainer = switchPreviousMessagesContainer;
    this.switchShowPreviousMessages = switchShowPreviousMessages;
    this.toolbar = toolbar;
    this.userListEditTextChipGroup = userListEditTextChipGroup;
    this.userlistUsersRecycler = userlistUsersRecycler;
    this.usersCounter = usersCounter;
    this.userslistLayout = userslistLayout;
}

@Override
@NonNull
public CoordinatorLayout getRoot() {
    return rootView;
}

@NonNull
public static ActivityUsersListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the inflater has no parent from which to
    // build layout params for the root.
    return inflate(inflater, null, false);
}

@NonNull
public static ActivityUsersListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
    boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params. Attaching is done by hand
    // below so that the inflater returns the inflated root, not the parent, and bind receives the
    // right view.
    View root = inflater.inflate(R.layout.activity_users_list, parent, false);
    if (attachToParent) {
        // Precondition: parent must be non-null when attachToParent is true, or this throws a
        // NullPointerException. The view is added before bind runs, so it stays attached even if
        // bind then fails.
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static ActivityUsersListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below. Normal flow
    // never falls off its end, because the block's last statement returns.
    missingId: {
        // Lookups run in field order and id is set before each one, so when several views are
        // absent only the first is reported. For example, with both fabUserlist and toolbar gone,
        // the break happens at fabUserlist, and the message names that id alone.
        id = R.id.counterContainer;
        LinearLayout counterContainer = ViewBindings.findChildViewById(rootView, id);
        if (counterContainer == null) {
            break missingId;
        }

        id = R.id.fabUserlist;
        FloatingActionButton fabUserlist = ViewBindings.findChildViewById(rootView, id);
        if (fabUserlist == null) {
            break missingId;
        }

        id = R.id.selectedUsersContainer;
        ConstraintLayout selectedUsersContainer = ViewBindings.findChildViewById(rootView, id);
        if (selectedUsersContainer == null) {
            break missingId;
        }

        id = R.id.switchPreviousMessagesContainer;
        LinearLayout switchPreviousMessagesContainer = ViewBindings.findChildViewById(rootView, id);
        if (switchPreviousMessagesContainer == null) {
            break missingId;
        }

        id = R.id.switchShowPreviousMessages;
        SwitchMaterial switchShowPreviousMessages = ViewBindings.findChildViewById(rootView, id);
        if (switchShowPreviousMessages == null) {
            break missingId;
        }

        id = R.id.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            break missingId;
        }

        id = R.id.userListEditTextChipGroup;
        JalretiaEditTextChipGroup userListEditTextChipGroup = ViewBindings.findChildViewById(rootView, id);
        if (userListEditTextChipGroup == null) {
            break missingId;
        }

        id = R.id.userlistUsersRecycler;
        RecyclerView userlistUsersRecycler = ViewBindings.findChildViewById(rootView, id);
        if (userlistUsersRecycler == null) {
            break missingId;
        }

        id = R.id.usersCounter;
        TextView usersCounter = ViewBindings.findChildViewById(rootView, id);
        if (usersCounter == null) {
            break missingId;
        }

        // No lookup happens here and id is not updated. A root of another type throws
        // ClassCastException, not the missing-view error.
        CoordinatorLayout userslistLayout = (CoordinatorLayout) rootView;

        return new ActivityUsersListBinding((CoordinatorLayout) rootView, counterContainer, fabUserlist,
            selectedUsersContainer, switchPreviousMessagesContainer, switchShowPreviousMessages, toolbar,
            userListEditTextChipGroup, userlistUsersRecycler, usersCounter, userslistLayout);
    }
    // This is reached only through a break. id then holds the resource id that was not found, and
    // it is turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
