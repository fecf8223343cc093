/*
 * Checks the clear-cache row of the settings screen. Stored works are rewritten from their files
 * and pages, the works folder is removed, and the filter's finished rule is tried on edge cases.
 * Tests seed the database through WorkDao and empty files under the works folder, then click the
 * row and wait on the dialog the task shows.
 */
package com.ixtafen.colorbynumber

import android.os.Looper
import com.ixtafen.colorbynumber.data.AppDatabase
import com.ixtafen.colorbynumber.data.Region
import com.ixtafen.colorbynumber.data.Work
import com.ixtafen.colorbynumber.data.WorkPage
import com.ixtafen.colorbynumber.data.workDataDir
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class ClearCacheTaskTest : ScreenTest() {
    private val dao get() = AppDatabase.getInstance(app).workDao()
    private val dir get() = workDataDir(app)

    /**
     * Creates the work's folder first, since createNewFile fails without its parent.
     */
    private fun files(work: String, vararg names: String) = names.forEach {
        File(dir, work).mkdirs()
        File(dir, "$work/$it").createNewFile()
    }

    /** Clicks clearCache and waits until the task closes its processing dialog. */
    private fun clearCache() {
        click(R.id.clearCache)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Polls up to 200 times, each round sleeping 10 ms for background work and advancing the
        // paused main looper by 100 ms so posted results run. A dialog still showing afterwards
        // fails the next assert.
        repeat(200) {
            if (dialog.isShowing) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        }
        assertFalse(dialog.isShowing)
        assertEquals(key(R.string.clear_complete), toast())
    }

    @Test
    fun clearCacheRecomputesStoredWorksAndDeletesTheFolder() {
        val done = WorkPage("p1", true, 5, 5, 1f, listOf())
        dao.updateAll(listOf(Work("w1", null, false, listOf(done,
            WorkPage("p2", false, 0, 0, 0f, listOf(Region(1, 3, 4), Region(0, 5, 6)))))))
        files("w1", "p1.png", "p2.png", "thumb.jpg", "p2.dat")
        files("other", "x.png")
        start()
        clearCache()
        val work = dao.findWorkByCode("w1")!!
        // The snapshot lists the folder's other files; the images named after the page codes are
        // left out.
        assertEquals(setOf("thumb.jpg", "p2.dat"), work.workSnapshot!!.toSet())
        assertEquals(done, work.pages[0])
        // The expected numbers add up: workCount is the pixel sum 4 + 6 = 10, currentCount is the
        // pixels of the filled region, 4, and percent is 4 / 10 = 0.4.
        assertEquals(WorkPage("p2", false, 10, 4, 0.4f, listOf(Region(1, 3, 4), Region(0, 5, 6))), work.pages[1])
        assertFalse(work.finished)
        // The whole works folder goes, including the folder of a work that was never stored.
        assertFalse(dir.exists())
    }

    @Test
    fun clearCacheRules() {
        files("other", "x.png")
        start()
        clearCache()
        // With no stored works the folder is left in place.
        assertTrue(File(dir, "other/x.png").exists())

        val page = { region: Region -> listOf(WorkPage("a", false, 1, 1, 0f, listOf(region))) }
        dao.updateAll(listOf(Work("empty", null, true, listOf()), Work("none", null, false, page(Region(0, 5, 5))),
            Work("some", null, false, page(Region(1, 0, 3)))))
        val works = mutableListOf<Work>()
        // Calls the filter directly on each folder; each call is expected to add one work, in
        // folder order.
        listOf("empty", "none", "some").forEach { ClearCacheFileFilter(dao, works)(File(dir, it)) }
        // A work with no pages comes out unfinished even when stored finished, a region with
        // filled 0 keeps it unfinished, and a region with filled 1 finishes it.
        assertEquals(listOf(false, false, true), works.map { it.finished })
    }
}
