/*
 * Shows the tutorial layout given to the constructor and adds no behavior of its own.
 */
package com.ixtafen.colorbynumber

import androidx.appcompat.app.AppCompatActivity

class TutorialActivity : AppCompatActivity(R.layout.activity_tutorial)
