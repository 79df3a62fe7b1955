/*
 * String helpers for copying text to the system clipboard with a short confirmation toast, and for
 * URL-decoding as UTF-8.
 */
package com.jalretia.team.Extend

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import com.jalretia.team.Application.TeamApplication
import com.jalretia.team.R

import java.net.URLDecoder

fun String.copyToClipboard(label: String? = null) {
    // Uses the application context, so it can be called without an Activity.
    with(TeamApplication.teamContext) {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText(label ?: "text", this@copyToClipboard),
        )
        Toast.makeText(this, getString(R.string.text_copied), Toast.LENGTH_SHORT).also(Toast::show)
    }
}

/**
 * Turns "+" and "%XX" escapes back into characters, so "a%20b+c" becomes "a b c"; a malformed
 * escape throws IllegalArgumentException.
 */
fun String.utf8Decode() : String = URLDecoder.decode(this, "UTF-8")
