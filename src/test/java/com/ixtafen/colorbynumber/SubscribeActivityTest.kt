/*
 * Follows the subscribe flow from the settings screen and back, and the remove-ad purchase from
 * its row. Payments answer unpaid until the test sets paying on the platform singleton, so each
 * test first checks that an unpaid tap grants nothing.
 */
package com.ixtafen.colorbynumber

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.zeus.core.api.ZeusPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SubscribeActivityTest : ScreenTest() {
    @Test
    fun paidPlanMakesAMemberAndUnlocksTheScreenOnReturn() {
        start()
        assertEquals(View.VISIBLE, view<View>(R.id.exportLock).visibility)
        click(R.id.clickOverlay)
        // Builds the subscribe screen from the intent the overlay click started, as Android would.
        val subscribe = Robolectric.buildActivity(SubscribeActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val plans = subscribe.findViewById<ListView>(R.id.plans)
        // Position 1 is the monthly plan.
        plans.performItemClick(null, 1, 1)
        assertFalse(Membership.get(app).isMember())
        assertFalse(subscribe.isFinishing)

        ZeusPlatform.getInstance().paying = true
        plans.performItemClick(null, 1, 1)
        assertTrue(Membership.get(app).isMember())
        assertTrue(Membership.get(app).getExpireText().startsWith("monthly:"))
        assertTrue(subscribe.isFinishing)
        // Pausing and resuming the main screen makes it read membership again, which hides the
        // overlay and export lock and clears the watermark header's drawables.
        controller.pause().resume()
        assertEquals(View.GONE, view<View>(R.id.clickOverlay).visibility)
        assertEquals(View.GONE, view<View>(R.id.exportLock).visibility)
        assertTrue(view<TextView>(R.id.headerWaterMark).compoundDrawables.all { it == null })
    }

    @Test
    fun removeAdIsGrantedOnlyWhenPaid() {
        start()
        click(R.id.noAdContainer)
        assertFalse(Membership.get(app).isAdFree())
        ZeusPlatform.getInstance().paying = true
        click(R.id.noAdContainer)
        assertTrue(Membership.get(app).isAdFree())
    }
}
