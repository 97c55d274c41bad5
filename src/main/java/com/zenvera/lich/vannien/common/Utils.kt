package com.zenvera.lich.vannien.common

import android.content.Context
import android.net.ConnectivityManager

object Utils {
    private const val TAG = "vannien"

    fun Log(message: String) {
        android.util.Log.d(TAG, message)
    }

    /**
     * True when the device has a connected network.
     */
    fun checkNetworkConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Splits native-lib's text into the parts that ApiClient.swate1 and saswate2 index; it decodes
     * nothing.
     */
    fun adfg(value: String): List<String> {
        return value.split(",")
    }
}
