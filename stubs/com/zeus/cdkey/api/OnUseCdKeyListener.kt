// Stand-in for the Zeus SDK's CD-key callback, which no registry serves.
package com.zeus.cdkey.api

interface OnUseCdKeyListener {
    fun onSuccess(productId: String)
    fun onFailed(errorCode: Int, message: String?)
}
