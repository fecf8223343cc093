// Stand-in for the Zeus ad SDK, which no registry serves: this build carries ads, nothing is paid
// towards removing them until a test's own call sets it, and no ad tip shows.
package com.zeus.ads.api

class ZeusAds {
    var paid = 0f
    var noAdPrice = 50f
    var adTip = false

    fun getPayAmount() = paid
    fun getNoAdAmount() = noAdPrice
    fun isIncludeAd() = true
    fun showAdTip() = adTip

    companion object {
        private val instance = ZeusAds()
        fun getInstance() = instance
    }
}
