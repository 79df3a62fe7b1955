/*
 * Binds the bottom_sheet_attachment_list_option layout to typed fields: a LinearLayout root with
 * an image, a title and four BottomSheetListItem options. Callers inflate through either overload
 * or pass an existing root to bind. bind finds the six children in order and hands them to the
 * private constructor. If a child is absent, construction stops with a NullPointerException naming
 * the first missing id. A root that is not a LinearLayout fails the final cast.
 */
package com.jalretia.team.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalretia.team.Components.BottomSheetListItem;
import com.jalretia.team.R;

public final class BottomSheetAttachmentListOptionBinding implements ViewBinding {
/**
 * This is the same view passed to bind, and getRoot returns it.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final ImageView attachBottomSheetImage;

@NonNull
public final TextView attachBottomSheetTitle;

@NonNull
public final BottomSheetListItem deleteAttachOption;

@NonNull
public final BottomSheetListItem openWithAttachOption;

@NonNull
public final BottomSheetListItem saveFileInExternalDirOption;

@NonNull
public final BottomSheetListItem shareAttachOption;

private BottomSheetAttachmentListOptionBinding(@NonNull LinearLayout rootView,
    @NonNull ImageView attachBottomSheetImage, @NonNull TextView attachBottomSheetTitle,
    @NonNull BottomSheetListItem deleteAttachOption, @NonNull BottomSheetListItem openWithAttachOption,
    @NonNull BottomSheetListItem saveFileInExternalDirOption, @NonNull BottomSheetListItem shareAttachOption) {
    this.rootView = rootView;
    this.attachBottomSheetImage = attachBottomSheetImage;
    this.attachBottomSheetTitle = attachBottomSheetTitle;
    this.deleteAttachOption = deleteAttachOption;
    this.openWithAttachOption = openWithAttachOption;
    this.saveFileInExternalDirOption = saveFileInExternalDirOption;
    this.shareAttachOption = shareAttachOption;
}

@Override
@NonNull
public LinearLayout getRoot() {
    return rootView;
}

@NonNull
public static BottomSheetAttachmentListOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
}

@NonNull
public static BottomSheetAttachmentListOptionBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Keeping attachment manual makes the inflater
    // return the inflated root, not the parent.
    View root = inflater.inflate(R.layout.bottom_sheet_attachment_list_option, parent, false);
    if (attachToParent) {
        // Requires a non-null parent when attachToParent is true. The view stays attached even if
        // bind then throws.
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static BottomSheetAttachmentListOptionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every failed lookup leaves this block for the shared error path. Success returns from inside
    // the block.
    missingId: {
        // Each lookup sets id first, so the first missing view is the one named. For example, with
        // deleteAttachOption and shareAttachOption both missing, the message names
        // deleteAttachOption.
        id = R.id.attachBottomSheetImage;
        ImageView attachBottomSheetImage = ViewBindings.findChildViewById(rootView, id);
        if (attachBottomSheetImage == null) {
            break missingId;
        }

        id = R.id.attachBottomSheetTitle;
        TextView attachBottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
        if (attachBottomSheetTitle == null) {
            break missingId;
        }

        id = R.id.deleteAttachOption;
        BottomSheetListItem deleteAttachOption = ViewBindings.findChildViewById(rootView, id);
        if (deleteAttachOption == null) {
            break missingId;
        }

        id = R.id.openWithAttachOption;
        BottomSheetListItem openWithAttachOption = ViewBindings.findChildViewById(rootView, id);
        if (openWithAttachOption == null) {
            break missingId;
        }

        id = R.id.saveFileInExternalDirOption;
        BottomSheetListItem saveFileInExternalDirOption = ViewBindings.findChildViewById(rootView, id);
        if (saveFileInExternalDirOption == null) {
            break missingId;
        }

        id = R.id.shareAttachOption;
        BottomSheetListItem shareAttachOption = ViewBindings.findChildViewById(rootView, id);
        if (shareAttachOption == null) {
            break missingId;
        }

        // The cast runs only after all six lookups succeed. A root of another type then throws
        // ClassCastException rather than the missing-view error.
        return new BottomSheetAttachmentListOptionBinding((LinearLayout) rootView, attachBottomSheetImage,
            attachBottomSheetTitle, deleteAttachOption, openWithAttachOption, saveFileInExternalDirOption,
            shareAttachOption);
    }
    // Reached only through a break. id still holds the lookup that returned null, and it is turned
    // into its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
