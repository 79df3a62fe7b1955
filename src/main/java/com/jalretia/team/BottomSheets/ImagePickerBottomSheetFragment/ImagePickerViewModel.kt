/*
 * Holds the settings and result callbacks for an image picker sheet, and sends a cropped image to
 * the right place based on its use. setViewModel sets the use type, conversation UUID and
 * callbacks, so it is called before takePhoto. takePhoto passes the crop path to FileManager, then
 * either uploads the result as a user or conversation picture or hands it straight to onSuccess.
 * Each upload calls the caller's OkHttp Callback first and then onSuccess or onFailure.
 */
package com.jalretia.team.BottomSheets.ImagePickerBottomSheetFragment

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import com.luck.picture.lib.entity.LocalMedia
import com.jalretia.team.Managers.Network.NetworkManager
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber

class ImagePickerViewModel : ViewModel(){

    enum class ImagePickerUse {
        SELECT_PROFILE_PICTURE,
        SELECT_CONVERSATION_PICTURE,
        CREATE_GROUP_PICTURE,
    }

    /**
     * A null value makes takePhoto drop the processed image without any callback.
     */
    var useType: ImagePickerUse? = null

    var conversationUUID: String? = null

    /**
     * The default callbacks do nothing, so a result that arrives before setViewModel is ignored.
     */
    var onSuccess: (imagePath: String, mimeType: String, imageStream: InputStream) -> Unit =
        { _, _, _ -> }
    var onFailure: (error: String) -> Unit = { }

    fun setViewModel(
        useType: ImagePickerUse? = null,
        conversationUUID: String? = null,
        onSuccess: (imagePath: String, mimeType: String, imageStream: InputStream) -> Unit,
        onFailure: (error: String) -> Unit,
    ){
        this.useType = useType
        this.conversationUUID = conversationUUID
        this.onSuccess = onSuccess
        this.onFailure = onFailure
    }

    /* Copy an input stream to a cached file */
    fun createCropFile(uri : Uri, context: Context): File? {
        // Returns null both when the resolver gives no stream and when opening, creating or
        // copying throws.
        return try {
            val inputStream: InputStream = context.contentResolver.openInputStream(uri) ?: return null
            inputStream.use { input ->
                val tempFile = File.createTempFile("CROP_" + System.currentTimeMillis(), ".png", context.cacheDir)
                // The inner use closes the output file and the outer use closes the source stream,
                // even if the copy throws.
                FileOutputStream(tempFile).use { output -> input.copyTo(output) }
                tempFile
            }
        }catch (e : Exception){
            e.printStackTrace()
            null
        }
    }

    // Visible only when picking the profile picture and the user already has one
    fun removeProfilePictureIsVisible(): Boolean {
        // The realm is opened and closed within this call, and the user is looked up before the
        // close.
        val realm = RealmManager.getRealmInstance()
        val user = RealmManager.getUser(PreferencesManager.userUUID, realm)
        RealmManager.closeRealmInstance(realm)
        // A null user or a null or empty URL both count as having no picture.
        return useType == ImagePickerUse.SELECT_PROFILE_PICTURE && !user?.profilePicURL.isNullOrEmpty()
    }

    fun removeProfilePicture(callback: Callback) {
        NetworkManager.deleteUserPicture(callback)
    }

    fun takePhoto(newImage: LocalMedia? = null, newUri: Uri? = null, callback: Callback) {

        if(newImage == null && newUri == null){
            Timber.e("tackPhoto have null object")
        } else {
            // When both are given, newImage.cutPath wins over the Uri path.
            FileManager.manageCropImageResult(if (newImage != null) newImage.cutPath else "${newUri!!.path}") { imagePath, mimeType, inputStream ->
                when(useType) {
                    ImagePickerUse.SELECT_PROFILE_PICTURE -> uploadUserPicture(imagePath, mimeType, inputStream, callback)
                    ImagePickerUse.SELECT_CONVERSATION_PICTURE -> uploadConversationPicture(imagePath, mimeType, inputStream, callback)
                    ImagePickerUse.CREATE_GROUP_PICTURE -> onSuccess.invoke(imagePath, mimeType, inputStream)
                    // No use type means nothing is uploaded and no callback fires.
                    null -> Unit
                }
            }
        }

    }

    private fun uploadUserPicture(
        imagePath: String,
        mimeType: String,
        inputStream: InputStream,
        callback: Callback
    ) {
        NetworkManager.uploadUserPicture(mimeType, inputStream, object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The caller's callback runs before onSuccess, so the caller sees the raw response
                // first.
                callback.onResponse(call, response)
                onSuccess.invoke(imagePath, mimeType, inputStream)
            }

            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(call, e)
                // A null exception message is passed on as an empty string.
                onFailure.invoke(e.message ?: "")
            }
        })
    }

    private fun uploadConversationPicture(
        imagePath: String,
        mimeType: String,
        inputStream: InputStream,
        callback: Callback
    ) {

        // A missing UUID reports failure with an empty message, and the caller's Callback is never
        // called.
        if(conversationUUID.isNullOrEmpty()){
            Timber.e("conversationUUID in null or empty")
            onFailure("")
        } else {

            // The !! relies on the null-or-empty check just above.
            NetworkManager.uploadConversationPicture(
                mimeType, inputStream, conversationUUID!!, object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        callback.onResponse(call, response)
                        onSuccess.invoke(imagePath, mimeType, inputStream)
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        callback.onFailure(call, e)
                        onFailure.invoke(e.message ?: "")
                    }
                }
            )
        }
    }
}
