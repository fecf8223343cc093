// Stand-in for the Zeus SDK's remote config, which no registry serves: a plain key-to-value store
// that a test's own call fills.
package com.zeus.config.api

class ZeusRemoteConfig {
    val params = mutableMapOf<String, String>()

    fun getString(key: String): String = params[key] ?: ""

    companion object {
        private val instance = ZeusRemoteConfig()
        fun getInstance() = instance
    }
}
