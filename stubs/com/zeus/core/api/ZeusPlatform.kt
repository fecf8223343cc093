// Stand-in for the Zeus platform SDK, which no registry serves. The platform's own screens only log
// their call; CD keys are refused unless a test's own call registered them, each redeeming once;
// every payment answers unpaid unless a test's own call sets paying.
package com.zeus.core.api

import android.app.Activity
import android.util.Log
import com.zeus.cdkey.api.OnUseCdKeyListener

class ZeusPlatform {
    var channel = ""
    val cdKeys = mutableMapOf<String, String>()
    var paying = false

    fun getChannelName() = channel

    fun useCdKey(code: String, listener: OnUseCdKeyListener) {
        val productId = cdKeys.remove(code)
        if (productId != null) listener.onSuccess(productId) else listener.onFailed(-1, "invalid code")
    }

    fun pay(productId: String, callback: (Boolean) -> Unit) = callback(paying)

    fun gotoMarket(callback: () -> Unit) {
        log("gotoMarket")
        callback()
    }

    fun showPrivacyPolicyDetail(activity: Activity) = log("showPrivacyPolicyDetail")
    fun showUserProtocolDetail(activity: Activity) = log("showUserProtocolDetail")
    fun leisureGameSubject() = log("leisureGameSubject")

    private fun log(call: String) {
        Log.i("ZeusPlatform", call)
    }

    companion object {
        private val instance = ZeusPlatform()
        fun getInstance() = instance
    }
}
