/*
 * Runs the attachment flows of the signed-in app against the server replacement. The flows are
 * sending a document, a gallery picture, a Drive file or a camera photo; opening and listing
 * received files; sorting, deleting and sharing from the files list; and changing a group's
 * picture. No real picker or camera runs: each request the app starts is caught by Robolectric's
 * shadows, and the test answers it with a result it builds. The test then checks what reached the
 * server through files() or what shows in the views. New bottom sheets are found by comparing
 * fragment lists before and after a tap. Several tests rebuild an activity with recreate to check
 * that a sheet shown at that moment closes instead of coming back.
 */
package com.jalretia.team

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Activities.Preview.UploadPreviewActivity
import com.jalretia.team.BottomSheets.FilePicker.FilePickerBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import com.luck.picture.lib.utils.DoubleUtils
import com.jalretia.team.BottomSheets.ImagePickerBottomSheetFragment.ImagePickerBottomSheetFragment
import android.Manifest
import android.graphics.Bitmap
import android.widget.ImageView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import com.jalretia.team.BottomSheets.AttachmentListOptionsBottomSheetFragment
import com.jalretia.team.BottomSheets.ListOrderBottomSheetFragment
import com.jalretia.team.Managers.Persistence.RealmManager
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

    /**
     * The device as the tests' process must make it: free space (Robolectric's StatFs reports none unless told), and a
     * clock that does not go back. Robolectric starts each test's clock anew, near zero, while PictureSelector keeps the
     * time of its last open in a static field, so it would take a test's first open for a double tap and ignore it.
     */
    @Before
    fun device() {
        listOf(Environment.getDataDirectory(), app.filesDir).forEach { ShadowStatFs.registerStats(it, 100_000, 50_000, 50_000) }
        // The field holds the last open's time. With each test's clock starting near zero, a first
        // open lies at least 1000 ms after -1000, so it counts as a new open.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -1000)
    }

    /**
     * Reads the conversation's messages back from the server and keeps only the file shares. The
     * tests read a share's text (the file name), description (the caption) and content_type.
     */
    private fun files(conv: String) = server.messages(conv).map { it.asJsonObject }.filter { it.get("type").asString == "file_share" }

    /** A file on the device, as the system's document picker would hand it. */
    private fun document(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

    /** Presses attach in [chat] and picks [option] of the sheet it opens. */
    private fun attach(chat: ConversationActivity, option: Int): FilePickerBottomSheetFragment {
        // Snapshot of the fragments before the tap, so that only a sheet added by this tap is
        // taken, not one left from an earlier attach.
        val before = chat.supportFragmentManager.fragments.toList()
        chat.findViewById<View>(R.id.message_attach).performClick()
        var sheet: FilePickerBottomSheetFragment? = null
        waitUntil("the file picker") {
            sheet = chat.supportFragmentManager.fragments.filterIsInstance<FilePickerBottomSheetFragment>().lastOrNull { it !in before }
            // The fragment alone is not enough: the option tapped next is a view inside it, so the
            // wait lasts until the sheet's view exists.
            sheet?.view != null
        }
        sheet!!.tap(option)
        return sheet!!
    }

    /** Picks [file] with the system's document picker and gives the upload preview it leads to. */
    private fun pickDocument(chat: ConversationActivity, file: File): UploadPreviewActivity {
        attach(chat, R.id.file_picker_document_option)
        val request = shadowOf(chat).nextStartedActivityForResult
        // The request must be a GET_CONTENT intent, the system's generic document picker.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Handling the result makes the chat start the upload preview, which is then launched the
        // way Android would.
        return launchStarted(UploadPreviewActivity::class.java)
    }

    @Test
    fun picksADocumentCaptionsItAndSendsIt() {
        // A one-to-one conversation between bob and alice with no name; conv is its server id, as
        // later used with server.messages.
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        val preview = pickDocument(chat, document("notes.txt", "meeting notes"))
        preview.findViewById<EditText>(R.id.et_text_composer_preview).setText("for monday")
        preview.findViewById<View>(R.id.fab_upload_files).performClick()
        // The upload runs in the background, so the test waits for the server to hold the file
        // before reading it.
        waitUntil("the file on the server") { files(conv).isNotEmpty() }
        // The file message's text is the picked file's name, and its description is the caption
        // typed in the preview.
        assertEquals("notes.txt", files(conv)[0].get("text").asString)
        assertEquals("for monday", files(conv)[0].get("description").asString)
        // Besides reaching the server, the sent file must show in the chat as a bubble titled with
        // its name.
        waitUntil("the file bubble") {
            views(chat.findViewById(R.id.messages_recycler)) { it.id == R.id.attachment_info_textView && (it as TextView).text.toString() == "notes.txt" }.isNotEmpty()
        }
    }

    @Test
    fun sendsADocumentWithASpaceInItsName() {
        val conv = server.createConversation("single", null, bob, alice)
        pickDocument(openChat(bob), document("week plan.txt", "monday")).findViewById<View>(R.id.fab_upload_files).performClick()
        waitUntil("the file on the server") { files(conv).isNotEmpty() }
        // A name with a space in it must still give the .txt file a text/plain content type on the
        // server.
        assertEquals("text/plain", files(conv)[0].get("content_type").asString)
    }

    @Test
    fun aDocumentGoneBeforeItIsSentShowsItsUploadFailed() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        val draft = document("draft.txt", "first draft")
        val preview = pickDocument(chat, draft)
        // The file is removed after the preview has opened but before the send, so the upload has
        // nothing to read.
        draft.delete()
        preview.findViewById<View>(R.id.fab_upload_files).performClick()
        waitUntil("the bubble's upload to stop") {
            // The bubble counts as stopped once its progress bar is gone. The check after it shows
            // that nothing reached the server.
            views(chat.findViewById(R.id.messages_recycler)) { it.id == R.id.bubble_attachment_container &&
                it.findViewById<TextView>(R.id.attachment_info_textView).text.toString() == "draft.txt" &&
                it.findViewById<View>(R.id.file_message_progressBar).visibility == View.GONE }.isNotEmpty()
        }
        assertTrue(files(conv).isEmpty())
    }

    /** Bob sends [name] to [conv]; alice opens it from its bubble in [chat] and sees the preview. */
    private fun openReceived(chat: ConversationActivity, conv: String, name: String, text: String): FilePreviewActivity {
        // The file is sent as bob from outside the app, so it reaches alice's open chat through
        // the server like any received file.
        OtherUser(server, bob).sendFile(conv, name, text.toByteArray(), "text/plain")
        var bubble: View? = null
        waitUntil("the file bubble") {
            bubble = views(chat.findViewById(R.id.messages_recycler)) { it.id == R.id.bubble_attachment_container &&
                it.findViewById<TextView>(R.id.attachment_info_textView).text.toString() == name }.firstOrNull()
            bubble != null
        }
        // Tapping the bubble of a received file makes the chat start the file preview.
        bubble!!.performClick()
        return launchStarted(FilePreviewActivity::class.java)
    }

    @Test
    fun opensAReceivedFileAfterDownloadingIt() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        val preview = openReceived(chat, conv, "report.txt", "quarterly numbers")
        // The file's content can only show after its download, so finding that text in a view
        // checks both the download and the display.
        waitUntil("the file's content") {
            views(preview.window.decorView) { it is TextView && it.text.toString() == "quarterly numbers" }.isNotEmpty()
        }
        // The preview also shows the file's name.
        assertTrue(views(preview.window.decorView) { it is TextView && it.text.toString() == "report.txt" }.isNotEmpty())
        // Downloads land in the app's files directory under Download/<conversation id>, with a
        // file name that ends in the original name.
        assertTrue(File(app.filesDir, "Download/$conv").listFiles()!!.any { it.name.endsWith("report.txt") })
    }

    @Test
    fun listsTheConversationsDownloadedFiles() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        openReceived(chat, conv, "b-minutes.txt", "minutes")
        // Waits until the download is on disk before going to the details, since the list checked
        // after it is the conversation's downloaded files.
        waitUntil("the download") { File(app.filesDir, "Download/$conv").listFiles()?.isNotEmpty() == true }
        // The avatar in the chat's bar opens the conversation's details; their documents option
        // opens the files list.
        chat.findViewById<View>(R.id.avatar_container).performClick()
        val details = launchStarted(ConversationDetailsActivity::class.java)
        details.findViewById<View>(R.id.media_documents_option).performClick()
        val list = launchStarted(AttachmentsListActivity::class.java)
        waitUntil("the file row") {
            views(list.window.decorView) { it.id == R.id.attachments_list_item_title && (it as TextView).text.toString() == "b-minutes.txt" }.isNotEmpty()
        }
    }

    /** Alice gets and opens bob's [files] (name to content), then opens the conversation's files list from its details. */
    private fun filesList(vararg files: Pair<String, String>): AttachmentsListActivity {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        for ((name, text) in files) openReceived(chat, conv, name, text)
        // Waits until there is one file on disk per pair; for example, two pairs mean two files in
        // Download/<id>. The list opened next then has every row.
        waitUntil("the downloads") { File(app.filesDir, "Download/$conv").listFiles()?.size == files.size }
        chat.findViewById<View>(R.id.avatar_container).performClick()
        launchStarted(ConversationDetailsActivity::class.java).findViewById<View>(R.id.media_documents_option).performClick()
        return launchStarted(AttachmentsListActivity::class.java)
    }

    /**
     * Titles of the list's rows, in the order views returns them. The sort checks compare these
     * lists directly.
     */
    private fun rows(list: Activity) =
        views(list.window.decorView) { it.id == R.id.attachments_list_item_title }.map { (it as TextView).text.toString() }

    /**
     * Takes the whole row whose title is the name; first() throws, and fails the test, when no row
     * has it.
     */
    private fun row(list: Activity, name: String) = views(list.window.decorView) { it.id == R.id.attachment_list_item_container &&
        it.findViewById<TextView>(R.id.attachments_list_item_title).text.toString() == name }.first()

    /** A finger on the row of [name]: a tap, or held for a long press. */
    private fun touch(list: Activity, name: String, long: Boolean) {
        val recycler = list.findViewById<RecyclerView>(R.id.attachments_recycler)
        var item = row(list, name)
        // Climbs from the row's container to the recycler's direct child, whose top is its offset
        // inside the recycler.
        while (item.parent != recycler) item = item.parent as View
        // x is the middle of the item's width; y adds the item's top to half its height, so both
        // events land inside that row in the recycler's coordinates.
        val x = item.width / 2f
        val y = item.top + item.height / 2f
        val t = SystemClock.uptimeMillis()
        // Down and up share the down time t. Between them the main looper runs for 800 ms for a
        // long press, well past the usual long-press timeout, or for 50 ms for a plain tap.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (long) 800 else 50))
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun sortsTheFilesListByNameOrSize() {
        // alpha.txt holds 1 byte and beta.txt 10, so the two orders differ: names descending gives
        // beta then alpha, and sizes ascending gives alpha then beta.
        var list = filesList("alpha.txt" to "a", "beta.txt" to "bbbbbbbbbb")
        fun orderSheet(): ListOrderBottomSheetFragment {
            list.findViewById<View>(R.id.order_list_bar).performClick()
            var sheet: ListOrderBottomSheetFragment? = null
            waitUntil("the order sheet") {
                // Takes the newest order sheet that has a view, that is, one actually shown.
                sheet = list.supportFragmentManager.fragments.filterIsInstance<ListOrderBottomSheetFragment>().lastOrNull { it.view != null }
                sheet != null
            }
            return sheet!!
        }
        orderSheet().tap(R.id.name_down_order)
        waitUntil("names descending") { rows(list) == listOf("beta.txt", "alpha.txt") }
        // Rotated while shown, the sheet has lost its callback: it closes
        orderSheet()
        // The list is rebuilt from its saved state while the sheet is open; the sheet must not
        // come back with it.
        list = recreate(list)
        assertTrue(list.supportFragmentManager.fragments.none { it is ListOrderBottomSheetFragment })
        // The bar of the rebuilt list still opens a working sheet, and its choice still sorts the
        // rows.
        orderSheet().tap(R.id.size_up_order)
        waitUntil("sizes ascending") { rows(list) == listOf("alpha.txt", "beta.txt") }
    }

    /** The options sheet that the "more" button of the row of [name] opens. */
    private fun optionsOf(list: AttachmentsListActivity, name: String): AttachmentListOptionsBottomSheetFragment {
        // Snapshot of the fragments before the tap, so that only an options sheet added by this
        // tap is taken and not an earlier row's.
        val before = list.supportFragmentManager.fragments.toList()
        row(list, name).findViewById<View>(R.id.attachment_list_item_moreButton).performClick()
        var sheet: AttachmentListOptionsBottomSheetFragment? = null
        waitUntil("the options") {
            sheet = list.supportFragmentManager.fragments.filterIsInstance<AttachmentListOptionsBottomSheetFragment>().lastOrNull { it.view != null && it !in before }
            sheet != null
        }
        return sheet!!
    }

    @Test
    fun deletesAFileFromItsOptionsAndSharesASelection() {
        // Three files, so that after one is deleted two are left to select and share.
        var list = filesList("keep.txt" to "k", "drop.txt" to "d", "other.txt" to "o")
        waitUntil("the rows") { rows(list).size == 3 }
        // Rotated while shown, the sheet has lost its files and listener: it closes
        optionsOf(list, "keep.txt")
        list = recreate(list)
        assertTrue(list.supportFragmentManager.fragments.none { it is AttachmentListOptionsBottomSheetFragment })
        waitUntil("the rows") { rows(list).size == 3 }
        // After the rebuild the rows come back, and the options of a row still act.
        optionsOf(list, "keep.txt").tap(R.id.open_with_attach_option)
        // Open-with starts a VIEW intent directly, with no chooser, whose data URI ends with the
        // row's file name.
        val open = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertTrue(open.data.toString().endsWith("keep.txt"))

        // This sheet is kept so that the later wait can tell the selection's sheet apart from it.
        val sheet = optionsOf(list, "drop.txt")
        sheet.tap(R.id.delete_attach_option)
        // Delete asks first; the positive button confirms.
        waitUntil("the confirmation") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Only which files are left matters here, so the rows are sorted before the comparison.
        waitUntil("the row gone") { rows(list).sorted() == listOf("keep.txt", "other.txt") }

        // A long press on keep.txt starts the selection, and the count shows as "1 " followed by
        // the files_selected string.
        touch(list, "keep.txt", long = true)
        waitUntil("the selection's count") { views(list.window.decorView) { it is TextView && it.text.toString() == "1 ${list.getString(R.string.files_selected)}" }.isNotEmpty() }
        // While the selection is open, a plain tap adds other.txt, giving two files.
        touch(list, "other.txt", long = false)
        waitUntil("the selection action") { views(list.window.decorView) { it.id == R.id.action_show_bottom_sheet }.isNotEmpty() }
        views(list.window.decorView) { it.id == R.id.action_show_bottom_sheet }.first().performClick()
        // `!== sheet` keeps the earlier drop.txt sheet, if it is still in the manager, from
        // passing for the sheet of the selection.
        waitUntil("the options of both") {
            list.supportFragmentManager.fragments.filterIsInstance<AttachmentListOptionsBottomSheetFragment>().any { it.view != null && it !== sheet }
        }
        // The newest shown options sheet is the one for the selection of two.
        list.supportFragmentManager.fragments.filterIsInstance<AttachmentListOptionsBottomSheetFragment>().last { it.view != null }
            .tap(R.id.share_attach_option)
        // Sharing goes through a chooser. Its EXTRA_INTENT is the SEND_MULTIPLE intent, with one
        // URI per selected file in EXTRA_STREAM, so 2 here.
        val chooser = shadowOf(app).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals(2, share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    /** A small PNG picture on the device. */
    private fun picture(name: String) = File(app.cacheDir, name).apply {
        // A 40×30 bitmap saved as PNG. The width of 40 is what the group-picture test later looks
        // for in the header.
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun picksAPictureFromTheGalleryAndSendsIt() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        // Media read permissions are granted before the gallery option is used.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        attach(chat, R.id.file_picker_gallery_option)
        val request = shadowOf(chat).nextStartedActivityForResult
        val photo = picture("beach.png")
        // The result is shaped the way PictureSelector returns a selection: a LocalMedia list
        // under EXTRA_RESULT_SELECTION, here pointing at the PNG.
        val picked = arrayListOf(LocalMedia().apply { realPath = photo.path; path = photo.path; mimeType = "image/png" })
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked))
        val preview = launchStarted(UploadPreviewActivity::class.java)
        preview.findViewById<View>(R.id.fab_upload_files).performClick()
        waitUntil("the picture on the server") { files(conv).isNotEmpty() }
        // The picture reaches the server with the mime type given in the LocalMedia.
        assertEquals("image/png", files(conv)[0].get("content_type").asString)
    }

    @Test
    fun picksAFileFromDriveThenTakesAPhotoWithTheCamera() {
        val conv = server.createConversation("single", null, bob, alice)
        // The device is given a camera feature before the camera option is used later in the test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val chat = openChat(bob)
        val drivePick = Intent(Intent.ACTION_PICK).setPackage("com.jalretia.drive").setType("text/plain")
        // Registers an activity for a text/plain PICK in the Drive package, so that this intent
        // resolves on the device.
        shadowOf(app.packageManager).addResolveInfoForIntent(drivePick,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.jalretia.drive"; name = "Picker" } })
        attach(chat, R.id.file_picker_drive_option)
        val drive = shadowOf(chat).nextStartedActivityForResult
        // The Drive request carries the signed-in user's email in its "email" extra.
        assertEquals(alice, drive.intent.getStringExtra("email"))
        val plan = document("plan.txt", "the plan")
        // The picked file comes back as a path in the "picked" extra. The file reaches the server
        // without any press on an upload button.
        shadowOf(chat).receiveResult(drive.intent, Activity.RESULT_OK, Intent("picked").putExtra("picked", plan.path))
        waitUntil("the Drive file on the server") { files(conv).any { it.get("text").asString == "plan.txt" } }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        attach(chat, R.id.file_picker_camera_option)
        // The camera request is answered like the gallery's, with a LocalMedia list, here a JPEG.
        val camera = shadowOf(chat).nextStartedActivityForResult
        val photo = picture("shot.jpeg")
        val taken = arrayListOf(LocalMedia().apply { realPath = photo.path; path = photo.path; mimeType = "image/jpeg" })
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, taken))
        // The photo leads to the upload preview, which is closed unsent: only that it starts is
        // checked.
        launchStarted(UploadPreviewActivity::class.java).finish()
    }

    @Test
    fun showsAThumbnailOfAPictureInItsBubble() {
        val conv = server.createConversation("single", null, bob, alice)
        val chat = openChat(bob)
        OtherUser(server, bob).sendFile(conv, "sunset.png", picture("sunset.png").readBytes(), "image/png")
        waitUntil("the thumbnail") {
            // The bubble's preview image counts as shown once it has a drawable.
            views(chat.findViewById(R.id.messages_recycler)) { it.id == R.id.preview_image && (it as ImageView).drawable != null }.isNotEmpty()
        }
    }

    @Test
    fun changesTheGroupsPictureFromItsDetails() {
        // A group conversation between alice and bob; unlike a one-to-one conversation, it has a
        // picture that can be changed from its details.
        val group = server.createConversation("group", null, alice, bob)
        val chat = openChat(bob)
        chat.findViewById<View>(R.id.avatar_container).performClick()
        var details = launchStarted(ConversationDetailsActivity::class.java)
        var sheet: ImagePickerBottomSheetFragment? = null
        fun pictureOptions() {
            details.findViewById<View>(R.id.fab_change_image).performClick()
            waitUntil("the picture options") {
                sheet = details.supportFragmentManager.fragments.filterIsInstance<ImagePickerBottomSheetFragment>().lastOrNull { it.view != null }
                sheet != null
            }
        }
        pictureOptions()
        // Rotated while shown, the sheet has lost its use and callbacks: it closes, and opens again on a tap
        details = recreate(details)
        assertTrue(details.supportFragmentManager.fragments.none { it is ImagePickerBottomSheetFragment })
        pictureOptions()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        sheet!!.tap(R.id.action_open_gallery)
        val request = shadowOf(details).nextStartedActivityForResult
        val cropped = picture("team.png")
        // cutPath and isCut make the result look like a cropped picture, with the crop being the
        // same PNG file.
        val picked = arrayListOf(LocalMedia().apply { realPath = cropped.path; path = cropped.path; cutPath = cropped.path; isCut = true; mimeType = "image/png" })
        shadowOf(details).receiveResult(request.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked))
        // The new picture shows on the server as an image_url on the group in alice's
        // conversations.
        waitUntil("the picture on the server") {
            server.conversationsOf(alice).first { it.asJsonObject.get("id").asString == group }.asJsonObject.has("image_url")
        }
        // Once the picture is sent, the sheet closes itself.
        waitUntil("the sheet closed") { !sheet!!.isAdded }
        // The app's stored copy of the group takes the new image URL before the header is checked.
        waitUntil("the app's copy of the group") { RealmManager.getConversation(group, details.realm)?.imageURL != null }
        // The details draw their header as they resume: the user comes back to them.
        controllers.last { it.get() === details }.pause().resume()
        // An intrinsic width of 40 matches the 40×30 picture, so the header now draws the uploaded
        // image.
        waitUntil("the new header image") { details.findViewById<ImageView>(R.id.image_toolbar).drawable?.intrinsicWidth == 40 }
    }
}
