// Stand-in for the zextrasauth sign-in library: the accounts provider behind this app's JalretiaApps.contentUri (rows kept in a private preferences file, keyed by uuid).
package com.jalretia.zextrasauth.data.local

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.json.JSONObject

class JalretiaAccountProvider : ContentProvider() {
    private val columns = arrayOf("_id", "uuid", "email", "password", "server", "fullName", "loginWithQRCode", "creationDate")

    private val sharedPreferences
        get() = context!!.getSharedPreferences("com.jalretia.zextrasauth.accounts", Context.MODE_PRIVATE)

    private fun rows() = sharedPreferences.all.values.map { JSONObject(it as String) }.sortedBy { it.getLong("_id") }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(projection ?: columns)
        rows().forEach { row -> cursor.addRow(cursor.columnNames.map { row.opt(it) }) }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        values ?: return null
        val id = (rows().maxOfOrNull { it.getLong("_id") } ?: 0) + 1
        val row = JSONObject().put("_id", id)
        values.keySet().forEach { row.put(it, values.get(it)) }
        sharedPreferences.edit().putString(row.getString("uuid"), row.toString()).commit()
        return ContentUris.withAppendedId(uri, id)
    }

    /** selectionArgs are the uuids of the rows to delete; none deletes every row. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val uuids = selectionArgs?.toList() ?: sharedPreferences.all.keys.toList()
        val editor = sharedPreferences.edit()
        val deleted = uuids.filter { sharedPreferences.contains(it) }
        deleted.forEach { editor.remove(it) }
        editor.commit()
        return deleted.size
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null
}
