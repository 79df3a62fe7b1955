/*
 * Shows a bottom sheet of actions for one or more selected attachment files: share, open with,
 * save outside the app, and delete. The constructor's paths become File objects when the view is
 * set up, and the title, the visible options and the click handlers all depend on whether exactly
 * one file is selected. Single-file actions set FilePreview.filePath to the first path just before
 * calling a FileManager helper that takes no path argument. Deletion and multi-file sharing report
 * back through the adapter listener, which is told to clear the selection afterwards.
 */
package com.jalretia.team.BottomSheets

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalretia.team.Activities.Conversation.Attachment.AttachmentsListAdapter
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Components.BottomSheetListItem
import com.jalretia.team.R
import com.jalretia.zextrasfilepreview.FileManager
import com.jalretia.zextrasfilepreview.FilePreview
import com.jalretia.zextrasfilepreview.Utils.Enums

import java.io.File
import java.util.ArrayList

class AttachmentListOptionsBottomSheetFragment(
        val paths: ArrayList<String>,
        val snackBarView: View,
        val listener: AttachmentsListAdapter.AttachmentsListAdapterInterface
) : BottomSheetDialogFragment() {

    val TAG = "AttachmentListOptionsBottomSheetFragment"

    /**
     * Filled from paths in setupView; the title, the option visibility, multi-file sharing and the
     * delete loop read this list, while the single-file actions read paths directly.
     */
    val files: ArrayList<File> = ArrayList()

    /**
     * The system rebuilds a shown sheet through this after a rotation or a restart. The paths,
     * view and listener are not saved, so that sheet closes at once.
     */
    constructor() : this(ArrayList(), View(TeamApplication.teamContext), object : AttachmentsListAdapter.AttachmentsListAdapterInterface {
        override fun deletedFile(path: String) {}
    })

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
                R.layout.bottom_sheet_attachment_list_option,
                container,
                false
        )
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override
    /**
     * The dialog is built with the theme returned by getTheme, so the sheet uses
     * BottomSheetDialogTheme.
     */
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    private fun setupView() {
        // Falls back to the application context when the fragment is not attached; the click
        // handlers below capture this value.
        val context: Context = context ?: TeamApplication.teamContext

        // An empty paths list adds nothing here, so the method returns just below and the sheet
        // keeps its layout defaults with no click handlers set.
        paths.forEach { item ->
            files.add(File(item))
        }

        //fast return if there aren't items
        if (files.isEmpty()) return

        //Bottom sheet title
        requireView().findViewById<TextView>(R.id.attach_bottom_sheet_title).text =
                if (files.size == 1) {
                    // Drops everything up to and including the first underscore, so
                    // "abc_report.pdf" is shown as "report.pdf"; a name with no underscore is
                    // shown whole.
                    val filename = files.first().name
                    filename.substringAfter('_', filename)
                } else {
                    "${files.size} " +
                            getString(R.string.files_selected)
                }

        // Open with, the preview image and the save option act on one file only, so they are
        // hidden when several files are selected.
        val isSingleSelection = files.size == 1

        //Open with item
        requireView().findViewById<BottomSheetListItem>(R.id.open_with_attach_option).visibility =
                if (isSingleSelection) View.VISIBLE else View.GONE

        //File Preview
        requireView().findViewById<ImageView>(R.id.attach_bottom_sheet_image).visibility =
                if (isSingleSelection) View.VISIBLE else View.GONE

        //Save option item
        requireView().findViewById<BottomSheetListItem>(R.id.save_file_in_external_dir_option).visibility =
                if (isSingleSelection) View.VISIBLE else View.GONE

        if (isSingleSelection) {
            // The file type decides both the preview drawable and whether saving targets the
            // gallery (media) or downloads (anything else).
            val fileType = FileManager.getFileType(files.first())

            requireView().findViewById<ImageView>(R.id.attach_bottom_sheet_image)
                    .setImageDrawable(fileType.getDrawable(context))

            //Change the save option's name and image depending on the file type
            if (fileType.isMedia()) {
                requireView().findViewById<BottomSheetListItem>(R.id.save_file_in_external_dir_option)
                        .setText(
                        getString(R.string.save_to_gallery))

                requireView().findViewById<BottomSheetListItem>(R.id.save_file_in_external_dir_option)
                        .setImage(
                        R.drawable.ic_eva_image)
            } else {
                requireView().findViewById<BottomSheetListItem>(R.id.save_file_in_external_dir_option)
                        .setText(
                        getString(R.string.save_to_downloads))

                requireView().findViewById<BottomSheetListItem>(R.id.save_file_in_external_dir_option)
                        .setImage(
                        R.drawable.ic_eva_cloud_download_outline)
            }
        }

        //Setting click listeners
        requireView().findViewById<BottomSheetListItem>(R.id.share_attach_option)
                .setOnClickListener {
                    // Several files are shared as content URIs from the app's FileProvider, whose
                    // authority here is the package name plus ".fileprovider"; getUriForFile
                    // throws IllegalArgumentException for a file outside the provider's configured
                    // paths.
                    if (files.size > 1) {
                        val uriList = ArrayList<Uri>()

                        files.forEach { file ->
                            uriList.add(
                                    FileProvider.getUriForFile(
                                            context,
                                            context.packageName + ".fileprovider",
                                            file
                                    )
                            )
                        }

                        doShareMultipleIntent(uriList)
                    } else {
                        // With one file, the share helper gets the path through the shared
                        // FilePreview field rather than as a URI, and the sheet stays open.
                        FilePreview.filePath = paths.first()

                        FileManager.shareItemIntent(
                                context,
                                getString(R.string.share_file_to)
                        )
                    }
                }

        requireView().findViewById<BottomSheetListItem>(R.id.open_with_attach_option)
                .setOnClickListener {
                    FilePreview.filePath = paths.first()
                    FileManager.openItemIntent(context)
                    dismiss()
                }

        requireView().findViewById<BottomSheetListItem>(R.id.save_file_in_external_dir_option)
                .setOnClickListener {
                    FilePreview.filePath = paths.first()
                    FileManager.saveFileInExternalDir(context, snackBarView)
                    dismiss()
                }


        requireView().findViewById<BottomSheetListItem>(R.id.delete_attach_option)
                .setOnClickListener {
                    deleteSelectedFiles()
                }
    }

    /**
     * Asks for confirmation before deleting; Cancel closes only the alert and leaves the sheet
     * open with the selection unchanged.
     */
    private fun deleteSelectedFiles() {
        //Choosing message title for alert dialog
        val title = if (paths.size > 1) {
            getString(R.string.files_deletion)
        } else {
            // For one file the alert title reuses the sheet title, which is the file name with its
            // underscore prefix removed.
            requireView().findViewById<TextView>(R.id.attach_bottom_sheet_title).text
        }

        //Choosing message subtitle for alert dialog
        val subtitle = if (paths.size > 1) {
            getString(R.string.file_deletion_subtitle_alert)
        } else {
            getString(R.string.this_file_delete_local_storage)
        }

        // If the fragment is no longer attached, the method returns without showing the alert, so
        // nothing is deleted.
        AlertDialog.Builder(context ?: return)
                .setTitle(title)
                .setMessage(subtitle)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    files.forEach { file ->
                        file.deleteRecursively()
                        // deleteRecursively also removes a directory's contents; the listener
                        // receives each file's absolute path right after the delete call.
                        listener.deletedFile(file.absolutePath)
                    }
                    // The selection is cleared once, after every file has been handled, and then
                    // the sheet closes.
                    listener.deselectAllFiles()
                    dismiss()
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    //do nothing, just dismiss
                }
                .setCancelable(true).show()
    }

    private fun doShareMultipleIntent(uriList: ArrayList<Uri>) {
        listener.deselectAllFiles()

        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND_MULTIPLE
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            type = "*/*"
        }

        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_files_to)))
        dismiss()
    }

    override
    /**
     * Read by onCreateDialog when the BottomSheetDialog is built.
     */
    fun getTheme(): Int = R.style.BottomSheetDialogTheme
}
