/*
 * Draws a card-shaped avatar that shows initials on a background color worked out from an
 * identifier, with an optional remote image loaded over it by Glide. The constructor reads XML
 * attributes, inflates the layout and runs `setup`, so the view is populated before any caller
 * touches it. `setup` can be called again later to replace the color, initials and image. When the
 * radius is zero, `onLayout` rounds the card to half its width.
 */
package com.jalretia.zextrasavatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.jalretia.zextrasavatar.Utils.Utils
import java.util.Locale

open class JalretiaAvatarView(context: Context, attrs: AttributeSet) : CardView(context, attrs) {

    private val systemService: LayoutInflater
        get() = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    init {
        //Get attributes from XML
        val content = context.theme.obtainStyledAttributes(attrs, R.styleable.AvatarInitialsImageView, 0, 0)
        val identifier = content.getString(R.styleable.AvatarInitialsImageView_colorIdentifier)
        val text = content.getString(R.styleable.AvatarInitialsImageView_text)
        // Defaults apply when the attribute is absent: 50 px text and a 1000 px corner radius.
        val textSize = content.getDimensionPixelSize(R.styleable.AvatarInitialsImageView_textSize, 50)
        val cornerRadius = content.getDimensionPixelSize(R.styleable.AvatarInitialsImageView_cornerRadius, 1000)
        content.recycle()

        /*
        Set the layout
         */
        systemService.inflate(R.layout.component_initials_imageview, this, true)


        // A missing `colorIdentifier` falls back to an empty string. No image URL is passed here,
        // so `setup` takes the `clearImageAvatar` branch and the image view starts hidden.
        setup(identifier ?: "", text, cornerRadius)
        setTextSize(textSize)

        // Both elevations are zeroed so the card draws flat, with no shadow.
        this.cardElevation = 0.0f
        this.elevation = 0.0f
    }

    /**
     * Order of work: corner radius, then background color from the identifier, then initials, then
     * the image. A null URL clears any earlier image, so reusing this view for an entry with no
     * picture doesn't leave the old one showing.
     */
    fun setup(identifier: String, text: String?, cornerRadius: Int? = null, imageURL: String? = null, authToken: String? = null, signature: String? = null) {
        setCornerRadius(cornerRadius)
        setCardBackgroundColor(Utils.calculateColor(context, identifier))
        setText(text)
        if (imageURL != null) setImageAvatar(imageURL, authToken, signature)
        else clearImageAvatar()
    }

    /**
     * The auth token is sent as a Cookie header, or as an empty header value when it is null. The
     * image view is made visible before the request so the result has somewhere to show, and the
     * listener hides it again if loading fails.
     */
    fun setImageAvatar(imageURL: String, authToken: String? = null, signature: String? = null) {
        val glideUrl = GlideUrl(
                imageURL, LazyHeaders.Builder()
            .addHeader("Cookie", authToken ?: "")
                .build()
        )
        findViewById<ImageView>(R.id.avatar_image).visibility = View.VISIBLE

        val glideRequest = Glide.with(context)
            .load(glideUrl)
                .centerCrop()
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<ImageView>(R.id.avatar_image).visibility = View.GONE
                        // Returning false lets Glide carry on with its normal failure handling on
                        // the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        findViewById<ImageView>(R.id.avatar_image).visibility = View.VISIBLE
                        // Returning false lets Glide put the drawable into the ImageView itself.
                        return false
                    }
                })

        // With a signature, the value joins the cache key, so a new signature forces a fresh fetch
        // of the same URL. Without one, ALL caches both the original and the transformed data.
        if (signature != null) {
            glideRequest.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            glideRequest.signature(ObjectKey(signature))
        }
        else glideRequest.diskCacheStrategy(DiskCacheStrategy.ALL)

        glideRequest.into(findViewById<ImageView>(R.id.avatar_image))
    }

    fun clearImageAvatar() {
        findViewById<ImageView>(R.id.avatar_image).setImageDrawable(null)
        findViewById<ImageView>(R.id.avatar_image).visibility = View.GONE
    }

    fun setCornerRadius(cornerRadius: Int?) {
        // A null radius becomes 0, which `onLayout` later treats as a request for a round card.
        val cornerRadiusToSet = cornerRadius ?: 0
        setRadius(cornerRadiusToSet.toFloat())
    }

    fun setText(text: String?, calculateInitials: Boolean = true) {
        // Initials come from `Utils.calculateInitials` and are upper-cased with the default
        // locale. Passing `calculateInitials = false` shows the text as given.
        findViewById<TextView>(R.id.avatar_initials).text = if (calculateInitials) Utils.calculateInitials(text).uppercase(Locale.getDefault()) else text
    }

    fun setTextSize(textSize: Int) {
        // The size is in raw pixels, not sp, so the 50 default means 50 px on every screen
        // density.
        findViewById<TextView>(R.id.avatar_initials).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // No radius set: make the card round
        if (radius == 0.0f) setRadius((width / 2).toFloat())
    }

}
