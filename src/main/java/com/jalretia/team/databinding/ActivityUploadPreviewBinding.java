/*
 * Gives typed, non-null access to the upload preview layout's required views, including its
 * composer, pager and preview list. The inflate overloads build the view tree and pass its root to
 * bind. bind resolves each id in order and calls the private constructor only after all of them
 * are found. A missing id aborts with an exception that names it. The binding only holds
 * references, so its fields stay the same views for its whole life.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalretia.team.R;

/**
 * A view binding class for the activity_upload_preview layout,
 * providing direct access to its views.
 */
public final class ActivityUploadPreviewBinding implements ViewBinding {
    /**
     * The same object that bind got as its argument; getRoot returns it.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final EditText etTextComposerPreview;

    @NonNull
    public final FloatingActionButton fabUploadFiles;

    @NonNull
    public final LinearLayout focusedFileDescriptionComposerContainer;

    @NonNull
    public final RecyclerView previewRecycler;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppBarLayout uploadPrevAppbar;

    @NonNull
    public final RelativeLayout uploadPreviewFooterLayoutContainer;

    @NonNull
    public final ViewPager viewpagerUploadPreview;

    /**
     * Only bind calls this, after all eight lookups have succeeded, so no field is ever null.
     */
    private ActivityUploadPreviewBinding(@NonNull CoordinatorLayout rootView,
            @NonNull EditText etTextComposerPreview,
            @NonNull FloatingActionButton fabUploadFiles,
            @NonNull LinearLayout focusedFileDescriptionComposerContainer,
            @NonNull RecyclerView previewRecycler, @NonNull Toolbar toolbar,
            @NonNull AppBarLayout uploadPrevAppbar,
            @NonNull RelativeLayout uploadPreviewFooterLayoutContainer,
            @NonNull ViewPager viewpagerUploadPreview) {
        this.rootView = rootView;
        this.etTextComposerPreview = etTextComposerPreview;
        this.fabUploadFiles = fabUploadFiles;
        this.focusedFileDescriptionComposerContainer = focusedFileDescriptionComposerContainer;
        this.previewRecycler = previewRecycler;
        this.toolbar = toolbar;
        this.uploadPrevAppbar = uploadPrevAppbar;
        this.uploadPreviewFooterLayoutContainer = uploadPreviewFooterLayoutContainer;
        this.viewpagerUploadPreview = viewpagerUploadPreview;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUploadPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand form: no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUploadPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater. The view is added through parent.addView
        // below instead, which needs a non-null parent whenever the flag is true.
        View root = inflater.inflate(R.layout.activity_upload_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs whether or not the root was attached, so the lookups behave the same in both
        // cases.
        return bind(root);
    }

    @NonNull
    public static ActivityUploadPreviewBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            id = R.id.et_text_composer_preview;
            // findChildViewById searches below rootView; a null here skips the remaining seven
            // lookups and goes straight to the throw.
            EditText etTextComposerPreview = ViewBindings.findChildViewById(rootView, id);
            if (etTextComposerPreview == null) {
                break missingId;
            }

            id = R.id.fab_upload_files;
            FloatingActionButton fabUploadFiles = ViewBindings.findChildViewById(rootView, id);
            if (fabUploadFiles == null) {
                break missingId;
            }

            id = R.id.focused_file_description_composer_container;
            LinearLayout focusedFileDescriptionComposerContainer = ViewBindings.findChildViewById(rootView, id);
            if (focusedFileDescriptionComposerContainer == null) {
                break missingId;
            }

            id = R.id.previewRecycler;
            RecyclerView previewRecycler = ViewBindings.findChildViewById(rootView, id);
            if (previewRecycler == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.upload_prev_appbar;
            AppBarLayout uploadPrevAppbar = ViewBindings.findChildViewById(rootView, id);
            if (uploadPrevAppbar == null) {
                break missingId;
            }

            id = R.id.upload_preview_footer_layout_container;
            RelativeLayout uploadPreviewFooterLayoutContainer = ViewBindings.findChildViewById(rootView, id);
            if (uploadPreviewFooterLayoutContainer == null) {
                break missingId;
            }

            id = R.id.viewpagerUploadPreview;
            ViewPager viewpagerUploadPreview = ViewBindings.findChildViewById(rootView, id);
            if (viewpagerUploadPreview == null) {
                break missingId;
            }

            // The cast needs the inflated root to be a CoordinatorLayout; any other root type
            // throws a ClassCastException.
            return new ActivityUploadPreviewBinding((CoordinatorLayout) rootView, etTextComposerPreview,
                    fabUploadFiles, focusedFileDescriptionComposerContainer, previewRecycler, toolbar,
                    uploadPrevAppbar, uploadPreviewFooterLayoutContainer, viewpagerUploadPreview);
        }
        // Example: if the first five views exist but upload_prev_appbar does not, id holds
        // R.id.upload_prev_appbar and the NullPointerException message ends with that resource's
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
