// Stand-in for the Zeus SDK's game center, which no registry serves: it only logs the call.
package com.zeus.gamecenter

import android.content.Context
import android.util.Log

class ZeusGameService {
    fun showGameCenter(flag: Boolean) {
        Log.i("ZeusGameService", "showGameCenter")
    }

    companion object {
        private val instance = ZeusGameService()
        fun getInstance(context: Context) = instance
    }
}
