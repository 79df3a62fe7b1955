/*
 * View helpers for changing one margin, starting an endless blink, and fading between visible and
 * gone. Being declared inside an object, they are in scope only inside ViewExtension or where they
 * are imported from it.
 */
package com.jalretia.team.Extend

import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator

object ViewExtension {
    fun View.setMarginTop(marginTop: Int) {
        // Throws ClassCastException unless the parent gives MarginLayoutParams; the other three
        // margins are kept.
        val menuLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
        menuLayoutParams.setMargins(menuLayoutParams.leftMargin, marginTop, menuLayoutParams.rightMargin, menuLayoutParams.bottomMargin)
        // Setting layoutParams again makes the view lay itself out with the new margin.
        this.layoutParams = menuLayoutParams
    }

    fun View.setMarginStart(marginStart: Int) {
        val menuLayoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
        menuLayoutParams.setMargins(marginStart, menuLayoutParams.topMargin,menuLayoutParams.rightMargin, menuLayoutParams.bottomMargin)
        this.layoutParams = menuLayoutParams
    }

    fun View.startBlinkAnimation(duration: Long = 400) {
        // Fades from opaque to clear and back forever; with the default 400 ms one full blink
        // takes 800 ms.
        AlphaAnimation(1.0f, 0.0f).also { startLeftBlink ->
            startLeftBlink.duration = duration
            startLeftBlink.interpolator = LinearInterpolator()
            startLeftBlink.repeatCount = Animation.INFINITE
            startLeftBlink.repeatMode = Animation.REVERSE

            // The animation is only attached here, not started with startAnimation.
            this.animation = startLeftBlink
        }
    }

    /**
     * Fades the view in or out unless it already has the requested visibility, then runs [endAction].
     */
    fun View.animateVisibility(visible: Boolean, endAction: () -> Unit = {}) {
        (this.visibility == View.VISIBLE == !visible).apply {
            // True only when the state must change: visible=true on a GONE or INVISIBLE view, or
            // visible=false on a VISIBLE view.
            if (this) {
                if (visible) this@animateVisibility.visibility = View.VISIBLE
                // For showing, alpha goes from 0 to 1; for hiding, from 1 to 0, as the target is 1
                // minus the start value.
                this@animateVisibility.alpha = if (visible) 0f else 1f
                this@animateVisibility.animate()
                    .alpha(1 - this@animateVisibility.alpha)
                    .withEndAction {
                        // GONE is set only after the fade-out ends, so the view takes its space
                        // until then.
                        if (!visible) this@animateVisibility.visibility = View.GONE
                        endAction()
                    }

            } else {
                // No animation is needed, but endAction still runs right away.
                endAction()
            }
        }
    }
}
