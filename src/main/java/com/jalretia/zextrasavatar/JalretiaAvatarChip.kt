/*
 * Combines a Material Chip with an avatar view, both taken from one inflated layout, into a single
 * widget. The constructor inflates the layout into this view. `setup` then sends the identifier,
 * text and image data to the avatar, and the text, tag and checkable state to the chip. A
 * close-icon listener can be attached afterwards.
 */
package com.jalretia.zextrasavatar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.chip.Chip

/**
 * Inflates the chip layout into itself and wraps a Chip with a JalretiaAvatarView in front of it.
 */
class JalretiaAvatarChip(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    /**
     * Fetched from the context on every read instead of being stored in a field.
     */
    private val systemService: LayoutInflater
        get() = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    init {
        var inflater = systemService
        inflater.inflate(R.layout.component_avatar_chip, this, true)
    }


    fun setup(
        identifier: String,
        text: String,
        isCheckable: Boolean,
        imageURL: String? = null,
        authToken: String? = null,
        avatarIdentifier: String? = null
    ) {
        val avatarView = findViewById<JalretiaAvatarView>(R.id.chip_avatar)
        // The avatar color comes from `avatarIdentifier` when it is given, otherwise from
        // `identifier`. Passing a null radius leaves the card at radius 0, which the avatar's
        // `onLayout` turns into half its width. A null signature makes Glide use the ALL disk
        // cache strategy.
        avatarView.setup(avatarIdentifier ?: identifier, text, null, imageURL, authToken, null)
        findViewById<Chip>(R.id.chip_layout).setText(text)
        // The tag stores the identifier, so code that holds only the Chip can map it back to its
        // entry.
        findViewById<Chip>(R.id.chip_layout).setTag(identifier)
        findViewById<Chip>(R.id.chip_layout).setCheckable(isCheckable)
        // Clickable and focusable follow `isCheckable`, so a chip that can't be checked also
        // ignores taps on its body.
        findViewById<Chip>(R.id.chip_layout).setClickable(isCheckable)
        findViewById<Chip>(R.id.chip_layout).setFocusable(isCheckable)

        if (!isCheckable) {
            findViewById<Chip>(R.id.chip_layout).setAnimation(null)

        }

        findViewById<Chip>(R.id.chip_layout).setEnsureMinTouchTargetSize(false)
    }

    fun setOnCloseIconClickListener(onCloseIconClickListener: (View)->Unit) {
        findViewById<Chip>(R.id.chip_layout).setOnCloseIconClickListener(onCloseIconClickListener)
    }
}
