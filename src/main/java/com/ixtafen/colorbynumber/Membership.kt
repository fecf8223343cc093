package com.ixtafen.colorbynumber

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/** The user's membership and ad-free state, kept in app prefs. */
class Membership private constructor(private val prefs: SharedPreferences) {
    fun isMember() = prefs.getBoolean("member", false)

    fun setMember(member: Boolean) = prefs.edit { putBoolean("member", member) }

    fun isAdFree() = prefs.getBoolean("ad_free", false)

    fun setAdFree(adFree: Boolean) = prefs.edit { putBoolean("ad_free", adFree) }

    /** Records "<period>:<millis>", the period and the time it starts. */
    fun setSubscription(period: String) = prefs.edit { putString("subscription", "$period:${System.currentTimeMillis()}") }

    fun getExpireText() = prefs.getString("subscription", null) ?: ""

    companion object {
        fun get(context: Context) = Membership(getAppPrefs(context))
    }
}
