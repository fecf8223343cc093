/*
 * Models a stored work as WorkDao maps it: a work holds pages, and each page holds its counts,
 * percent and regions.
 */
package com.ixtafen.colorbynumber.data

data class Work(
    var code: String,
    var workSnapshot: List<String>?,
    var finished: Boolean,
    var pages: List<WorkPage>
)

data class WorkPage(
    var pageCode: String,
    var finished: Boolean,
    var workCount: Long,
    var currentCount: Long,
    var percent: Float,
    var regions: List<Region>
)

data class Region(var filled: Int, var number: Int, var pixels: Int)
