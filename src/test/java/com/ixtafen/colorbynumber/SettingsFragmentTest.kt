/*
 * Exercises the settings screen: export sizes with the member-only high size and watermark switch,
 * switches saved to the settings prefs, custom text, rows shown by online parameters, membership
 * expiry texts and remove-ad progress. Each test sets prefs or the SDK singletons, starts the
 * screen so it reads them, and then checks views, prefs, toasts, started activities or logged
 * calls.
 */
package com.ixtafen.colorbynumber

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.yifants.sdk.SDKAgent
import com.zeus.ads.api.ZeusAds
import com.zeus.config.api.ZeusRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat

class SettingsFragmentTest : ScreenTest() {
    private val subscribe = SubscribeActivity::class.java.name
    /**
     * Sends only ACTION_DOWN, so the lock is expected to act on touch before any click happens.
     */
    private fun touchHigh() = view<View>(R.id.high).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    private fun exportSize() = getSettingsPrefs(app).getInt(key(R.string.key_export_size), 0)

    /** Starts with the row hidden, then again with its online parameter on. */
    private fun startShown(param: String, row: Int) {
        start()
        assertEquals(View.GONE, view<View>(row).visibility)
        SDKAgent.onlineParams[param] = "1"
        start()
    }

    @Test
    fun exportSizeIsSavedAndHighIsLockedForNonMembers() {
        start()
        click(R.id.low)
        // Saved sizes per option: low 640, medium 1024 and, further on, high 2048.
        assertEquals(640, exportSize())
        click(R.id.medium)
        assertEquals(1024, exportSize())
        touchHigh()
        assertFalse(view<RadioButton>(R.id.high).isChecked)
        // A non-member's touch opens the subscribe screen and leaves high unchecked.
        assertEquals(subscribe, started())

        Membership.get(app).setMember(true)
        touchHigh()
        // For a member the touch starts nothing, and the click then saves 2048.
        assertNull(started())
        click(R.id.high)
        assertEquals(2048, exportSize())
    }

    @Test
    fun watermarkSwitchIsSavedOnlyForMembers() {
        start()
        click(R.id.removeWatermark)
        assertFalse(view<Switch>(R.id.removeWatermark).isChecked)
        assertEquals(subscribe, started())
        // A non-member's tap stores no key at all, not even false.
        assertFalse(getSettingsPrefs(app).contains(key(R.string.key_remove_watermark)))

        Membership.get(app).setMember(true)
        click(R.id.removeWatermark)
        assertTrue(getSettingsPrefs(app).getBoolean(key(R.string.key_remove_watermark), false))
    }

    @Test
    fun payDisabledLiftsTheLocks() {
        // With pay_estimate 0 the overlay is gone, and neither lock opens the subscribe screen.
        SDKAgent.onlineParams["pay_estimate"] = "0"
        start()
        assertEquals(View.GONE, view<View>(R.id.clickOverlay).visibility)
        touchHigh()
        click(R.id.removeWatermark)
        assertNull(started())
        assertTrue(getSettingsPrefs(app).getBoolean(key(R.string.key_remove_watermark), false))
    }

    @Test
    fun slideColorAndVibrateAreSaved() {
        start()
        click(R.id.slideColor)
        click(R.id.vibrate)
        // Reading with a true default means a missing key would fail the check just as a true
        // value would.
        assertFalse(getSettingsPrefs(app).getBoolean(key(R.string.key_slide_color), true))
        assertFalse(getSettingsPrefs(app).getBoolean(key(R.string.key_vibration), true))
    }

    @Test
    fun customTextIsSavedMirroredAndRestored() {
        start()
        view<EditText>(R.id.customText).setText("我的画")
        // Typing alone updates the sample text and the prefs with no save step, and the second
        // start shows it restored.
        assertEquals("我的画", view<TextView>(R.id.sampleText).text.toString())
        assertEquals("我的画", getAppPrefs(app).getString(key(R.string.key_custom_text), null))
        start()
        assertEquals("我的画", view<EditText>(R.id.customText).text.toString())
    }

    @Test
    fun rateShowsOnlyWithShowMarketAndOpensTheMarket() {
        // The rate row appears only once showMarket is 1, and its click reaches gotoMarket, which
        // logs its name.
        startShown("showMarket", R.id.rate)
        click(R.id.rate)
        assertTrue(logged("gotoMarket"))
    }

    @Test
    fun rowsReachTheirScreensAndToasts() {
        start()
        click(R.id.restore)
        assertEquals(key(R.string.restore_complete), toast())
        click(R.id.feedback)
        // No email app is installed under Robolectric, so feedback shows the no-client toast.
        assertEquals(key(R.string.no_email_client), toast())
        click(R.id.policy)
        click(R.id.terms)
        assertTrue(logged("showPrivacyPolicyDetail") && logged("showUserProtocolDetail"))
        click(R.id.tutorial)
        assertEquals(TutorialActivity::class.java.name, started())
        // The about row stays hidden until kefu is 1.
        assertEquals(View.GONE, view<View>(R.id.about).visibility)

        SDKAgent.onlineParams["kefu"] = "1"
        start()
        click(R.id.about)
        assertEquals(AboutActivity::class.java.name, started())
    }

    @Test
    fun leisureShowsOnlyWithMutualPushAndTakesTheJumpRoute() {
        startShown("mutualpush", R.id.leisure)
        click(R.id.leisure)
        assertTrue(logged("showGameCenter"))
        assertFalse(logged("leisureGameSubject"))
        // Without jump the leisure row opens the game center; once jump is oppo it takes the
        // leisureGameSubject route instead.
        ZeusRemoteConfig.getInstance().params["jump"] = "oppo"
        click(R.id.leisure)
        assertTrue(logged("leisureGameSubject"))
    }

    private fun subscribed(period: String, day: String) {
        Membership.get(app).setMember(true)
        // Writes the subscription in the period:millis form that setSubscription uses, starting at
        // local midnight of the given day.
        getAppPrefs(app).edit().putString("subscription", "$period:${SimpleDateFormat("yyyy-MM-dd").parse(day)!!.time}").commit()
        start()
    }

    @Test
    fun membershipShowsItsExpiryAndPlan() {
        subscribed("monthly", "2026-01-31")
        assertEquals(View.VISIBLE, view<View>(R.id.viewAnimator).visibility)
        // A monthly plan started on a month's last day ends on the next month's last day, since
        // that month is shorter; a weekly plan adds seven days.
        assertEquals("到期时间：2026-02-28", view<TextView>(R.id.expireDate).text.toString())
        assertEquals("月会员", view<TextView>(R.id.membership).text.toString())
        subscribed("weekly", "2026-12-21")
        assertEquals("到期时间：2026-12-28", view<TextView>(R.id.expireDate).text.toString())
        assertEquals("周会员", view<TextView>(R.id.membership).text.toString())
    }

    @Test
    fun rightsDialogShowsTheScreensTexts() {
        subscribed("yearly", "2026-03-01")
        click(R.id.rights)
        val dialog = ShadowDialog.getLatestDialog()
        // A yearly plan adds one year, and the rights dialog repeats the screen's expiry and plan
        // texts.
        assertEquals("到期时间：2027-03-01", dialog.findViewById<TextView>(R.id.expireDate).text.toString())
        assertEquals("年会员", dialog.findViewById<TextView>(R.id.membership).text.toString())
    }

    @Test
    fun removeAdProgressShowsUntilPaidReachesThePrice() {
        SDKAgent.onlineParams["removead"] = "1"
        ZeusAds.getInstance().paid = 30f
        start()
        assertEquals(View.VISIBLE, view<View>(R.id.viewAnimator).visibility)
        // Worked numbers: 30 paid against the 50 price gives progress 30, a remaining 20 in the
        // reminder and the text 30/50.
        assertEquals(30, view<ProgressBar>(R.id.adProgressBar).progress)
        assertEquals(app.getString(R.string.format_remove_ad_price_remind, 20), view<TextView>(R.id.remindPrice).text)
        assertEquals("30/50", view<TextView>(R.id.removeAdPrice).text)
        click(R.id.aboutAd)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Opening the about-ad dialog grants nothing.
        assertFalse(Membership.get(app).isAdFree())

        ZeusAds.getInstance().paid = 50f
        start()
        // Once paid reaches the 50 price, starting the screen marks the user ad-free.
        assertTrue(Membership.get(app).isAdFree())
    }
}
