// Stand-in for the in-house file-preview library (com.jalretia.zextrasfilepreview): file kinds and download states.
package com.jalretia.zextrasfilepreview.Utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import java.util.Locale

object Enums {

    /** Kind of a file, from its MIME type, with the colour and icon the lists show for it. */
    enum class FileType(private val colorValue: Int) {
        IMAGE(0xFF1E88E5.toInt()),
        VIDEO(0xFF8E24AA.toInt()),
        AUDIO(0xFFF4511E.toInt()),
        PRESENTATION(0xFFFB8C00.toInt()),
        SPREADSHEET(0xFF43A047.toInt()),
        TEXT_DOCUMENT(0xFF3949AB.toInt()),
        PDF(0xFFE53935.toInt()),
        OTHER(0xFF757575.toInt());

        /** Images and videos, which are shown as pictures and saved to the gallery. */
        @get:JvmName("isMediaType")
        val isMedia: Boolean
            get() = this == IMAGE || this == VIDEO

        /** Same as the [isMedia] property, for callers that use the call form. */
        fun isMedia(): Boolean = isMedia

        @Suppress("UNUSED_PARAMETER")
        fun getColor(context: Context?): Int = colorValue

        /** A plain solid rounded square in the type's colour. */
        fun getDrawable(context: Context?): Drawable? {
            val density = context?.resources?.displayMetrics?.density ?: 1f
            val size = (24 * density).toInt()
            return GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 4 * density
                setColor(colorValue)
                setStroke((1 * density).toInt().coerceAtLeast(1), Color.WHITE)
                setSize(size, size)
            }
        }

        companion object {
            fun initFromMimeType(mimeType: String): FileType {
                val type = mimeType.substringBefore(';').trim().lowercase(Locale.ROOT)
                return when {
                    type.startsWith("image/") -> IMAGE
                    type.startsWith("video/") -> VIDEO
                    type.startsWith("audio/") -> AUDIO
                    type == "application/pdf" -> PDF
                    type.contains("presentation") || type.contains("powerpoint") -> PRESENTATION
                    type.contains("spreadsheet") || type.contains("excel") || type == "text/csv" -> SPREADSHEET
                    type.startsWith("text/") || type.contains("msword") || type.contains("wordprocessing")
                            || type.contains("opendocument.text") || type == "application/rtf" -> TEXT_DOCUMENT
                    else -> OTHER
                }
            }
        }
    }

    /** State of a file's download, as the preview screen shows it; UNSET once it is done. */
    enum class DownloadStatus { START, UNSET, ERROR, CANCELLED }
}
