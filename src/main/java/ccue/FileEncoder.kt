package ccue

import android.util.Base64
import java.io.File

object FileEncoder {
    /** The file's bytes in Base64, or null when the file can't be read. */
    @JvmStatic
    fun encodeBase64(path: String): String? =
        try {
            Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
        } catch (e: Exception) {
            CueLogger.log("FileEncoder", "Cannot read $path", e)
            null
        }
}
