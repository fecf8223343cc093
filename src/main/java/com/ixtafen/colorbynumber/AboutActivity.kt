/*
 * Shows the about screen from the layout given to the constructor and puts the installed package's
 * version name in its version label.
 */
package com.ixtafen.colorbynumber

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity(R.layout.activity_about) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.version).text = packageManager.getPackageInfo(packageName, 0).versionName
    }
}
