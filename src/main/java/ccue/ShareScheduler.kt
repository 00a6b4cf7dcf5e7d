package ccue

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.selrodor.live.repository.worker.CUEShareWorker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Schedules photo shares to the video board through WorkManager. The upload URL and MIME type a share
 * is first given are kept by its data (the photo's path), so that its retries carry them too.
 */
object ShareScheduler {
    private class Target(val url: String, val mime: String)

    private val targets = ConcurrentHashMap<String, Target>()

    /** First schedule of a share: the photo at [data] goes to [url] as [mime]. */
    @JvmStatic
    fun share(context: Context, tag: String, serviceId: Int, data: String, url: String, mime: String) {
        targets[data] = Target(url, mime)
        schedule(context, tag, serviceId, data, 0, 0)
    }

    /** Schedules attempt [tries] of the share of [data], [delay] seconds from now. */
    @JvmStatic
    fun schedule(context: Context, tag: String, serviceId: Int, data: String, tries: Int, delay: Long) {
        val target = targets[data]
        val request = OneTimeWorkRequestBuilder<CUEShareWorker>()
            .setInputData(
                workDataOf(
                    "arg:try" to tries,
                    "arg:serviceId" to serviceId.toString(),
                    "arg:url" to target?.url,
                    "arg:data" to data,
                    "arg:mime" to target?.mime
                )
            )
            .addTag(tag)
            .setInitialDelay(delay, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }
}
