package com.lansatra.simbox.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import com.lansatra.simbox.databases.DBHelper

/**
 * Read access to the app's contacts (the groupContact table of the signed-in user's database) for
 * the contact lists' loaders. Selections may reference the other tables (e.g. groupSimCard) in
 * subqueries. Without a signed-in user there is no database and queries return null.
 */
class ContactProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        // No helper or no open database yields a null cursor rather than an empty one, so loaders
        // must accept null.
        val db = DBHelper.getInstance(context)?.mDb ?: return null
        val builder = SQLiteQueryBuilder()
        builder.tables = DBHelper.TABLE_GROUPCONTACT
        // No grouping or having; selection, its args and sort order go to SQLite as the caller
        // gave them.
        val cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder)
        // Registering the request URI makes a notifyChange on that URI or an ancestor re-run the
        // loader's query.
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun getType(uri: Uri): String? = "vnd.android.cursor.dir/vnd.$AUTHORITY.contact"

    /**
     * Every write is refused; the provider only serves queries.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("read only")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException("read only")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("read only")

    companion object {
        const val AUTHORITY = "com.lansatra.simbox"

        @JvmField
        val CONTACT_URI: Uri = Uri.parse("content://$AUTHORITY/contact")
    }
}
