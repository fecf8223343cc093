/*
 * Checks that starting the main screen puts the settings fragment's view first in the container
 * and seeds its switches from the settings prefs.
 */
package com.ixtafen.colorbynumber

import android.view.ViewGroup
import android.widget.Switch
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : ScreenTest() {
    @Test
    fun startShowsTheSettingsScreenSeededFromPrefs() {
        getSettingsPrefs(app).edit().putBoolean(key(R.string.key_remove_watermark), true)
            .putBoolean(key(R.string.key_slide_color), false).commit()
        start()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
        assertSame(fragment.view, view<ViewGroup>(R.id.container).getChildAt(0))
        assertTrue(view<Switch>(R.id.removeWatermark).isChecked)
        assertFalse(view<Switch>(R.id.slideColor).isChecked)
        // Vibrate has no stored value here, so the switch shows its default of on.
        assertTrue(view<Switch>(R.id.vibrate).isChecked)
    }
}
