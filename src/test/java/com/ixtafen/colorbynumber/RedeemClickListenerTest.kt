/*
 * Drives the CD-key dialog opened from the cdk row. A code is typed and submitted, and the product
 * id the platform returns decides the grant. Keys are registered on the ZeusPlatform singleton
 * before start. Afterwards each test reads membership and the hint count from the app prefs.
 */
package com.ixtafen.colorbynumber

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zeus.core.api.ZeusPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RedeemClickListenerTest : ScreenTest() {
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun redeem(code: String, productId: String?): Dialog {
        // A null productId registers nothing, so the platform refuses the code.
        productId?.let { ZeusPlatform.getInstance().cdKeys["CODE"] = it }
        start()
        click(R.id.cdk)
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.input).setText(code)
        dialog.findViewById<View>(R.id.button).performClick()
        return dialog
    }

    /**
     * 3 is the value read when no count is stored, so 3 means nothing was granted.
     */
    private fun hints() = getAppPrefs(app).getInt("hints", 3)

    @Test
    fun membershipCodeMakesAMonthlyMember() {
        // Only CODE is registered, so the surrounding spaces must be trimmed before redeeming;
        // product 2 grants the monthly membership.
        redeem("  CODE ", "2")
        assertTrue(Membership.get(app).isMember())
        assertTrue(Membership.get(app).getExpireText().startsWith("monthly:"))
        assertEquals("兑换成功", toast())
    }

    @Test
    fun hintCodeAddsHintsAndClosesTheDialog() {
        val dialog = redeem("CODE", "7")
        // Product 7 adds 80 hints to the default 3, giving 83.
        assertEquals(83, hints())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun unknownProductChangesNothing() {
        // Product 10 has no grant in the listener, so only a toast shows.
        redeem("CODE", "10")
        assertEquals("该商品不存在", toast())
        assertFalse(Membership.get(app).isMember())
        assertEquals(3, hints())
    }

    @Test
    fun refusedCodeShakesTheInput() {
        // The unregistered code fails, and the input is left with an animation set.
        val dialog = redeem("CODE", null)
        assertNotNull(dialog.findViewById<EditText>(R.id.input).animation)
        assertFalse(Membership.get(app).isMember())
        assertEquals(3, hints())
    }

    @Test
    fun qaGivesTheChannelsSteps() {
        start()
        click(R.id.cdk)
        val cdk = latestDialog()
        // Switches the channel before each tap so the help dialog shows that channel's steps;
        // other stands for any unlisted channel name.
        val steps = listOf("OPPO", "vivo", "other").map {
            ZeusPlatform.getInstance().channel = it
            cdk.findViewById<View>(R.id.qa).performClick()
            latestDialog().findViewById<TextView>(R.id.a1).text.toString()
        }
        assertTrue(steps[0].startsWith("方法一、OPPO游戏中心"))
        assertTrue(steps[1].contains("往下翻-热门礼包"))
        assertTrue(steps[2].contains("找到礼包"))
    }
}
