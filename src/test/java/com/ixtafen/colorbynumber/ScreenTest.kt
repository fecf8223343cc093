/*
 * Base for the Robolectric screen tests. start runs MainActivity through its full lifecycle, and
 * the helpers find and click views, read resource strings, the next started activity, the latest
 * toast and logged calls. After each test it puts the shared SDK singletons back to their
 * defaults, since they outlive a single test.
 */
package com.ixtafen.colorbynumber

import android.view.View
import com.yifants.sdk.SDKAgent
import com.zeus.ads.api.ZeusAds
import com.zeus.config.api.ZeusRemoteConfig
import com.zeus.core.api.ZeusPlatform
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Starts the app as Android does and resets the stand-ins after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    val app = RuntimeEnvironment.getApplication()!!
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    fun start() {
        // Each call builds a fresh activity and replaces controller, so a test can restart to see
        // stored values read again.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)
    fun click(id: Int) = view<View>(id).performClick()
    fun key(id: Int) = app.getString(id)
    /**
     * Null when nothing was started; reading consumes the intent, so a second call sees the next
     * one.
     */
    fun started() = shadowOf(activity).nextStartedActivity?.component?.className
    fun toast() = ShadowToast.getTextOfLatestToast()
    fun logged(call: String) = ShadowLog.getLogs().any { it.msg == call }

    @After
    fun resetStandIns() {
        // pay_estimate goes back to 1, the value the lock tests expect.
        SDKAgent.onlineParams.run { clear(); put("pay_estimate", "1") }
        ZeusRemoteConfig.getInstance().params.clear()
        ZeusPlatform.getInstance().run { channel = ""; paying = false; cdKeys.clear() }
        ZeusAds.getInstance().paid = 0f
    }
}
