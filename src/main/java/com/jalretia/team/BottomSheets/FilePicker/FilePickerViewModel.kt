package com.jalretia.team.BottomSheets.FilePicker

import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.jalretia.team.Activities.Preview.UploadPreviewActivity
import com.jalretia.team.Managers.Persistence.FileManager

/**
 * Holds where the picked files go: the conversation (or the user of a conversation still to be
 * created) and the message they reply to. Scoped to the host activity, like the picker sheet uses it.
 */
class FilePickerViewModel : ViewModel() {

    private var conversationID: String? = null
    private var userID: String? = null
    private var repliedToMessageID: String? = null

    fun setConversationID(conversationID: String) {
        this.conversationID = conversationID
    }

    fun setUserID(userID: String) {
        this.userID = userID
    }

    fun setRepliedToMessageID(repliedToMessageID: String) {
        this.repliedToMessageID = repliedToMessageID
    }

    /* Local files go through the upload preview, where a description can be added */
    fun goToUploadPreviewActivity(paths: List<String>, fragment: Fragment) {
        UploadPreviewActivity.start(fragment, paths, conversationID, userID, repliedToMessageID)
    }

    /* A file picked in Drive is uploaded at once, with no description */
    fun getAttachmentFromDrive(drivePath: String) {
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(drivePath))
        FileManager.performFileUpload(conversationID, userID, drivePath, mimeType ?: "application/octet-stream", null, repliedToMessageID)
    }
}
