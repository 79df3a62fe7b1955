package com.jalretia.zextrasavatar.Utils

import android.content.Context

/**
 * Helpers behind the avatar views: a stable background colour per identifier and the initials
 * shown when there is no picture.
 */
object Utils {

    /** Mid-tone colours, all dark enough for white initials. */
    private val palette = intArrayOf(
        0xFF1E88E5.toInt(), // blue
        0xFF43A047.toInt(), // green
        0xFFE53935.toInt(), // red
        0xFF8E24AA.toInt(), // purple
        0xFFF4511E.toInt(), // deep orange
        0xFF00897B.toInt(), // teal
        0xFF3949AB.toInt(), // indigo
        0xFF6D4C41.toInt()  // brown
    )

    /**
     * Picks one colour of the palette from the identifier's hash, so the same user or
     * conversation always gets the same colour.
     */
    @Suppress("UNUSED_PARAMETER")
    fun calculateColor(context: Context, identifier: String): Int =
        palette[identifier.hashCode().mod(palette.size)]

    /**
     * The first letter of the first and of the last word, e.g. "Mario Rossi" gives "MR" and
     * "Mario" gives "M". Null or blank text gives "".
     */
    fun calculateInitials(text: String?): String {
        val words = text?.trim()?.split(Regex("\\s+"))?.filter { it.isNotEmpty() } ?: return ""
        if (words.isEmpty()) return ""
        val first = words.first().first().toString()
        return if (words.size > 1) first + words.last().first() else first
    }
}
