/*
 * Renders one chat message as a bubble view that can be rebound to another message: setup writes a
 * Message into an inflated layout and resets every part that an earlier binding may have changed.
 * setup runs a fixed sequence: background shape, sender name, reply/forward caption, text, time
 * and read status, then either the attachment block or the link-preview block. It ends with
 * setupMargins, which reads the visibilities those steps left behind to space the inner elements
 * and the bubble itself. The previous and next messages and the divider types decide grouping: a
 * same-sender run with no divider gets square backgrounds, no repeated name and zero top spacing.
 * Link previews load asynchronously and are applied only while boundMessageUUID still matches the
 * message that started the request.
 */
package com.jalretia.team.Components

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.flexbox.FlexboxLayout
import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.Activities.Conversation.Conversation.ConversationActivity
import com.jalretia.team.Extend.GlideApp
import com.jalretia.team.Interface.MessageBubbleInterface
import com.jalretia.team.Managers.Persistence.FileManager
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.Models.Realm.MessageLink
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasfilepreview.Utils.Enums.FileType

import io.github.ponnamkarthik.richlinkpreview.MetaData
import io.github.ponnamkarthik.richlinkpreview.ResponseListener
import io.github.ponnamkarthik.richlinkpreview.RichPreview
import io.realm.Realm

import java.util.Locale

import unnamed.MimeTypes

/**
 * The only constructor takes an AttributeSet, so the view is built from XML; a bubble is meant to
 * be rebound through setup rather than rebuilt for each message.
 */
class MessageBubble : LinearLayout {
    // Uuid of the message this bubble currently shows.
    private var boundMessageUUID: String? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.theme
            .obtainStyledAttributes(
                attrs,
                R.styleable.MessageBubble,
                0,
                0
            ).recycle()

        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // which every findViewById call in this class relies on.
        inflater.inflate(R.layout.component_message_bubble, this, true)
    }

    /**
     * previousMessage and messageDividerType drive the sender name and top spacing; nextMessage
     * and nextMessageDividerType only shape the background; realm is passed on to the caption. It
     * changes views, so it must run on the main thread.
     */
    fun setup(
        message: Message,
        previousMessage: Message? = null,
        nextMessage: Message? = null,
        messageDividerType: MessageDividerType,
        nextMessageDividerType: MessageDividerType? = null,
        conversationType: Enums.ConversationTypes,
        listener: MessageBubbleInterface? = null,
        realm: Realm
    ) {
        // Recorded first so that a link-preview callback started for an earlier binding can see
        // that the view has been rebound and drop its result.
        boundMessageUUID = message.uuid
        setBubbleBackground(message, nextMessage, nextMessageDividerType)
        // Must run before setupBubbleForAttachment, which reads the name and caption visibility
        // set here to choose the attachment's corner radius.
        setupBubbleBase(message, previousMessage, messageDividerType, conversationType, realm)
        setupBubbleReadStatus(message)
        setLongClickAction(message, listener)
        // Only FILE_SHARE messages get the attachment block; every other type takes the text path,
        // which also hides attachment views left from a previous binding.
        if (message.type == Enums.MessageTypes.FILE_SHARE.value)
            setupBubbleForAttachment(message)
        else
            setupBubbleWithoutAttachment(message, realm)
        // The else branch clears the listener so a reused bubble stops scrolling to the reply
        // target of its previous message; with a null listener, or a replied message without a
        // uuid, the click does nothing.
        if (message.isReply())
            findViewById<MessageCaption>(R.id.reply_forward_caption).setOnClickListener {
                listener?.apply {
                    message.repliedMessage?.let {
                        it.uuid?.let { repliedUUID ->
                            scrollToMessage(repliedUUID)
                        }
                    }
                }
            }
        else
            findViewById<MessageCaption>(R.id.reply_forward_caption).setOnClickListener(null)

        // Runs last because it derives every top margin from the visibilities that the preceding
        // steps set.
        setupMargins(message, previousMessage, messageDividerType)
    }

    private fun setLongClickAction(
        message: Message,
        listener: MessageBubbleInterface?
    ) {
        // Returns true for every message type, so the long press is always consumed, but only TEXT
        // and FILE_SHARE messages reach the listener; for other types it does nothing.
        val longClickAction = {
            if ((message.type == Enums.MessageTypes.TEXT.value || message.type == Enums.MessageTypes.FILE_SHARE.value))
                listener?.setOnLongClickListener(message)
            true
        }

        val bubbleContainer = findViewById<ConstraintLayout>(R.id.bubble_view)
        // The same handler goes on the bubble, the caption, the link preview and the attachment,
        // so a long press on any of them behaves the same.
        bubbleContainer.setOnLongClickListener {
            longClickAction()
        }
        val bubbleCaption = findViewById<MessageCaption>(R.id.reply_forward_caption)
        bubbleCaption.setOnLongClickListener {
            longClickAction()
        }

        val bubbleLinkPreview = findViewById<LinearLayout>(R.id.link_preview_container)
        bubbleLinkPreview.setOnLongClickListener {
            longClickAction()
        }

        val bubbleAttachment = findViewById<ConstraintLayout>(R.id.bubble_attachment_container)
        bubbleAttachment.setOnLongClickListener {
            longClickAction()
        }
    }

    private fun setBubbleBackground(
        message: Message,
        nextMessage: Message?,
        nextMessageDividerType: MessageDividerType?
    ) {
        val bubbleContainer = findViewById<ConstraintLayout>(R.id.bubble_view)
        // The square drawable is used when the next message has the same sender uuid and no
        // divider separates them, so a run of bubbles reads as one block; the last bubble of a
        // run, or one followed by a divider or another sender, gets the normal shape.
        if (nextMessage?.from?.uuid == message.from?.uuid
            && nextMessageDividerType == MessageDividerType.HIDE
        ) {
            if (message.isMine())
                bubbleContainer.setBackgroundResource(R.drawable.background_my_bubble_square)
            else
                bubbleContainer.setBackgroundResource(R.drawable.background_others_bubble_square)
        } else {
            if (message.isMine())
                bubbleContainer.setBackgroundResource(R.drawable.background_my_bubble_normal)
            else
                bubbleContainer.setBackgroundResource(R.drawable.background_others_bubble_normal)
        }
    }

    private fun setupBubbleBase(
        message: Message,
        previousMessage: Message?,
        messageDividerType: MessageDividerType,
        conversationType: Enums.ConversationTypes,
        realm: Realm
    ) {
        setupSenderName(message, previousMessage, messageDividerType, conversationType)
        setupMessageCaption(message, realm)
        setupMessageText(message)
        setupBottomRightData(message)
        // Own messages align to the end of the row, others to the start.
        val bubble = findViewById<ConstraintLayout>(R.id.bubble_view)
        (bubble.layoutParams as LinearLayout.LayoutParams).gravity =
            if (message.isMine()) Gravity.END else Gravity.START
        // Hidden on every bind so a preview from the previous message never shows;
        // urlPreviewManagement may make it visible again later in setup.
        findViewById<LinearLayout>(R.id.link_preview_container).visibility = View.GONE
    }

    /**
     * Inner elements stack as name, caption, attachment, link preview, text; each gets
     * ELEMENTS_TOP_MARGIN only if some element above it is visible, so the first visible element
     * sits flush with the bubble top. Example: hidden name, visible caption and text only gives
     * the caption 0 and the text ELEMENTS_TOP_MARGIN.
     */
    private fun setupMargins(
        message: Message,
        previousMessage: Message?,
        messageDividerType: MessageDividerType
    ) {
        val caption = findViewById<MessageCaption>(R.id.reply_forward_caption)
        (caption.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            if (findViewById<TextView>(R.id.user_name_textView).visibility == View.VISIBLE)
                ELEMENTS_TOP_MARGIN
            else
                0
        val attachmentContainer = findViewById<ConstraintLayout>(R.id.bubble_attachment_container)
        val marginAttachment =
            if (findViewById<TextView>(R.id.user_name_textView).visibility == View.VISIBLE
                || findViewById<MessageCaption>(R.id.reply_forward_caption).visibility == View.VISIBLE
            )
                ELEMENTS_TOP_MARGIN
            else 0
        (attachmentContainer.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            marginAttachment

        val urlPreview = findViewById<LinearLayout>(R.id.link_preview_container)
        val marginUrl =
            if (findViewById<TextView>(R.id.user_name_textView).visibility == View.VISIBLE
                || findViewById<MessageCaption>(R.id.reply_forward_caption).visibility == View.VISIBLE
                || findViewById<ConstraintLayout>(R.id.bubble_attachment_container).visibility == View.VISIBLE
            )
                ELEMENTS_TOP_MARGIN
            else 0
        (urlPreview.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            marginUrl

        val textContainer = findViewById<FlexboxLayout>(R.id.text_container)
        val textContainerMargin =
            if (findViewById<TextView>(R.id.user_name_textView).visibility == View.VISIBLE
                || findViewById<MessageCaption>(R.id.reply_forward_caption).visibility == View.VISIBLE
                || findViewById<ConstraintLayout>(R.id.bubble_attachment_container).visibility == View.VISIBLE
                || findViewById<LinearLayout>(R.id.link_preview_container).visibility == View.VISIBLE
            )
                ELEMENTS_TOP_MARGIN
            else
                0
        (textContainer.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            textContainerMargin
        // Set margin on the whole bubble (external)
        (layoutParams as LinearLayout.LayoutParams).let { params ->
            val isPrecededBySameType =
                previousMessage?.type == Enums.MessageTypes.TEXT.value
                        || previousMessage?.type == Enums.MessageTypes.FILE_SHARE.value
                        || previousMessage?.type == Enums.MessageTypes.DELETED.value
            // The wide margin is on the side away from the sender's edge: own messages get 46 dp
            // on the left and 6 dp on the right, others the reverse, each converted by
            // Utils.dpAsPixels.
            val leftMargin =
                if (message.isMine())
                    bubbleMarginStartEndBig
                else
                    bubbleMarginStartEndSmall
            val rightMargin =
                if (message.isMine())
                    bubbleMarginStartEndSmall
                else
                    bubbleMarginStartEndBig
            // A shown divider already separates the bubble, so it gets no top margin. Without one,
            // a writing message, or a message that continues the same sender after a TEXT,
            // FILE_SHARE or DELETED message, gets the series margin of 0 dp; anything else gets
            // the normal 4 dp.
            val topMargin = when (messageDividerType) {
                MessageDividerType.HIDE -> {
                    if (message.isWriting())
                        bubbleMarginTopSeries
                    else
                        if (previousMessage?.from?.uuid == message.from?.uuid && isPrecededBySameType) {
                            bubbleMarginTopSeries
                        } else
                            bubbleMarginTopNormal
                }
                else -> 0
            }
            // The bottom margin is always 0; vertical spacing between bubbles comes only from the
            // lower bubble's top margin.
            params.setMargins(leftMargin, topMargin, rightMargin, 0)
        }
    }

    private fun setupBottomRightData(message: Message) {
        // Bottom right info
        if (!message.isWriting()) {
            // The time row is hidden for writing messages and shown for every other message.
            val time: String =
                Utils.getCorrectDateString(message.date, Enums.DateType.MESSAGE_TIME)
            findViewById<TextView>(R.id.time_textView).text = time
            findViewById<LinearLayout>(R.id.bottom_right_info_container).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.bottom_right_info_container).visibility = View.GONE
        }
        // Edited takes priority over forwarded when both hold, since a single text view carries
        // the label.
        if (message.isEdited() || message.isForwarded()) {
            findViewById<TextView>(R.id.fwd_edit_textView).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.fwd_edit_textView).text =
                if (message.isEdited())
                    context.getString(R.string.edited)
                else
                    context.getString(R.string.forwarded)
        } else {
            findViewById<TextView>(R.id.fwd_edit_textView).visibility =
                View.GONE
        }
    }

    private fun setupMessageText(message: Message) {
        val text = message.getMessageText()
        findViewById<TextView>(R.id.message_text_textView).apply {
            // A forwarded message's own text is replaced by a single space; setupMessageCaption
            // passes the forwarded message itself to the caption.
            this.text = if (message.isForwarded()) " " else text
            visibility =
                if (text.isEmpty() || message.isForwarded() && message.type == Enums.MessageTypes.FILE_SHARE.value)
                    View.GONE
                else
                    View.VISIBLE
            // Deleted and writing messages share the secondary colour and italic style, which sets
            // them apart from normal content.
            setTextColor(
                if (message.isDeleted() || message.isWriting())
                    ContextCompat.getColor(context, R.color.textBody2)
                else
                    ContextCompat.getColor(context, R.color.textBody1)
            )
            setTypeface(
                null,
                if (message.isDeleted() || message.isWriting())
                    Typeface.ITALIC
                else
                    Typeface.NORMAL
            )
        }
    }

    private fun setupMessageCaption(
        message: Message,
        realm: Realm
    ) {
        // Deleted messages never show a caption, even when they were replies or forwards.
        if (!message.isDeleted() && (message.isReply() || message.isForwarded())) {
            val repliedMessage: Message
            val captionType: MessageCaption.CaptionType
            if (message.isReply()) {
                // A reply is captioned with the message it answers; isReply() is expected to imply
                // repliedMessage is set, since !! throws otherwise.
                repliedMessage = message.repliedMessage!!
                captionType = MessageCaption.CaptionType.REPLY
            } else {
                captionType = MessageCaption.CaptionType.FORWARD
                // A forward is captioned with the message itself.
                repliedMessage = message
            }
            findViewById<MessageCaption>(R.id.reply_forward_caption).visibility = View.VISIBLE
            findViewById<MessageCaption>(R.id.reply_forward_caption).setup(
                repliedMessage,
                captionType,
                realm
            )
            findViewById<MessageCaption>(R.id.reply_forward_caption).setBackgroundResource(
                if (message.isMine())
                    R.drawable.background_my_bubble_caption
                else
                    R.drawable.background_others_bubble_caption
            )
        } else {
            findViewById<MessageCaption>(R.id.reply_forward_caption).visibility = View.GONE
        }
    }

    private fun setupSenderName(
        message: Message,
        previousMessage: Message?,
        messageDividerType: MessageDividerType,
        conversationType: Enums.ConversationTypes
    ) {
        val PrecededBySameType =
            previousMessage?.type == Enums.MessageTypes.TEXT.value
                    || previousMessage?.type == Enums.MessageTypes.FILE_SHARE.value
                    || previousMessage?.type == Enums.MessageTypes.DELETED.value
        // The name shows only in non-SINGLE conversations, on others' messages that are not
        // writing indicators, and not when the previous message has an equal from, is TEXT,
        // FILE_SHARE or DELETED, and no divider comes between them. This check compares the from
        // objects with ==, whereas the background and margin code compare sender uuids.
        val shouldShowSenderName =
            conversationType != Enums.ConversationTypes.SINGLE && !message.isMine() && !message.isWriting() && !(previousMessage?.from == message.from && PrecededBySameType && messageDividerType == MessageDividerType.HIDE)

        // Sender --> on top, base on conversation type
        if (shouldShowSenderName) {
            findViewById<TextView>(R.id.user_name_textView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.user_name_textView).setTextColor(
                message.from?.colorForAvatar ?: Color.TRANSPARENT
            )
            // Falls back to the sender uuid when the name is null; the colour above falls back to
            // transparent when the sender has no avatar colour.
            findViewById<TextView>(R.id.user_name_textView).text =
                message.from?.name ?: message.from?.uuid
        } else
            findViewById<TextView>(R.id.user_name_textView).visibility = View.GONE
    }

    private fun setupBubbleReadStatus(message: Message) {
        // need to be shown only if message is mine
        if ((message.isTemporary || !PreferencesManager.hideMessageReads) && message.isMine() && !message.isDeleted()) {
            findViewById<ImageView>(R.id.read_status_icon_imageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.read_status_icon_imageView).setImageDrawable(
                message.getReadStatusIcon(context)
            )
            findViewById<ImageView>(R.id.read_status_icon_imageView).setColorFilter(
                message.getReadStatusColor(
                    context
                )
            )
        } else
            findViewById<ImageView>(R.id.read_status_icon_imageView).visibility = View.GONE
    }

    private fun setupBubbleForAttachment(message: Message) {
        // A null contentType is treated as an empty string for both the file-type lookup and the
        // extension lookup below.
        val type = FileType.initFromMimeType(message.contentType ?: "")
        val isPreviewAvailable = with(Utils) { type.isPreviewAvailable() }
        // corner radius of the attachment outline
        var additionalTopMargin =
            if (findViewById<TextView>(R.id.user_name_textView).visibility == View.VISIBLE
                || findViewById<MessageCaption>(R.id.reply_forward_caption).visibility == View.VISIBLE
            )
                // Rounding applies only when the attachment is the first element in the bubble;
                // with a name or caption above it the radius is 0 and the outline is a plain
                // rectangle.
                0
            else Utils.dpAsPixels(5)

        val attachmentContainer = findViewById<ConstraintLayout>(R.id.bubble_attachment_container)
        attachmentContainer.visibility = View.VISIBLE
        // The rectangle extends past the right and bottom edges for own messages, or past the left
        // and bottom edges for others, by the radius itself. Only one top corner therefore lies
        // inside the view and is visibly rounded: top-left for own messages, top-right for others.
        // Example: width 200 and radius r give an own rectangle from 0 to 200+r.
        attachmentContainer.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(
                view: View?,
                outline: Outline?
            ) {
                val x = view?.width ?: 0
                val y = view?.height ?: 0
                // Evaluated whenever the outline is computed, not at bind time; a message that is
                // no longer valid in Realm gets the second shape.
                if (message.isValid && message.isMine())
                    outline?.setRoundRect(
                        0,
                        0,
                        x + additionalTopMargin,
                        y + additionalTopMargin,
                        additionalTopMargin.toFloat()
                    )
                else
                    outline?.setRoundRect(
                        0 - additionalTopMargin,
                        0,
                        x,
                        y + additionalTopMargin,
                        additionalTopMargin.toFloat()
                    )
            }
        }
        // Without this flag the outline would not clip the container's children.
        attachmentContainer.clipToOutline = true
        attachmentContainer.setOnClickListener {
            // Opening is blocked only while the upload is STARTED or IN_PROGRESS; a null upload
            // status counts as finished.
            if (message.uploadStatus == null
                || (message.uploadStatus != Enums.UploadStatus.IN_PROGRESS.ordinal) && message.uploadStatus != Enums.UploadStatus.STARTED.ordinal
            )
                FileManager.openFile(message)
            else
                Toast.makeText(
                    attachmentContainer.context, attachmentContainer.context.getString(R.string.wait_upload_open),
                    Toast.LENGTH_SHORT
                ).show()
        }
        (findViewById<TextView>(R.id.attachment_size_extension_textView).layoutParams as FlexboxLayout.LayoutParams).isWrapBefore =
            true
        (findViewById<ConstraintLayout>(R.id.bubble_container).layoutParams as ConstraintLayout.LayoutParams).matchConstraintMaxWidth =
            if (isPreviewAvailable)
                // Files with a preview are capped at 300 dp wide, all others at 500 dp.
                Utils.dpAsPixels(ATTACHMENT_PREVIEW_WIDTH)
            else
                Utils.dpAsPixels(MAX_BUBBLE_WIDTH)

        val extension = MimeTypes.getDefaultExt(message.contentType ?: "")

        val builder = StringBuilder()
        // Example: extension pdf and a finished upload give "PDF • " followed by the size string,
        // while during an upload the label is just "PDF". Without an extension the label is the
        // size alone, even during an upload.
        if (!extension.isNullOrEmpty())
            builder.append(extension.uppercase(Locale.ROOT))
        if (message.uploadStatus == null
            || (message.uploadStatus != Enums.UploadStatus.IN_PROGRESS.ordinal) && message.uploadStatus != Enums.UploadStatus.STARTED.ordinal
        )
            builder
                .append(" • ")
                .append(Utils.fromBytesToSizeString(message.sizeInBytes?.toFloat() ?: 0f))
        findViewById<TextView>(R.id.attachment_size_extension_textView).text =
            if (extension.isNullOrEmpty())
                Utils.fromBytesToSizeString(message.sizeInBytes?.toFloat() ?: 0f)
            else {
                builder.toString()
            }
        findViewById<TextView>(R.id.attachment_info_textView).text = message.text
        findViewById<TextView>(R.id.text_photo_name_textView).text = message.text
        findViewById<ImageView>(R.id.attachment_info_imageView).apply {
            setImageDrawable(type.getDrawable(context))
        }

        // Image types show the name in the photo-style container; any other type uses the info
        // row.
        if (message.contentType?.contains("image/") == true) {
            findViewById<LinearLayout>(R.id.text_photo_container).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.attachment_info_container).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.text_photo_container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.attachment_info_container).visibility = View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.file_preview_container).visibility =
            if (isPreviewAvailable)
                View.VISIBLE
            else
                View.GONE

        // adjust background color
        if (isPreviewAvailable)
            findViewById<ConstraintLayout>(R.id.bubble_attachment_container).setBackgroundColor(
                ContextCompat.getColor(context, R.color.preview_background)
            )
        else
            findViewById<ConstraintLayout>(R.id.bubble_attachment_container).setBackgroundColor(
                ContextCompat.getColor(context, R.color.attachment_info_background)
            )

        // --- preview/file info visibility ---
        GlideApp.with(context).clear(findViewById<ImageView>(R.id.preview_image))
        // The previous Glide request is cleared and its drawable removed before anything new
        // loads, so a reused view cannot show or later receive the old preview.
        findViewById<ImageView>(R.id.preview_image).setImageDrawable(null)
        findViewById<LinearLayout>(R.id.preview_placeholder_container).visibility = View.VISIBLE
        findViewById<TextView>(R.id.attachment_size_extension_textView).visibility = View.VISIBLE

        // IN_PROGRESS shows a determinate bar, STARTED an indeterminate one; any other status
        // hides the bar and loads the preview.
        if (message.uploadStatus == Enums.UploadStatus.IN_PROGRESS.ordinal) {
            // A null progress is shown as 0.
            val progress = message.uploadProgress ?: 0
            findViewById<ProgressBar>(R.id.file_message_progressBar).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.file_message_progressBar).isIndeterminate = false
            findViewById<ProgressBar>(R.id.file_message_progressBar).progress = progress
        } else if (message.uploadStatus == Enums.UploadStatus.STARTED.ordinal) {
            findViewById<ProgressBar>(R.id.file_message_progressBar).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.file_message_progressBar).isIndeterminate = true
        } else {
            findViewById<ProgressBar>(R.id.file_message_progressBar).visibility = View.GONE
            // get preview
            if (isPreviewAvailable)
                // The placeholder stays visible until Glide delivers an image and is forced
                // visible again on failure. Both callbacks return false, so Glide still places the
                // result or error into the target itself.
                GlideApp.with(context)
                    .load(Utils.getGlideUrlWithHeaders(message.getPreviewURL()))
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            findViewById<LinearLayout>(R.id.preview_placeholder_container).visibility =
                                View.VISIBLE
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            findViewById<LinearLayout>(R.id.preview_placeholder_container).visibility =
                                View.GONE
                            return false
                        }
                    })
                    .into(findViewById<ImageView>(R.id.preview_image))
            // Clips the preview image to its own outline.
            findViewById<ImageView>(R.id.preview_image).clipToOutline = true
        }
    }

    /**
     * Undoes the attachment path's layout changes (wrap-before flag, narrower maximum width,
     * visible containers) so a reused bubble that last showed a file renders as plain text. The
     * realm parameter is accepted but not used here.
     */
    private fun setupBubbleWithoutAttachment(
        message: Message,
        realm: Realm
    ) {
        (findViewById<TextView>(R.id.attachment_size_extension_textView).layoutParams as FlexboxLayout.LayoutParams).isWrapBefore =
            false
        (findViewById<ConstraintLayout>(R.id.bubble_container).layoutParams as ConstraintLayout.LayoutParams).matchConstraintMaxWidth =
            Utils.dpAsPixels(MAX_BUBBLE_WIDTH)
        findViewById<ConstraintLayout>(R.id.bubble_attachment_container).visibility = View.GONE
        findViewById<TextView>(R.id.attachment_size_extension_textView).visibility = View.GONE

        // URL PREVIEW
        if (!message.isDeleted())
            // Deleted messages never get a link preview.
            urlPreviewManagement(message)
    }

    private fun urlPreviewManagement(message: Message) {
        // Captured as a plain value for the asynchronous callback, which compares it with
        // boundMessageUUID.
        val messageUUID = message.uuid
        // check if preview already show
        if (message.getMessageLink() != null)
            setUrlPreview(message.getMessageLink()!!)
        else {
            // check if message need link preview
            findViewById<LinearLayout>(R.id.link_preview_container).visibility =
                View.GONE
            val links: List<String> =
                Utils.getLinksFromString(message.getMessageText())
            // A preview is fetched only when the text holds exactly one link; with zero or several
            // links the container stays hidden.
            if (links.size == 1) {
                val richPreview = RichPreview(object : ResponseListener {
                    override fun onData(metaData: MetaData?) {
                        // The result is applied only when the current activity is a
                        // ConversationActivity, on that activity's UI thread; otherwise it is
                        // dropped and nothing is stored.
                        val act = TeamApplication.currentActivity
                        if (act is ConversationActivity) act.runOnUiThread {
                            // add preview link
                            val messageLink =
                                RealmManager.createOrUpdateMessageLink(
                                    messageUUID,
                                    metaData,
                                    links.first()
                                )

                            // The link is stored before the rebinding check, so it is saved in
                            // Realm even if this view has moved on to another message; a null
                            // result ends the callback with nothing shown.
                            messageLink ?: return@runOnUiThread
                            // The bubble may now show another message.
                            if (boundMessageUUID != messageUUID) return@runOnUiThread

                            setUrlPreview(messageLink)
                        }
                    }

                    // Errors are ignored, which leaves the link preview container hidden.
                    override fun onError(e: java.lang.Exception?) {}
                })
                richPreview.getPreview(links.first())
            }
        }
    }

    internal fun setUrlPreview(messageLink: MessageLink) {
        // check if metadata available
        if (messageLink.title.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.link_preview_container).visibility =
                View.GONE
            return
        }

        findViewById<LinearLayout>(R.id.link_preview_container).visibility =
            View.VISIBLE
        // set title
        findViewById<TextView>(R.id.link_title_textView).text = messageLink.title
        // set click url
        findViewById<LinearLayout>(R.id.link_preview_container).setOnClickListener {
            // Opens clickableLink rather than the displayed link string, through the current
            // activity; if there is no current activity, nothing starts.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(messageLink.clickableLink)
            TeamApplication.currentActivity?.startActivity(intent)
        }
        // check if we have subtitle
        if (messageLink.description.isNullOrEmpty()) {
            findViewById<TextView>(R.id.link_subtitle_textView).visibility =
                View.GONE
        } else {
            findViewById<TextView>(R.id.link_subtitle_textView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.link_subtitle_textView).text = messageLink.description
        }
        // check if we have url string
        if (messageLink.link.isNullOrEmpty()) {
            findViewById<TextView>(R.id.link_url_textView).visibility =
                View.GONE
        } else {
            findViewById<TextView>(R.id.link_url_textView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.link_url_textView).text = messageLink.link
        }

        // check if we have some image
        if (messageLink.favIconURL.isNullOrEmpty() && messageLink.imageURL.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.link_image_imageView).visibility =
                View.GONE
        } else {
            // imageURL is preferred, and favIconURL is used only when imageURL is empty. The image
            // view's visibility follows the load result: hidden on failure, shown once loaded. The
            // request uses TeamApplication.teamContext rather than this view's context.
            GlideApp.with(TeamApplication.teamContext)
                .load(
                    if (messageLink.imageURL.isNullOrEmpty())
                        messageLink.favIconURL
                    else
                        messageLink.imageURL
                )
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<ImageView>(R.id.link_image_imageView).visibility =
                            View.GONE
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<ImageView>(R.id.link_image_imageView).visibility =
                            View.VISIBLE
                        return false
                    }
                })
                .into(findViewById(R.id.link_image_imageView))
        }
    }

    /**
     * HIDE means no divider precedes the message, which lets it group with the previous bubble;
     * every other value separates it and sets its top margin to 0.
     */
    enum class MessageDividerType {
        HIDE, DATE, NEW_MESSAGE, NEW_MESSAGE_AND_DATE
    }

    companion object {
        /**
         * Each size is passed in dp to Utils.dpAsPixels once, when the companion object is first
         * used.
         */
        val ELEMENTS_TOP_MARGIN = Utils.dpAsPixels(4)
        private var bubbleMarginStartEndSmall = Utils.dpAsPixels(6)
        private var bubbleMarginStartEndBig = Utils.dpAsPixels(46)
        private var bubbleMarginTopNormal = Utils.dpAsPixels(4)
        private var bubbleMarginTopSeries = Utils.dpAsPixels(0)
        /**
         * Width caps in dp, converted with Utils.dpAsPixels when applied in
         * setupBubbleForAttachment and setupBubbleWithoutAttachment.
         */
        const val ATTACHMENT_PREVIEW_WIDTH = 300
        const val MAX_BUBBLE_WIDTH = 500
    }
}
