/*
 * Shows a bottom sheet with four attachment sources: camera, gallery, document chooser and the
 * drive app. Each source launches an outside picker tagged with its own request code.
 * onActivityResult turns what comes back into file paths and passes them to the activity-scoped
 * FilePickerViewModel, then closes the sheet. The IDs from newInstance are copied into that view
 * model before any option is wired up. Camera and gallery first pass a runtime-permission check,
 * which keeps its callbacks in two fields that the permissions launcher reads when the user
 * answers.
 */
package com.jalretia.team.BottomSheets.FilePicker

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.jalretia.team.Extend.Engine.MyGlideEngine
import com.jalretia.team.Extend.TeamPictureSelectorStyle
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.R
import com.jalretia.team.utils.RealPathUtils
import com.jalretia.team.utils.Utils

import timber.log.Timber

class FilePickerBottomSheetFragment : BottomSheetDialogFragment() {

    companion object {

        private const val EXTRA_CONVERSATION_ID = "EXTRA_CONVERSATION_ID"
        private const val EXTRA_USER_ID = "EXTRA_USER_ID"
        private const val EXTRA_REPLIED_MESSAGE_ID = "EXTRA_REPLIED_MESSAGE_ID"

        /**
         * All three IDs may be null and are stored as they are. setupData skips absent ones, so
         * the view model keeps any value it already held for that field.
         */
        fun newInstance(conversationID: String?, userID: String?, repliedToMessageID: String?) : FilePickerBottomSheetFragment {
            return FilePickerBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_CONVERSATION_ID, conversationID)
                    putString(EXTRA_USER_ID, userID)
                    putString(EXTRA_REPLIED_MESSAGE_ID, repliedToMessageID)
                }
            }
        }


        /**
         * Each picker passes its code back to onActivityResult, whose when block uses it to choose
         * how to read the returned Intent.
         */
        private const val REQUEST_TAKE_PHOTO = 1
        private const val PICK_DOCUMENT_CODE = 3
        private const val PICK_MEDIA_CODE = 4
        private const val PICK_MEDIA_FROM_JALRETIA_DRIVE = 5

        /**
         * The gallery picker enforces this itself through setMaxSelectNum. The document chooser
         * has no such limit, so onActivityResult trims its result instead.
         */
        private const val MAX_ATTACHMENTS = 10
    }

    //////////////////////////////////////////////////////////////
    ///                        view model                      ///
    //////////////////////////////////////////////////////////////

    private val viewModel: FilePickerViewModel by activityViewModels()

    //////////////////////////////////////////////////////////////
    ///                    generic-override                    ///
    //////////////////////////////////////////////////////////////

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false because the dialog attaches the returned view itself.
        val rootView: View = inflater.inflate(R.layout.bottom_sheet_file_picker, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupData must run before setupView, so the IDs are already in the view model before any
        // option can be tapped.
        setupData()
        setupView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme resolves through the getTheme override, so the dialog uses BottomSheetDialogTheme.
        return BottomSheetDialog(requireContext(), theme)
    }

    //////////////////////////////////////////////////////////////
    ///                     result-handling                    ///
    //////////////////////////////////////////////////////////////

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK, such as a cancelled picker, skip every branch and the
        // dismiss, so the sheet stays open.
        if (resultCode == Activity.RESULT_OK) {

            // Shared by every branch whose picker returned nothing usable.
            val errorMessage = {
                Toast.makeText(context, getContext()?.getString(R.string.error_take_media), Toast.LENGTH_LONG).show()
            }

            when(requestCode) {
                REQUEST_TAKE_PHOTO -> {
                    // The camera result comes from PictureSelector's own list, and each entry's
                    // realPath is forwarded.
                    val selectList = PictureSelector.obtainSelectorList(data)
                    if (!selectList.isNullOrEmpty()) {
                        viewModel.goToUploadPreviewActivity(selectList.map { it.realPath }, fragment = this)
                    } else {
                        Timber.e("PictureSelector result list is null or empty")
                        errorMessage()
                        // Returning here skips the dismiss below, so the sheet stays open and the
                        // user can try again.
                        return
                    }
                }
                PICK_DOCUMENT_CODE -> {
                    // mapNotNull drops URIs whose real path cannot be resolved, so the list can be
                    // shorter than the selection. If no URI resolves, the list is empty and the
                    // error branch runs.
                    val selectList = Utils.getUriListFromDataIntent(data)?.mapNotNull { RealPathUtils.getRealPath(requireContext(), it) }
                    if (!selectList.isNullOrEmpty()) {
                        // Example: 13 picked documents show the limit toast, and only the first 10
                        // paths, indexes 0 to 9, go to the preview.
                        if(selectList.size > MAX_ATTACHMENTS) {
                            Toast.makeText(requireContext(), String.format(getString(R.string.cannot_upload_more_than_x_files), MAX_ATTACHMENTS), Toast.LENGTH_LONG).show()
                            viewModel.goToUploadPreviewActivity(selectList.subList(0, MAX_ATTACHMENTS), fragment = this)
                        } else {
                            viewModel.goToUploadPreviewActivity(selectList, fragment = this)
                        }
                    } else {
                        Timber.e("Pick from document selectList is null or empty")
                        errorMessage()
                        return
                    }
                }
                PICK_MEDIA_CODE -> {
                    val selectList = PictureSelector.obtainSelectorList(data)
                    if (!selectList.isNullOrEmpty()) {
                        viewModel.goToUploadPreviewActivity(selectList.map { it.realPath }, fragment = this)
                    } else {
                        Timber.e("PictureSelector result list is null or empty")
                        errorMessage()
                        return
                    }
                }
                PICK_MEDIA_FROM_JALRETIA_DRIVE -> {
                    // The drive app returns its result as a string extra whose key is the returned
                    // Intent's action. A null Intent or missing extra gives null here.
                    val selectList = data?.extras?.getString(data.action)
                    if (!selectList.isNullOrEmpty()) {
                        // Only the drive path is passed. Unlike the other branches, no fragment is
                        // handed over, so fetching the attachment is left to the view model.
                        viewModel.getAttachmentFromDrive(drivePath = selectList)
                    } else {
                        Timber.e("PIck from Drive is null or empty")
                        errorMessage()
                        return
                    }
                }
            }

            // Reached after any successful branch, and also for a RESULT_OK whose request code
            // matches no branch.
            dismiss()
        }
    }

    /**
     * Reads the DATA column of the first row the resolver returns. If the query returns null, the
     * column is missing, there are no rows or the value is null, it falls back to uri.path, and
     * then to an empty string.
     */
    fun uriToFilePath(contentResolver: ContentResolver, uri: Uri): String {
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (columnIndex != -1 && cursor.moveToFirst()) {
                cursor.getString(columnIndex)?.let { return it }
            }
        }
        return uri.path ?: ""
    }

    //////////////////////////////////////////////////////////////
    ///                       setup data                       ///
    //////////////////////////////////////////////////////////////

    private fun setupData() {
        // Each ID is forwarded only if the argument is present and not null.
        arguments?.getString(EXTRA_CONVERSATION_ID)?.let { conversationID ->
            viewModel.setConversationID(conversationID)
        }
        arguments?.getString(EXTRA_USER_ID)?.let { userID ->
            viewModel.setUserID(userID)
        }
        arguments?.getString(EXTRA_REPLIED_MESSAGE_ID)?.let { repliedMessageID ->
            viewModel.setRepliedToMessageID(repliedMessageID)
        }
    }

    //////////////////////////////////////////////////////////////
    ///                       attach view                      ///
    //////////////////////////////////////////////////////////////

    private fun setupView() {
        // Show Camera option if the Device has camera
        requireView().findViewById<LinearLayout>(R.id.file_picker_camera_option).visibility =
            if (context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) == true) {
                // The option is hidden both when the device reports no camera and when the
                // fragment has no context.
                View.VISIBLE
            } else {
                View.GONE
            }

        requireView().findViewById<LinearLayout>(R.id.file_picker_camera_option).setOnClickListener {
            // pickMediaFromCamera runs only once the camera permission is granted, either right
            // away or from the launcher callback.
            checkCameraPermission { pickMediaFromCamera() }
        }
        requireView().findViewById<LinearLayout>(R.id.file_picker_gallery_option).setOnClickListener {
            checkGalleryPermission { pickMediaFromGallery() }
        }
        requireView().findViewById<LinearLayout>(R.id.file_picker_document_option).setOnClickListener {
            // The system document chooser grants access to the files it returns, so no permission
            // check comes first.
            chooseFiles()
        }
        requireView().findViewById<LinearLayout>(R.id.file_picker_drive_option).setOnClickListener {
            pickFileFromDrive()
        }
    }

    //////////////////////////////////////////////////////////////
    ///               attach-photo from-sources                 ///
    //////////////////////////////////////////////////////////////

    internal fun pickMediaFromCamera() {
        // forResultActivity tags the camera result with REQUEST_TAKE_PHOTO, which onActivityResult
        // reads through obtainSelectorList.
        PictureSelector.create(this)
            .openCamera(SelectMimeType.ofImage())
            .setCameraImageFormat(".jpeg")
            .forResultActivity(REQUEST_TAKE_PHOTO)
    }

    internal fun pickMediaFromGallery() {
        // Opens a picker for images and videos together, GIFs included, capped at MAX_ATTACHMENTS.
        // It reports back under PICK_MEDIA_CODE.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofAll())
            .setImageEngine(MyGlideEngine().createGlideEngine())
            .setSelectorUIStyle(TeamPictureSelectorStyle(requireContext()))
            .setMaxSelectNum(MAX_ATTACHMENTS)
            .isWithSelectVideoImage(true)
            .isGif(true)
            .forResult(PICK_MEDIA_CODE)
    }

    private fun chooseFiles() {
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream.
        // EXTRA_ALLOW_MULTIPLE lets the user pick several files at once.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.type = "*/*"
        startActivityForResult(intent, PICK_DOCUMENT_CODE)
    }

    //////////////////////////////////////////////////////////////
    ///                 attach from-jalretia drive               ///
    //////////////////////////////////////////////////////////////

    private fun pickFileFromDrive() {
        // setPackage makes the Intent explicit to the drive app, so no other app can answer it.
        // The stored email goes along as an extra.
        val intent = Intent().apply {
            setPackage("com.jalretia.drive")
            putExtra("email", PreferencesManager.email)
            action = Intent.ACTION_PICK
            type = "text/plain"
        }

        // MATCH_DEFAULT_ONLY checks whether the installed drive app has an activity that accepts
        // this pick Intent.
        val resInfoList: List<ResolveInfo>? = context?.packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resInfoList.isNullOrEmpty()) {
            // If the app can be launched but cannot handle the pick, it is treated as outdated. If
            // it cannot be launched at all, the user is sent to its store listing.
            if (context?.packageManager?.getLaunchIntentForPackage("com.jalretia.drive") != null) {
                Toast.makeText(context,
                    getString(R.string.drive_version_outdated_message), Toast.LENGTH_LONG).show()
            } else {
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                ).apply {
                    // NEW_TASK opens the store in its own task rather than on this app's back
                    // stack.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    data = Uri.parse("market://details?id=com.jalretia.drive")
                }
                // Catches the case where no installed app handles the market URI, and shows a
                // toast instead.
                try {
                    startActivity(browserIntent)
                } catch (e: Exception) {
                    Toast.makeText(context,
                        getString(R.string.unable_to_open_drive_store), Toast.LENGTH_LONG).show()
                }
            }
        } else {
            // The result comes back under PICK_MEDIA_FROM_JALRETIA_DRIVE and is read in
            // onActivityResult.
            startActivityForResult(intent, PICK_MEDIA_FROM_JALRETIA_DRIVE)
        }
    }

    //////////////////////////////////////////////////////////////
    ///                         permissions                    ///
    //////////////////////////////////////////////////////////////

    private var onPermissionGranted: () -> Unit = {}
    /**
     * Both callbacks are replaced on each checkPermissions call, so the launcher always runs the
     * ones from the latest request.
     */
    private var onPermissionNotGranted: () -> Unit = {}

    /**
     * Registered as a property initializer, so the launcher exists before the fragment is created,
     * as registerForActivityResult requires. Every requested permission must be granted. An empty
     * result map also counts as granted, because all returns true on an empty collection.
     */
    private val requestPermissionsLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        if(permissions.values.all { it }) {
            onPermissionGranted()
        } else {
            onPermissionNotGranted()
        }
    }

    private fun checkCameraPermission(function: () -> Unit) {
        checkPermissions(
            permissions = arrayOf(Manifest.permission.CAMERA),
            missingPermissionMessage = R.string.allow_camera_usage,
            onPermissionGranted = function
        )
    }

    private fun checkGalleryPermission(function: () -> Unit) {
        // From Android 13 on, storage reading is split into separate image and video permissions,
        // and both are requested because the gallery shows both kinds.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            checkPermissions(
                permissions = arrayOf(Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO),
                missingPermissionMessage = R.string.allow_media_usage,
                onPermissionGranted = function
            )
        } else {
            checkPermissions(
                permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                missingPermissionMessage = R.string.allow_media_usage,
                onPermissionGranted = function
            )
        }
    }

    private fun checkPermissions(
        permissions: Array<String>,
        missingPermissionMessage: Int,
        onPermissionGranted: () -> Unit
    ) {
        val context = requireContext()
        // The callbacks are stored before the launcher starts, because its result arrives
        // asynchronously and reads these fields.
        this.onPermissionGranted = onPermissionGranted
        this.onPermissionNotGranted = {
            Toast.makeText(
                context,
                missingPermissionMessage,
                Toast.LENGTH_LONG
            ).show()
        }
        if (!permissions.all {
                ContextCompat.checkSelfPermission(
                    context,
                    it
                ) == PackageManager.PERMISSION_GRANTED
            }) {
            // When the system says a rationale should be shown, only the message toast appears and
            // no permission request is launched.
            if (permissions.any { shouldShowRequestPermissionRationale(it) }) {
                this.onPermissionNotGranted()
            } else {
                requestPermissionsLauncher.launch(permissions)
            }
        } else {
            // Everything is already granted, so the action runs at once without the launcher.
            onPermissionGranted()
        }
    }

    //////////////////////////////////////////////////////////////
    ///                     cosmetic-override                   ///
    //////////////////////////////////////////////////////////////

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme
}
