/*
 * Gathers small helpers the screens share: opening the app and settings preference files, view
 * visibility shortcuts, intents for mail and the market listing, and debug logging under one tag.
 */
package com.ixtafen.colorbynumber

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View

/** Custom text, hints and membership. */
fun getAppPrefs(context: Context): SharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)

/** The settings screen's switches, export size and indexes. */
fun getSettingsPrefs(context: Context?): SharedPreferences = context!!.getSharedPreferences("settings", Context.MODE_PRIVATE)

fun View.gone() {
    visibility = View.GONE
}

/**
 * False maps to GONE, not INVISIBLE, so a hidden view also gives up its layout space.
 */
fun View.visible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * A mailto: URI with no address lets the user fill in the recipient, and the subject is the app
 * name.
 */
fun createEmailIntent(context: Context): Intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))

fun createMarketIntent(context: Context): Intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))

fun logDebug(message: String) {
    Log.d("ColorByNumber", message)
}
