/*
 * Declares table-level insert, query, update and delete operations that take a table name,
 * ContentValues and where clauses with separate argument arrays. Query returns nothing itself and
 * instead hands a DatabaseCursor to the callback, while update alone returns an Int.
 */
package database

import android.content.ContentValues

interface DatabaseAccess {

    fun insert(table: String, nullColumnHack: String?, values: ContentValues)
    fun insertOrThrow(table: String, nullColumnHack: String?, values: ContentValues)

    fun query(table: String,
              columns: Array<String>? = null,
              selection: String? = null,
              selectionArgs: Array<String>? = null,
              groupBy: String? = null,
              having: String? = null,
              orderBy: String? = null,
              limit: String? = null,
              callback: (DatabaseCursor) -> Unit)

    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int

    fun delete(table: String, whereClause: String?, whereArgs: Array<String>?)
}
