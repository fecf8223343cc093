/*
 * Reads and writes rows of the works table, keeping the snapshot list and the pages as JSON text.
 * findWorkByCode parses one row back into a Work, and updateAll rewrites rows by code inside one
 * transaction. Each region is stored as a three-number array in filled, number, pixels order,
 * which pageOf reads back by index.
 */
package com.ixtafen.colorbynumber.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject

class WorkDao(private val db: SQLiteDatabase) {
    fun findWorkByCode(code: String): Work? =
        db.rawQuery("SELECT snapshot, finished, pages FROM works WHERE code = ?", arrayOf(code)).use { c ->
            if (!c.moveToFirst()) return null
            // A null snapshot column stays null instead of becoming an empty list.
            val snapshot = c.getString(0)?.let { JSONArray(it) }
            val pages = JSONArray(c.getString(2))
            // finished is stored as 0 or 1, so any nonzero value reads as true.
            Work(code, snapshot?.let { a -> List(a.length()) { a.getString(it) } }, c.getInt(1) != 0,
                List(pages.length()) { pageOf(pages.getJSONObject(it)) })
        }

    /** Writes each work back under its code. */
    fun updateAll(works: List<Work>) {
        // If any replace throws, endTransaction runs without setTransactionSuccessful and rolls
        // back every row written so far.
        db.beginTransaction()
        try {
            // replaceOrThrow drops any row with the same code before inserting, so each code keeps
            // one row and a repeated code in the list leaves the last one.
            works.forEach { work ->
                db.replaceOrThrow("works", null, ContentValues().apply {
                    put("code", work.code)
                    put("snapshot", work.workSnapshot?.let { JSONArray(it).toString() })
                    put("finished", work.finished)
                    put("pages", JSONArray(work.pages.map { jsonOf(it) }).toString())
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    // percent is kept as text: JSON has no NaN, which a page with no work count gets.
    private fun jsonOf(page: WorkPage) = JSONObject()
        .put("pageCode", page.pageCode)
        .put("finished", page.finished)
        .put("workCount", page.workCount)
        .put("currentCount", page.currentCount)
        .put("percent", page.percent.toString())
        .put("regions", JSONArray(page.regions.map { JSONArray(listOf(it.filled, it.number, it.pixels)) }))

    private fun pageOf(json: JSONObject): WorkPage {
        val regions = json.getJSONArray("regions")
        return WorkPage(json.getString("pageCode"), json.getBoolean("finished"), json.getLong("workCount"),
            json.getLong("currentCount"), json.getString("percent").toFloat(),
            List(regions.length()) { regions.getJSONArray(it).let { r -> Region(r.getInt(0), r.getInt(1), r.getInt(2)) } })
    }
}
