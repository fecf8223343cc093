/*
 * Drives the settings screen. onCreateView inflates the layout, seeds the switches from the
 * settings prefs and reads the online params that hide the rate row and set payDisabled.
 * onViewCreated routes the row clicks to onClick and binds the export size, switch and custom text
 * listeners, each of which writes its pref straight away. It also fills in the membership expiry
 * and the remove-ad progress. onResume rechecks membership on every resume, so locks refresh after
 * returning from SubscribeActivity. payDisabled is set in onCreateView and read by the later
 * callbacks and listeners, so that order matters.
 */
package com.ixtafen.colorbynumber

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewAnimator
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pelnenex.nopaint.getChannelName
import com.pelnenex.nopaint.getNoAdAmount
import com.pelnenex.nopaint.getPayAmount
import com.pelnenex.nopaint.isIncludeAd
import com.pelnenex.nopaint.openGameCenter
import com.pelnenex.nopaint.openMarket
import com.pelnenex.nopaint.showPrivacyPolicy
import com.pelnenex.nopaint.showUserProtocol
import com.yifants.sdk.SDKAgent
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.concurrent.thread

@Suppress("UNUSED_PARAMETER")
class SettingsFragment : Fragment(), View.OnClickListener{
    /**
     * Loaded from the settings prefs in onViewCreated; onPause writes them back only while
     * settingsChanged is true.
     */
    private var textureIndex = 0
    private var colorIndex = 0
    private var soundIndex = 0
    private var settingsChanged = false

    /**
     * True unless the online param pay_estimate is "1". While true, the member-only export size
     * and watermark removal stay usable and the subscribe overlays are hidden.
     */
    private var payDisabled = false

    /**
     * Handles each view registered in onViewCreated, picked by its id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rate -> {
                rateApp()
            }
            R.id.cdk -> {
                showCdkDialog()
            }
            R.id.restore -> {
                Toast.makeText(activity, R.string.restore_complete, Toast.LENGTH_SHORT).show()
            }
            R.id.tutorial -> {
                startActivity(Intent(activity, TutorialActivity::class.java))
            }
            R.id.policy -> {
                showPrivacyPolicy(activity!!)
            }
            R.id.terms -> {
                showUserProtocol(activity!!)
            }
            R.id.feedback -> {
                val intent = createEmailIntent(activity!!)
                // A null resolveActivity means no installed app can take the email intent, so a
                // toast is shown instead of starting an activity nobody can handle.
                if (activity!!.packageManager.resolveActivity(intent, 0) == null)
                    Toast.makeText(activity, R.string.no_email_client, Toast.LENGTH_SHORT).show()
                else startActivity(intent)
            }
            R.id.clickOverlay, R.id.renew -> {
                SubscribeActivity.start(activity!!)
            }
            R.id.noAdContainer -> {
                (activity as MainActivity).purchaseRemoveAd {
                    // Looks the view up through view? so that nothing happens if the fragment's
                    // view is gone when the purchase callback runs.
                    view?.findViewById<RelativeLayout>(R.id.noAdContainer)?.gone()
                }
            }
            R.id.clearCache -> {
                val dialog = AlertDialog.Builder(activity!!, R.style.Dialog)
                        .setView(layoutInflater.inflate(R.layout.dialog_processing2, null))
                        .create().apply {
                            // Neither an outside touch nor Back can close the processing dialog;
                            // the key listener returns true for Back to consume it. Only
                            // ClearCacheTask dismisses it.
                            setCanceledOnTouchOutside(false)
                            // Keep the processing dialog open on back press
                            setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
                            window!!.attributes.windowAnimations = R.style.DialogAnimation
                        }
                dialog.show()

                // Created here on the main thread, so the toast and dismissal that ClearCacheTask
                // posts from its worker thread run back on the UI thread.
                val handler = Handler()
                thread (block = ClearCacheTask(activity!!, handler, dialog))
            }
            R.id.rights -> {
                val view = layoutInflater.inflate(R.layout.dialog_rights, null)
                val dialog = AlertDialog.Builder(activity!!, R.style.RateDialog)
                        .setView(view)
                        .create()

                view.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }
                view.findViewById<View>(R.id.button).setOnClickListener { dialog.dismiss() }

                // Copies the expiry and membership texts that onViewCreated put on the settings
                // screen into the rights dialog.
                view.findViewById<TextView>(R.id.expireDate).text = requireView().findViewById<TextView>(R.id.expireDate).text
                view.findViewById<TextView>(R.id.membership).text = requireView().findViewById<TextView>(R.id.membership).text

                dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
                dialog.show()
            }
            R.id.leisure -> {
                openGameCenter(activity!!)
            }
            R.id.about -> {
                startActivity(Intent(activity, AboutActivity::class.java))
            }
        }
    }

    private fun rateApp() {
        openMarket(activity!!, createMarketIntent(activity!!))
    }

    @SuppressLint("SetTextI18n")
    private fun showCdkDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_cdk, null)
        val dialog = AlertDialog.Builder(activity!!, R.style.RateDialog)
                .setView(view)
                .create()
        // The help button opens a second dialog whose instructions are picked by the lower-cased
        // channel name. Channels not listed get the generic text.
        view.findViewById<View>(R.id.qa).setOnClickListener {
            val view2 = layoutInflater.inflate(R.layout.dialog_cdk2, null)
            val dialog2 = AlertDialog.Builder(activity!!, R.style.RateDialog)
                    .setView(view2)
                    .create()
            view2.findViewById<View>(R.id.close).setOnClickListener { dialog2.dismiss() }
            view2.findViewById<View>(R.id.button).setOnClickListener { dialog2.dismiss() }
            view2.findViewById<TextView>(R.id.a1).text = when (getChannelName().toLowerCase()) {
                "oppo" -> {
                    "方法一、OPPO游戏中心-我-我的礼包；\n" +
                            "方法二、游戏内点击OPPO游戏中心浮标-福利-最新礼包"
                }
                "huawei" -> {
                    "手机游戏中心-搜索${getString(R.string.app_name)}-进入详情页-点击福利-点击领取礼包"
                }
                "vivo" -> {
                    "手机游戏中心-搜索${getString(R.string.app_name)}-进入详情页-往下翻-热门礼包-点击领取礼包"
                }
                else -> {
                    "手机游戏中心-搜索${getString(R.string.app_name)}-进入详情页-找到礼包-点击领取礼包"
                }
            }
            dialog2.show()
        }
        view.findViewById<TextView>(R.id.input).run {
            // The confirm button redeems the code typed into this dialog's input field.
            view.findViewById<View>(R.id.button).setOnClickListener(RedeemClickListener(this, activity!!, dialog))
        }
        view.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.show()
    }

    
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                       savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_setting, container, false)
        val prefs = getSettingsPrefs(activity)

        // Defaults when unset: watermark removal off, slide color on, vibration on.
        root.findViewById<Switch>(R.id.removeWatermark).isChecked = prefs.getBoolean(getString(R.string.key_remove_watermark), false)
        root.findViewById<Switch>(R.id.slideColor).isChecked = prefs.getBoolean(getString(R.string.key_slide_color), true)
        root.findViewById<Switch>(R.id.vibrate).isChecked = prefs.getBoolean(getString(R.string.key_vibration), true)

        // The rate row stays visible only when the online param showMarket is exactly "1".
        if("1" != SDKAgent.getOnlineParam("showMarket")) root.findViewById<View>(R.id.rate).gone()

        payDisabled = SDKAgent.getOnlineParam("pay_estimate") != "1"

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        if (settingsChanged) {
            val prefs = getSettingsPrefs(activity)
            prefs.edit().apply {
                putInt(getString(R.string.key_texture_index), textureIndex)
                putInt(getString(R.string.key_color_index), colorIndex)
                putInt(getString(R.string.key_sound_index), soundIndex)
                apply()
            }
            settingsChanged = false
        }
    }

    override fun onResume() {
        super.onResume()
        val membership = Membership.get(activity!!)
        val isMember = membership.isMember()
        // Both locks show only for a non-member while payments are enabled.
        requireView().findViewById<View>(R.id.clickOverlay).visible(!isMember && !payDisabled)
        requireView().findViewById<LinearLayout>(R.id.exportLock).visible(!isMember && !payDisabled)
        requireView().findViewById<RelativeLayout>(R.id.noAdContainer).visible(false && !membership.isAdFree())
        // Members and pay-disabled builds get the header without its compound drawables.
        if (isMember || payDisabled) requireView().findViewById<TextView>(R.id.headerWaterMark).setCompoundDrawables(null, null, null, null)
    }
    
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every view in this array sends its clicks to onClick.
        arrayOf<View>(
                requireView().findViewById<TextView>(R.id.restore),
                requireView().findViewById<TextView>(R.id.tutorial),
                requireView().findViewById<TextView>(R.id.policy),
                requireView().findViewById<TextView>(R.id.terms),
                requireView().findViewById<TextView>(R.id.rate),
                requireView().findViewById<TextView>(R.id.feedback),
                requireView().findViewById<View>(R.id.clickOverlay),
                requireView().findViewById<RelativeLayout>(R.id.noAdContainer),
                requireView().findViewById<TextView>(R.id.clearCache),
                requireView().findViewById<TextView>(R.id.rights),
                requireView().findViewById<TextView>(R.id.renew),
                requireView().findViewById<TextView>(R.id.cdk),
                requireView().findViewById<TextView>(R.id.about),
                requireView().findViewById<Button>(R.id.leisure)
        ).forEach { it.setOnClickListener(this) }

        val prefs = getSettingsPrefs(activity)
        // Stored sizes map 2048 to high and 1024 to medium; any other value, such as 640, selects
        // low.
        val exportSize = prefs.getInt(getString(R.string.key_export_size), 1024)
        requireView().findViewById<RadioGroup>(R.id.exportGroup).check(when (exportSize) {
            2048 -> R.id.high
            1024 -> R.id.medium
            else -> R.id.low
        })


        val membership = Membership.get(activity!!)
        // Returning true consumes the touch, so a locked user can't check the high option. Opening
        // the subscribe screen only on ACTION_DOWN starts one activity per gesture.
        requireView().findViewById<RadioButton>(R.id.high).setOnTouchListener { _, event ->
            val disabled = !(membership.isMember() || payDisabled)
            if (disabled) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    SubscribeActivity.start(activity!!)
                }
            }
            disabled
        }
        requireView().findViewById<RadioGroup>(R.id.exportGroup)
                .setOnCheckedChangeListener { _, checkedId ->
                    val size = when (checkedId) {
                        R.id.low -> 640
                        R.id.medium -> 1024
                        R.id.high -> 2048
                        else -> 640
                    }
                    prefs.edit().apply {
                        putInt(getString(R.string.key_export_size), size)
                        apply()
                    }
                }

        val watermarkListener = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (!payDisabled) {
                    if (!Membership.get(activity!!).isMember()) {
                        // Detaching the listener before unchecking keeps the revert from
                        // re-entering this callback. It is reattached afterwards, and the early
                        // return leaves the pref unchanged.
                        requireView().findViewById<Switch>(R.id.removeWatermark).setOnCheckedChangeListener(null)
                        requireView().findViewById<Switch>(R.id.removeWatermark).isChecked = false
                        requireView().findViewById<Switch>(R.id.removeWatermark).setOnCheckedChangeListener(this)
                        SubscribeActivity.start(activity!!)
                        return
                    }
                }
                prefs.edit().apply {
                    putBoolean(getString(R.string.key_remove_watermark), isChecked)
                    apply()
                }
            }
        }
        requireView().findViewById<Switch>(R.id.removeWatermark)
                .setOnCheckedChangeListener(watermarkListener)
        // This switch and the vibration switch persist on every toggle, with no membership check.
        requireView().findViewById<Switch>(R.id.slideColor)
                .setOnCheckedChangeListener { _, isChecked ->
                    prefs.edit().apply {
                        putBoolean(getString(R.string.key_slide_color), isChecked)
                        apply()
                    }
                }
        requireView().findViewById<Switch>(R.id.vibrate).setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().apply {
                putBoolean(getString(R.string.key_vibration), isChecked)
                apply()
            }
        }

        // A null or empty stored text leaves the layout's default text in the field.
        val customText = getAppPrefs(activity!!).getString(getString(R.string.key_custom_text), null)
        if (!customText.isNullOrEmpty()) {
            // Set before the watcher is attached, so loading the saved text doesn't write it back.
            requireView().findViewById<EditText>(R.id.customText).setText(customText)
        }
        requireView().findViewById<EditText>(R.id.customText).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every edit is saved at once, and an emptied field stores an empty string.
            override fun afterTextChanged(s: Editable?) {
                val appPrefs = getAppPrefs(activity!!)
                appPrefs.edit().apply {
                    putString(getString(R.string.key_custom_text), s.toString())
                    apply()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Mirrors the typed text into the preview as it changes.
                requireView().findViewById<TextView>(R.id.sampleText).text = s
            }
        })

        textureIndex = prefs.getInt(getString(R.string.key_texture_index), 0)
        colorIndex = prefs.getInt(getString(R.string.key_color_index), 0)
        soundIndex = prefs.getInt(getString(R.string.key_sound_index), 0)

        requireView().findViewById<EditText>(R.id.customText).clearFocus()
        
        if (membership.isMember()) {
            val expireText = membership.getExpireText()
            if (expireText.isNotEmpty()) {
                requireView().findViewById<ViewAnimator>(R.id.viewAnimator).visibility = View.VISIBLE
                requireView().findViewById<ViewAnimator>(R.id.viewAnimator).displayedChild = 1

                // The expiry text is read as "<period>:<start millis>". The period picks the
                // index: week is 0, month is 1, year is 2, anything else is 0. The expiry is the
                // start plus one period, so an index of 2 adds one year.
                val parts = expireText.split(":")
                val index = when {
                    parts[0].contains("week") -> 0
                    parts[0].contains("month") -> 1
                    parts[0].contains("year") -> 2
                    else -> 0
                }
                val date = Calendar.getInstance().apply {
                    timeInMillis = parts[1].toLong()
                    when (index) {
                        0 -> add(Calendar.WEEK_OF_YEAR, 1)
                        1 -> add(Calendar.MONTH, 1)
                        2 -> add(Calendar.YEAR, 1)
                    }
                }
                // Appended to the text already in the view, then reused by the rights dialog.
                requireView().findViewById<TextView>(R.id.expireDate).append(SimpleDateFormat("yyyy-MM-dd").format(date.time))
                // The same index picks the membership label from R.array.membership.
                requireView().findViewById<TextView>(R.id.membership).setText(resources.getStringArray(R.array.membership)[index])
            }
        }
        // The remove-ad progress appears only for a non-ad-free user of a build with ads while the
        // online param removead is "1".
        if (!membership.isAdFree() && isIncludeAd() && "1" == SDKAgent.getOnlineParam("removead")) {
            val paid = getPayAmount().toInt()
            val cost = getNoAdAmount().toInt()
            // Example: paid 30 and cost 50 shows 20 remaining and a 30/50 progress. Once paid
            // reaches cost, ad-free is granted instead.
            if (paid < cost) {
                requireView().findViewById<ViewAnimator>(R.id.viewAnimator).visibility = View.VISIBLE

                val progressBar = requireView().findViewById<ProgressBar>(R.id.adProgressBar)
                progressBar.progress = paid
                requireView().findViewById<TextView>(R.id.remindPrice).text = getString(R.string.format_remove_ad_price_remind, cost - paid)
                requireView().findViewById<TextView>(R.id.removeAdPrice).text = getString(R.string.format_remove_ad_price_progress, paid, cost)
                requireView().findViewById<ImageButton>(R.id.aboutAd).setOnClickListener {
                    val view = layoutInflater.inflate(R.layout.dialog_about_ad, null)
                    val dialog = AlertDialog.Builder(activity!!, R.style.RateDialog)
                            .setView(view)
                            .create()

                    view.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }
                    view.findViewById<View>(R.id.ok).setOnClickListener { dialog.dismiss() }

                    dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
                    dialog.show()
                }
            } else {
                membership.setAdFree(true)
            }
        }

        // The redeem row is always shown, and the about row only when the online param kefu is
        // "1".
        requireView().findViewById<TextView>(R.id.cdk).visible(true)?.let {
            if ("1" == SDKAgent.getOnlineParam("kefu")) {
                requireView().findViewById<TextView>(R.id.about).visible(true)
            }
        }
        requireView().findViewById<TextView>(R.id.feedback).visible(false)
        // The game center button appears only when the online param mutualpush is "1".
        if ("1" == SDKAgent.getOnlineParam("mutualpush")) {
            requireView().findViewById<Button>(R.id.leisure).visible(true)
        }

    }
}
