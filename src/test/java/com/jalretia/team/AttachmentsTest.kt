package com.jalretia.team

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Activities.Preview.UploadPreviewActivity
import com.jalretia.team.BottomSheets.FilePicker.FilePickerBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.Before
import android.os.Environment
import org.robolectric.shadows.ShadowStatFs
import org.junit.Assert.assertTrue
import com.jalretia.team.Activities.Conversation.Attachment.AttachmentsListActivity
import com.jalretia.team.Activities.Conversation.ConversationDetails.ConversationDetailsActivity
import com.jalretia.zextrasfilepreview.FilePreviewActivity
import org.robolectric.Shadows.shadowOf
import java.io.File

class AttachmentsTest : AppTest() {
    private val alice = "alice@team.test"
    private val bob = "bob@team.test"

    /** The device has free space (Robolectric's StatFs reports none unless told). */
    @Before
    fun freeSpace() = listOf(Environment.getDataDirectory(), app.filesDir).forEach { ShadowStatFs.registerStats(it, 100_000, 50_000, 50_000) }

    private fun files(conv: String) = server.messages(conv).map { it.asJsonObject }.filter { it.get("type").asString == "file_share" }

    /** A file on the device, as the system's document picker would hand it. */
    private fun document(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

    /** Presses attach in [chat] and picks [option] of the sheet it opens. */
    private fun attach(chat: ConversationActivity, option: Int): FilePickerBottomSheetFragment {
        chat.findViewById<View>(R.id.message_attach).performClick()
        var sheet: FilePickerBottomSheetFragment? = null
        waitUntil("the file picker") {
            sheet = chat.supportFragmentManager.fragments.filterIsInstance<FilePickerBottomSheetFragment>().lastOrNull()
            sheet?.view != null
        }
        sheet!!.tap(option)
        return sheet!!
    }

    /** Picks [file] with the system's document picker and gives the upload preview it leads to. */
    private fun pickDocument(chat: ConversationActivity, vararg picked: File): UploadPreviewActivity {
        attach(chat, R.id.file_picker_document_option)
        val request = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked[0])))
        return launchStarted(UploadPreviewActivity::class.java)
    }

    @Test
    fun picksADocumentCaptionsItAndSendsIt() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        val preview = pickDocument(chat, document("notes.txt", "meeting notes"))
        preview.findViewById<EditText>(R.id.et_text_composer_preview).setText("for monday")
        preview.findViewById<View>(R.id.fab_upload_files).performClick()
        waitUntil("the file on the server") { files(conv).isNotEmpty() }
        assertEquals("notes.txt", files(conv)[0].get("text").asString)
        assertEquals("for monday", files(conv)[0].get("description").asString)
        waitUntil("the file bubble") {
            views(chat.findViewById(R.id.messages_recycler)) { it.id == R.id.attachment_info_textView && (it as TextView).text.toString() == "notes.txt" }.isNotEmpty()
        }
    }

    /** Bob sends [name] to [conv]; alice opens it from its bubble in [chat] and sees the preview. */
    private fun openReceived(chat: ConversationActivity, conv: String, name: String, text: String): FilePreviewActivity {
        OtherUser(server, bob).sendFile(conv, name, text.toByteArray(), "text/plain")
        var bubble: View? = null
        waitUntil("the file bubble") {
            bubble = views(chat.findViewById(R.id.messages_recycler)) { it.id == R.id.bubble_attachment_container &&
                it.findViewById<TextView>(R.id.attachment_info_textView).text.toString() == name }.firstOrNull()
            bubble != null
        }
        bubble!!.performClick()
        return launchStarted(FilePreviewActivity::class.java)
    }

    @Test
    fun opensAReceivedFileAfterDownloadingIt() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        val preview = openReceived(chat, conv, "report.txt", "quarterly numbers")
        waitUntil("the file's content") {
            views(preview.window.decorView) { it is TextView && it.text.toString() == "quarterly numbers" }.isNotEmpty()
        }
        assertTrue(views(preview.window.decorView) { it is TextView && it.text.toString() == "report.txt" }.isNotEmpty())
        assertTrue(File(app.filesDir, "Download/$conv").listFiles()!!.any { it.name.endsWith("report.txt") })
    }

    @Test
    fun listsTheConversationsDownloadedFiles() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        openReceived(chat, conv, "b-minutes.txt", "minutes")
        waitUntil("the download") { File(app.filesDir, "Download/$conv").listFiles()?.isNotEmpty() == true }
        chat.findViewById<View>(R.id.avatar_container).performClick()
        val details = launchStarted(ConversationDetailsActivity::class.java)
        details.findViewById<View>(R.id.media_documents_option).performClick()
        val list = launchStarted(AttachmentsListActivity::class.java)
        waitUntil("the file row") {
            views(list.window.decorView) { it.id == R.id.attachments_list_item_title && (it as TextView).text.toString() == "b-minutes.txt" }.isNotEmpty()
        }
    }
}
