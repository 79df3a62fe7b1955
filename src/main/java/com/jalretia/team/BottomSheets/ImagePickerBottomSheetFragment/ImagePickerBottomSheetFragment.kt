/*
 * Lets the user set an image from the camera, from the gallery through PictureSelector, or from
 * the system document picker followed by a square UCrop step; a reset action appears only when the
 * view model allows it. In onViewCreated the use, conversation UUID and callbacks from the
 * constructor are handed to an activity-scoped ImagePickerViewModel. Every picked or cropped image
 * ends in viewModel.takePhoto, whose okhttp Callback either dismisses the sheet or shows a toast.
 * The camera and gallery actions first go through checkPermissions, which stores the next step in
 * two fields that the single permission launcher reads.
 */
package com.jalretia.team.BottomSheets.ImagePickerBottomSheetFragment

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.yalantis.ucrop.UCrop
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Components.BottomSheetListItem
import com.jalretia.team.Extend.Engine.ImageCompressEngine
import com.jalretia.team.Extend.Engine.ImageCropEngine
import com.jalretia.team.Extend.Engine.MyGlideEngine
import com.jalretia.team.Extend.TeamPictureSelectorStyle
import com.jalretia.team.R
import com.jalretia.team.utils.Utils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import timber.log.Timber

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * onSuccess and onFailure are never called here; they are only passed to the view model in
 * onViewCreated.
 */
class ImagePickerBottomSheetFragment(
  private val useType: ImagePickerViewModel.ImagePickerUse,
  private val conversationUUID: String? = null,
  private val onSuccess: (String, String, InputStream) -> Unit,
  private val onFailure: (String) -> Unit
) : BottomSheetDialogFragment() {

  /**
   * The system rebuilds a shown sheet through this after a rotation or a restart. The use and
   * callbacks are not saved, so that sheet closes at once.
   */
  constructor() : this(ImagePickerViewModel.ImagePickerUse.SELECT_PROFILE_PICTURE, null, { _, _, _ -> }, {})

  /**
   * Assigned in onViewCreated; the pick methods read it and are reached only from click listeners
   * that setupView attaches after that assignment.
   */
  private lateinit var imageCropEngine: ImageCropEngine
  /**
   * Scoped to the host activity, so state given to setViewModel outlives this sheet and is shared
   * with other fragments of that activity.
   */
  private val viewModel: ImagePickerViewModel by activityViewModels()
  private val imageCompressEngine: ImageCompressEngine = ImageCompressEngine()

  /**
   * These two fields are overwritten on each checkPermissions call, so a launcher result always
   * runs the step of the latest request.
   */
  private var onPermissionGranted: () -> Unit = {}
  private var onPermissionNotGranted: () -> Unit = {}

  /**
   * Registered as a property initializer because registration must happen before the fragment is
   * created. For example, {CAMERA=true} runs the granted path, while {READ_MEDIA_IMAGES=true,
   * READ_MEDIA_VIDEO=false} runs the denied path.
   */
  private val requestPermissionsLauncher: ActivityResultLauncher<Array<String>> =
    this.registerForActivityResult(RequestMultiplePermissions()) { permissions: Map<String, Boolean> ->
      // Handle the result of the permission request
      if (permissions.all { it.value }) {
        // All permissions are granted
        this.onPermissionGranted()
      } else {
        // Not all permissions are granted
        this.onPermissionNotGranted()
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState != null) dismiss()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.bottom_sheet_image_picker, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Runs on every view creation, before setupView queries the view model for the reset row's
    // visibility.
    viewModel.setViewModel(useType, conversationUUID, onSuccess, onFailure)

    val context = requireContext()

    imageCropEngine = ImageCropEngine(context)
    setupView()
  }

  /**
   * The same theme id is passed to the BottomSheetDialog built in onCreateDialog.
   */
  override fun getTheme() = R.style.BottomSheetDialogTheme

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
    BottomSheetDialog(requireContext(), theme)

  private fun setupView() {
    requireView().findViewById<BottomSheetListItem>(R.id.action_open_camera).apply {
      // The == true comparison treats a missing context as no camera, so the row is hidden in that
      // case too.
      visibility = if (this@ImagePickerBottomSheetFragment.context?.packageManager?.hasSystemFeature(
          PackageManager.FEATURE_CAMERA_ANY
        ) == true
      ) View.VISIBLE else View.GONE
    }

    requireView().findViewById<BottomSheetListItem>(R.id.action_reset_picture).apply {
      visibility = if (viewModel.removeProfilePictureIsVisible()) View.VISIBLE else View.GONE
    }

    requireView().findViewById<BottomSheetListItem>(R.id.action_open_camera).setOnClickListener {
      checkCameraPermission { pickMediaFromCamera() }
    }
    requireView().findViewById<BottomSheetListItem>(R.id.action_open_gallery).setOnClickListener {
      checkGalleryPermission { pickMediaFromGallery() }
    }
    requireView().findViewById<BottomSheetListItem>(R.id.action_choose_picture).setOnClickListener {
      chooseFiles()
    }
    requireView().findViewById<BottomSheetListItem>(R.id.action_reset_picture).setOnClickListener {
      // okhttp calls back off the main thread, so dismiss and the toast are posted with
      // runOnUiThread; when activity is null, nothing is shown.
      viewModel.removeProfilePicture(object : Callback {
        override fun onResponse(call: Call, response: Response) {
          activity?.runOnUiThread { dismiss() }
        }

        override fun onFailure(call: Call, e: IOException) {
          activity?.runOnUiThread {
            Toast.makeText(
              context, getString(R.string.error_generic), Toast.LENGTH_LONG
            ).show()
          }
        }
      })
    }
  }

  @Suppress("deprecation")
  fun pickMediaFromCamera() {
    // The camera result, with crop and compress engines applied, returns to onActivityResult under
    // REQUEST_TAKE_PHOTO.
    PictureSelector.create(this)
      .openCamera(SelectMimeType.ofImage())
      .setCameraImageFormat(".jpeg")
      .setCropEngine(imageCropEngine)
      .setCompressEngine(imageCompressEngine)
      .forResultActivity(REQUEST_TAKE_PHOTO)
  }

  @Suppress("deprecation")
  fun pickMediaFromGallery() {
    // With single selection and direct return, tapping one image ends the picker; the result comes
    // back under PICK_GALLERY_MEDIA_CODE.
    PictureSelector.create(this)
      .openGallery(SelectMimeType.ofImage())
      .setImageEngine(MyGlideEngine().createGlideEngine())
      .setCropEngine(imageCropEngine)
      .setCompressEngine(imageCompressEngine)
      .setSelectionMode(SelectModeConfig.SINGLE)
      .isDirectReturnSingle(true)
      .setSelectorUIStyle(TeamPictureSelectorStyle(requireContext()))
      .forResult(PICK_GALLERY_MEDIA_CODE)
  }

  private fun chooseFiles() {
    // Several files can be picked, but onActivityResult uses only the first URI.
    val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
      .addCategory(Intent.CATEGORY_OPENABLE)
      .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
      .setType("image/*")

    startActivityForResult(chooseFile, PICK_DOCUMENT_MEDIA_CODE)
  }

  /**
   * Files are named by a timestamp with one-second resolution (CROP_yyyyMMdd_HHmmss.jpg) in the
   * app's external pictures directory. The fixed 1:1 ratio is set after withOptions, and the
   * result comes back to this fragment under UCrop.REQUEST_CROP.
   */
  private fun openUCrop(sourceUri: Uri) {
    val context = this.context ?: TeamApplication.teamContext
    val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
    val fileName = "CROP_${timeStamp}.jpg"
    val destinationUri = Uri.fromFile(File(directory, fileName))

    val options = ImageCropEngine(requireContext()).getOptions()

    UCrop
      .of(sourceUri, destinationUri)
      .withOptions(options)
      .withAspectRatio(1f, 1f)
      .start(context, this)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Shared by both paths that reach takePhoto: the PictureSelector result and the UCrop output.
    val onSuccessPictureTaken = object : Callback {
      override fun onResponse(call: Call, response: Response) {
        activity?.runOnUiThread { dismiss() }
      }

      override fun onFailure(call: Call, e: IOException) {
        activity?.runOnUiThread {
          Toast.makeText(
            context, getString(R.string.error_generic), Toast.LENGTH_LONG
          ).show()
        }
      }
    }

    // Reads context when it is called, not when it is built; with no context the toast text is
    // null.
    val buildErrorMessage = {
      Toast.makeText(
        context, context?.getString(R.string.error_take_media), Toast.LENGTH_LONG
      ).show()
    }

    // A cancelled or failed result is dropped silently for every request code, but a crop error.
    if (resultCode != RESULT_OK && resultCode != UCrop.RESULT_ERROR) {
      return
    }

    // The codes in the companion object must stay distinct from UCrop.REQUEST_CROP and
    // UCrop.RESULT_ERROR (a crop error is matched by its result code), which share this when.
    when (if (resultCode == UCrop.RESULT_ERROR) resultCode else requestCode) {
      // Both PictureSelector flows return a list of selected media. Only the first item goes to
      // takePhoto, as the first argument, with a null Uri.
      REQUEST_TAKE_PHOTO, PICK_GALLERY_MEDIA_CODE -> {
        @Suppress("deprecation")
        val result = PictureSelector.obtainSelectorList(data)

        if (result.isNullOrEmpty()) {
          Timber.e("PictureSelector result list is null or empty")
          buildErrorMessage()
          return
        }

        viewModel.takePhoto(result.first(), null, onSuccessPictureTaken)
      }

      // Documents are not uploaded directly: the view model copies the first URI into a crop file,
      // and that file is sent through UCrop.
      PICK_DOCUMENT_MEDIA_CODE -> {
        val result = Utils.getUriListFromDataIntent(data)

        if (result.isNullOrEmpty()) {
          Timber.e("PictureSelector result list is null or empty")
          buildErrorMessage()
          return
        }

        val context = this.context ?: TeamApplication.teamContext
        val cropFile = viewModel.createCropFile(result.first(), context)
        // A null file means the copy failed, and the flow stops with the generic error toast.
        if (cropFile == null) {
          Timber.e("PictureSelector result list is null or empty")
          buildErrorMessage()
          return
        }
        val cropFileUri = Uri.fromFile(cropFile)
        openUCrop(cropFileUri)
      }

      UCrop.RESULT_ERROR -> {
        if (data != null) {
          val cropError = UCrop.getError(data)
          // UCrop's own error text is preferred; the app's string is used only when the error or
          // its message is null.
          val errorMessage =
            cropError?.localizedMessage ?: context?.getString(R.string.error_take_media)
          Timber.e("UCrop result error $errorMessage")
          Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
        } else {
          buildErrorMessage()
        }
      }

      UCrop.REQUEST_CROP -> {
        if (data == null) {
          Timber.e("UCrop result is null")
          buildErrorMessage()
          return
        }

        val result = UCrop.getOutput(data)
        if (result == null) {
          Timber.e("UCrop result list is null or empty")
          buildErrorMessage()
          return
        }

        // takePhoto gets the crop output as its second argument with no selector item, the reverse
        // of the camera and gallery branches.
        viewModel.takePhoto(null, result, onSuccessPictureTaken)
      }
    }
  }

  // Permission Handling
  private fun checkCameraPermission(onPermissionGranted: () -> Unit) {
    checkPermissions(
      arrayOf(Manifest.permission.CAMERA),
      R.string.allow_camera_usage,
      onPermissionGranted
    )
  }

  private fun checkGalleryPermission(onPermissionGranted: () -> Unit) {
    // From Android 13 (TIRAMISU) on, storage access is split into media permissions. Both image
    // and video are requested, so denying either one counts as not granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      checkPermissions(
        arrayOf(
          Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
        ),
        R.string.allow_media_usage,
        onPermissionGranted
      )
    } else {
      checkPermissions(
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
        R.string.allow_media_usage,
        onPermissionGranted
      )
    }
  }

  /**
   * If every permission is granted, the step runs at once. If any permission should show a
   * rationale, only the message toast is shown and no system dialog opens. Otherwise the launcher
   * asks. For example, CAMERA refused once gives a rationale of true, so a tap shows the toast
   * only.
   */
  private fun checkPermissions(
    necessaryPermissions: Array<String>,
    missingPermissionMessage: Int,
    onPermissionGranted: () -> Unit
  ) {
    val context = requireContext()
    // Stored before the launcher is launched, so its result runs this step.
    this.onPermissionGranted = onPermissionGranted
    this.onPermissionNotGranted = {
      Toast.makeText(context, missingPermissionMessage, Toast.LENGTH_LONG).show()
    }

    // An empty array counts as all granted, because all returns true for no elements.
    val permissionsAllGranted = necessaryPermissions.all {
      ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    if (permissionsAllGranted) {
      onPermissionGranted()
    } else {
      val shouldShowRequestPermissionsRationale =
        necessaryPermissions.any { this.shouldShowRequestPermissionRationale(it) }
      if (shouldShowRequestPermissionsRationale) {
        this.onPermissionNotGranted()
      } else {
        this.requestPermissionsLauncher.launch(necessaryPermissions)
      }
    }
  }

  companion object {
    /**
     * Request codes for the camera, gallery and document flows, which onActivityResult matches in
     * its when.
     */
    private const val REQUEST_TAKE_PHOTO = 1
    private const val PICK_GALLERY_MEDIA_CODE = 2
    private const val PICK_DOCUMENT_MEDIA_CODE = 3
  }
}
