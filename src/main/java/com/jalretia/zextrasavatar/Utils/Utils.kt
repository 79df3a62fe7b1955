package com.jalretia.zextrasavatar.Utils

import android.content.Context
import com.jalretia.zextrasavatar.R

/**
 * Helpers behind the avatar views: a stable background colour per identifier and the initials
 * shown when there is no picture.
 */
object Utils {

    /**
     * Picks one colour of the avatar palette (`R.array.avatar_colors`) from the identifier's hash,
     * so the same user or conversation always gets the same colour.
     */
    fun calculateColor(context: Context, identifier: String): Int {
        val palette = context.resources.obtainTypedArray(R.array.avatar_colors)
        try {
            val index = identifier.hashCode().mod(palette.length())
            return palette.getColor(index, 0)
        } finally {
            palette.recycle()
        }
    }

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
