/*
 * Shows the membership plans and pays for the tapped one. On a paid answer it marks the user a
 * member, records the period with the current time and closes. An unpaid answer leaves the list
 * open for another try. The list position picks the period, so the plan list's order must match
 * weekly, monthly, yearly. Other screens open it through start.
 */
package com.ixtafen.colorbynumber

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.zeus.core.api.ZeusPlatform

/** Lists the plans of R.array.membership; a paid plan makes the user a member. */
class SubscribeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe)
        findViewById<ListView>(R.id.plans).setOnItemClickListener { _, _, position, _ ->
            val period = arrayOf("weekly", "monthly", "yearly")[position]
            ZeusPlatform.getInstance().pay(period) { paid ->
                if (paid) {
                    Membership.get(this).setMember(true)
                    Membership.get(this).setSubscription(period)
                    finish()
                }
            }
        }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SubscribeActivity::class.java))
        }
    }
}
