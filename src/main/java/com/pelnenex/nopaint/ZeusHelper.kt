/*
 * Wraps the Zeus SDK singletons in top-level functions, so callers reach ads, platform pages,
 * remote config, the game center and CD key redemption without touching SDK types. Each function
 * looks up its singleton on every call and hands the result straight back.
 */
package com.pelnenex.nopaint

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zeus.ads.api.ZeusAds
import com.zeus.cdkey.api.OnUseCdKeyListener
import com.zeus.config.api.ZeusRemoteConfig
import com.zeus.core.api.ZeusPlatform
import com.zeus.gamecenter.ZeusGameService

fun getNoAdAmount(): Float {
    return ZeusAds.getInstance().getNoAdAmount()
}

fun getPayAmount(): Float {
    return ZeusAds.getInstance().getPayAmount()
}

fun openMarket(activity: Activity, intent: Intent?) {
    ZeusPlatform.getInstance().gotoMarket { }
}

fun isIncludeAd(): Boolean {
    return ZeusAds.getInstance().isIncludeAd()
}

fun openGameCenter(context: Context) {
    // The remote string must equal "oppo" exactly. Any other value, or a null, makes Kotlin's ==
    // false and takes the game service branch.
    if (ZeusRemoteConfig.getInstance().getString("jump") == "oppo") {
        ZeusPlatform.getInstance().leisureGameSubject()
    } else {
        ZeusGameService.getInstance(context).showGameCenter(false)
    }
}

fun showAdTip2(): Boolean {
    return ZeusAds.getInstance().showAdTip()
}

fun showPrivacyPolicy(activity: Activity) {
    ZeusPlatform.getInstance().showPrivacyPolicyDetail(activity);
}

fun showUserProtocol(activity: Activity) {
    ZeusPlatform.getInstance().showUserProtocolDetail(activity);
}

fun getChannelName(): String {
    return ZeusPlatform.getInstance().getChannelName();
}

/**
 * Turns the SDK listener into two lambdas, and success receives the redeemed product id.
 */
fun redeemCdKey(code: String, success: (String)->Unit, fail: (String?)->Unit) {
    ZeusPlatform.getInstance().useCdKey(code, object : OnUseCdKeyListener {
        override fun onSuccess(productId: String) {
            success(productId);
        }

        // Only the message, possibly null, reaches the caller. The numeric error code is dropped
        // here.
        override fun onFailed(errorCode: Int, message: String?) {
            fail(message);
        }

    });
}
