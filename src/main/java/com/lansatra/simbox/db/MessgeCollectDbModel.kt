/*
 * Caches the SQLiteDatabase from DBHelper's singleton on the first call, then returns that
 * instance, throwing if it is null.
 */
package com.lansatra.simbox.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.lansatra.simbox.databases.DBHelper

private var database: SQLiteDatabase? = null

fun getDatabase(c: Context): SQLiteDatabase {
    if (database == null) {
        database = DBHelper.getInstance(c).mDb
    }
    return database ?: throw NullPointerException()
}
