/*
 * Rebuilds each saved work's progress from its data folder on a background thread, saves the
 * rebuilt works to the database and then deletes the folder. ClearCacheTask lists the folder's
 * children through ClearCacheFileFilter. The filter gathers the matching works into a shared list
 * as a side effect rather than filtering anything. The task then writes that list in one batch
 * before deleting. Its finally block posts the toast and the dialog dismissal to the Handler it
 * was given.
 */
package com.ixtafen.colorbynumber

import android.os.Handler
import android.os.SystemClock
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.ixtafen.colorbynumber.data.AppDatabase
import com.ixtafen.colorbynumber.data.Work
import com.ixtafen.colorbynumber.data.WorkDao
import com.ixtafen.colorbynumber.data.workDataDir
import java.io.File

/**
 * Each child is matched to a work by its name. Children with no matching work are skipped without
 * error, and every child is accepted.
 */
class ClearCacheFileFilter(private val db: WorkDao, private val works: MutableList<Work>) : (File) -> Boolean {

    override fun invoke(dir: File): Boolean {
        val workCode = dir.name ?: return true
        val work = db.findWorkByCode(workCode) ?: return true
        work.apply {
            // The snapshot lists the folder's file names with each page's "<pageCode>.png"
            // removed, and is null if the folder can't be listed.
            workSnapshot = dir.list()?.toMutableList()?.also { list ->
                pages.forEach {
                    if (list.contains("${it.pageCode}.png")) {
                        list.remove("${it.pageCode}.png")
                    }
                }
            }
            // A work with no pages is never finished. all stops at the first unfinished page, so
            // pages after it keep their stored counts. Example: regions of 100 and 300 pixels with
            // filled 1 and 0 give 100/400 = 0.25.
            finished = pages.isNotEmpty() && pages.all {
                if (it.finished) true
                else {
                    it.workCount = it.regions.map { reg -> reg.pixels.toLong() }.sum()
                    it.currentCount = it.regions.map { reg -> reg.filled.toLong() * reg.pixels.toLong() }.sum()
                    // When workCount is 0, percent is NaN (not finished).
                    it.percent = it.currentCount / it.workCount.toFloat()
                    it.finished = it.percent >= 1f
                    it.finished
                }
            }
        }
        works.add(work)
        return true
    }
}

class ClearCacheTask(
    private val activity: FragmentActivity,
    private val handler: Handler,
    private val dialog: AlertDialog
) : () -> Unit {
    
    override fun invoke() {
        val startTime = SystemClock.elapsedRealtime()
        try {
            val dir = workDataDir(activity)
            val db = AppDatabase.getInstance(activity).workDao()
            val works = mutableListOf<Work>()
            dir.listFiles(ClearCacheFileFilter(db, works))
            if (works.isNotEmpty()) {
                // The database is updated before the folder is deleted, so an exception in
                // updateAll leaves the files in place.
                db.updateAll(works)
                dir.deleteRecursively()
                logDebug("clear cache batch update ${works.size}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Keeps the dialog up for at least 500 ms: after 120 ms of work the delay is 380, and
            // after 700 ms it is 0.
            val delay = (500 - (SystemClock.elapsedRealtime() - startTime)).coerceAtLeast(0)
            handler.postDelayed({
                Toast.makeText(activity, R.string.clear_complete, Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }, delay)
        }
    }
}
