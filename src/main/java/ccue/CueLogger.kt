/*
 * Logs at debug level, or at error level with the throwable when one is given.
 */
package ccue

import android.util.Log

object CueLogger {
    @JvmStatic
    @JvmOverloads
    fun log(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable == null) Log.d(tag, message) else Log.e(tag, message, throwable)
    }
}
