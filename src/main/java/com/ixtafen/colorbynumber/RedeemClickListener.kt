/*
 * Sends the trimmed code from the input field to redeemCdKey. It turns the string result passed to
 * the first callback into a reward; the trailing callback shakes the input. Results "1" to "3"
 * make the user a member with a weekly, monthly or yearly subscription. Results "4" to "9" add
 * hints to the count kept in the app prefs. Any other result only shows a toast.
 */
package com.ixtafen.colorbynumber

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import com.pelnenex.nopaint.redeemCdKey

class RedeemClickListener(
    private val input: TextView,
    private val activity: FragmentActivity,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        redeemCdKey(input.text.toString().trim(), {
            // The error("") branches below can't run, because each when is guarded by the matching
            // contains check.
            if (arrayOf("1", "2", "3").contains(it)) {
                Membership.get(activity).setMember(true)
                Membership.get(activity).setSubscription(when (it) {
                    "1" -> "weekly"
                    "2" -> "monthly"
                    "3" -> "yearly"
                    else -> error("")
                })
                Toast.makeText(activity, "兑换成功", Toast.LENGTH_SHORT).show()
            } else if (arrayOf("6", "7", "8", "9", "4", "5").contains(it)) {
                getAppPrefs(activity).run {
                    // A missing count starts at 3, so redeeming "7" on a fresh install stores 83.
                    val hints = getInt("hints", 3)
                    edit {
                        putInt("hints", hints + when (it) {
                            "6" -> 10
                            "7" -> 80
                            "8" -> 200
                            "9" -> 500
                            "4" -> 10
                            "5" -> 20
                            else -> error("")
                        })
                    }
                }
                // Only the hint branch closes the dialog; the membership branch leaves it open.
                dialog.dismiss()
                Toast.makeText(activity, "兑换成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, "该商品不存在", Toast.LENGTH_SHORT).show()
            }
        }) {
            input.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake))
        }
    }
}
