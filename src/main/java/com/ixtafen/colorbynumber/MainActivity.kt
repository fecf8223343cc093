/*
 * Hosts the settings screen in its container and sells ad removal, storing the ad-free flag before
 * calling back only when the payment answers paid.
 */
package com.ixtafen.colorbynumber

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zeus.core.api.ZeusPlatform

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, SettingsFragment()).commit()
        }
    }

    fun purchaseRemoveAd(onSuccess: () -> Unit) {
        ZeusPlatform.getInstance().pay("remove_ad") { paid ->
            if (paid) {
                Membership.get(this).setAdFree(true)
                onSuccess()
            }
        }
    }
}
