package com.dranotix.tickets.util

/**
 * The tickets SDK's log, written to the Android log.
 */
object Log {
    @JvmStatic
    fun d(tag: String, msg: String) {
        android.util.Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        android.util.Log.e(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable) {
        android.util.Log.e(tag, msg, tr)
    }
}
