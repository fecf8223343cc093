package com.ixtafen.colorbynumber.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File

/** Holds one folder per work code, with each page's "<pageCode>.png" beside other files. */
fun workDataDir(context: Context) = File(context.filesDir, "works")

/** The works, keyed by code; snapshot and pages are stored as JSON. */
class AppDatabase private constructor(private val app: Context) : SQLiteOpenHelper(app, "app.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE works (code TEXT PRIMARY KEY, snapshot TEXT, finished INTEGER NOT NULL, pages TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun workDao() = WorkDao(writableDatabase)

    companion object {
        private var instance: AppDatabase? = null

        /** One per app. */
        @Synchronized
        fun getInstance(context: Context): AppDatabase {
            val app = context.applicationContext
            return instance?.takeIf { it.app === app } ?: AppDatabase(app).also { instance = it }
        }
    }
}
