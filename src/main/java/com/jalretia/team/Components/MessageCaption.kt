/*
 * Renders a quoted message as a caption: a colored line and a title naming a user, the message
 * text, and, for shared files, an icon or a loaded thumbnail. setup is called after inflation and
 * may be called again; it looks users up in the Realm passed in. The caption type decides whose
 * name is shown, whether a preview appears and how many lines of text are allowed. Preview images
 * are fetched through Glide with request headers, and a listener swaps the placeholder icon for
 * the image once it arrives.
 */
package com.jalretia.team.Components

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalretia.team.Extend.GlideApp
import com.jalretia.team.Managers.Persistence.PreferencesManager
import com.jalretia.team.Managers.Persistence.RealmManager
import com.jalretia.team.Models.Realm.Message
import com.jalretia.team.R
import com.jalretia.team.utils.Enums
import com.jalretia.team.utils.Utils
import com.jalretia.zextrasfilepreview.Utils.Enums.FileType
import io.realm.Realm
import java.util.Locale

class MessageCaption @JvmOverloads constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs)
{
	enum class CaptionType
	{
		FORWARD,
		REPLY,
		COMPOSE
	}
	
	init
	{
		val attributes = context
			.theme
			.obtainStyledAttributes(attrs, R.styleable.MessageCaption, 0, 0)
		try
		{
		}
		finally
		{ attributes.recycle() }
		
		val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		inflater.inflate(R.layout.component_message_caption, this, true)
	}
	
	fun setup(message: Message, type: CaptionType, realm: Realm)
	{
		// Forwards name the original author, looked up by forwardedUserUUID; without that UUID,
		// setup returns here and the caption keeps whatever it showed before. Replies and compose
		// captions use the message sender.
		val user = when (type)
		{
			CaptionType.FORWARD ->
			{
				val userUUID = message.forwardedUserUUID ?: return
				RealmManager.getUser(userUUID, realm)
			}
			CaptionType.REPLY,
			CaptionType.COMPOSE ->
				message.from
		}
		// A missing user yields color 0, which is fully transparent, so the line and the title
		// text lose their tint.
		val color = user?.colorForAvatar ?: 0
		findViewById<View>(R.id.caption_line_view).setBackgroundColor(color)
		findViewById<TextView>(R.id.caption_title_textView).setTextColor(color)
		// The current user is shown as the R.string.you text, capitalized; anyone else is shown by
		// name, falling back to the UUID.
		findViewById<TextView>(R.id.caption_title_textView).text =
			if (user?.uuid == PreferencesManager.userUUID) context.getString(R.string.you)
				.capitalize(Locale.getDefault())
			else user?.name ?: user?.uuid
		
		// For file shares the description is preferred; a null or empty description falls back to
		// the raw message text.
		if (message.type == Enums.MessageTypes.FILE_SHARE.value)
		{
			findViewById<TextView>(R.id.caption_message_textView).text =
				message.description?.takeUnless { it.isEmpty() } ?: message.text
		}
		else findViewById<TextView>(R.id.caption_message_textView).text =
			message.getMessageText()
		
		// Forwarded file shares get no preview, so only replies and compose captions show the file
		// container.
		if (message.type == Enums.MessageTypes.FILE_SHARE.value && type != CaptionType.FORWARD)
		{
			val contentType = message.contentType ?: ""
			val fileType = FileType.initFromMimeType(contentType)
			
			findViewById<RelativeLayout>(R.id.caption_preview_container).visibility = View.VISIBLE
			val icon = findViewById<ImageView>(R.id.caption_preview_placeholder_imageView)
			icon.setImageDrawable(fileType.getDrawable(context))
			// The placeholder icon is made visible first and stays until a thumbnail loads, or
			// stays for good when the file type has no preview.
			findViewById<LinearLayout>(R.id.caption_preview_placeholder_container).visibility =
				View.VISIBLE
			if (with(Utils) { fileType.isPreviewAvailable() })
			{
				GlideApp.with(context)
					.load(Utils.getGlideUrlWithHeaders(message.getPreviewURL()))
					.transforms(
						CenterCrop(),
						RoundedCorners(resources.getDimensionPixelSize(R.dimen.corner_radius))
					)
					.listener(object : RequestListener<Drawable>
					          {
						          // Returning false from both callbacks lets Glide still apply its
						          // usual result to the target; the callbacks only toggle the
						          // placeholder.
						          override fun onLoadFailed(
							          e: GlideException?,
							          model: Any?,
							          target: Target<Drawable>,
							          isFirstResource: Boolean
						          ): Boolean
						          {
							          findViewById<LinearLayout>(R.id.caption_preview_placeholder_container).visibility =
								          View.VISIBLE
							          return false
						          }
						          
						          override fun onResourceReady(
							          resource: Drawable,
							          model: Any?,
							          target: Target<Drawable>,
							          dataSource: DataSource,
							          isFirstResource: Boolean
						          ): Boolean
						          {
							          findViewById<LinearLayout>(R.id.caption_preview_placeholder_container).visibility =
								          View.GONE
							          return false
						          }
					          })
					.into(findViewById<ImageView>(R.id.caption_preview_imageView))
			}
		}
		else
		{
			findViewById<RelativeLayout>(R.id.caption_preview_container).visibility = View.GONE
		}

        // FORWARD shows the full text and REPLY caps it at three lines; both hide the timestamp
        // and turn web URLs into links, while COMPOSE keeps the layout's own settings.
        when (type) {
            CaptionType.FORWARD -> {
                findViewById<TextView>(R.id.caption_date_time_textView).visibility = View.GONE
                findViewById<TextView>(R.id.caption_message_textView).maxLines = Integer.MAX_VALUE
                Linkify.addLinks(findViewById<TextView>(R.id.caption_message_textView), Linkify.WEB_URLS)
            }
            CaptionType.REPLY -> {
                findViewById<TextView>(R.id.caption_date_time_textView).visibility = View.GONE
                findViewById<TextView>(R.id.caption_message_textView).maxLines = 3

                Linkify.addLinks(findViewById<TextView>(R.id.caption_message_textView), Linkify.WEB_URLS)
            }
            else -> {
            }
        }
	}
}
