// Stand-in for the YiFants SDK, which no registry serves: its online parameters are a plain
// key-to-value store that a test's own call fills. pay_estimate is "1", so the member-only locks hold.
package com.yifants.sdk

object SDKAgent {
    val onlineParams = mutableMapOf("pay_estimate" to "1")

    fun getOnlineParam(key: String): String = onlineParams[key] ?: ""
}
