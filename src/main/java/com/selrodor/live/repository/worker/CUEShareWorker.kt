/*
 * Uploads a photo named in WorkManager input data to a URL as Base64 JSON and retries a limited
 * number of times. doWork hands sendPhoto to a background executor and reports success right away,
 * so the upload result only appears in the CueLogger output. On failure, ShareScheduler schedules
 * new work with the try count increased by one. Input fields are read through properties that
 * query inputData on each access.
 */
package com.selrodor.live.repository.worker

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import ccue.CueExecutors
import ccue.CueLogger
import ccue.FileEncoder
import ccue.HttpClients
import ccue.ShareScheduler

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.util.UUID

import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class CUEShareWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private val gson = Gson()

    init {
        CueExecutors.initialize()
    }

    /**
     * Starts at 0 when absent; each scheduled retry passes the current value plus one.
     */
    private val tries: Int get() = inputData.getInt("arg:try", 0)
    private val serviceId: String? get() = inputData.getString("arg:serviceId")
    private val url: String? get() = inputData.getString("arg:url")
    private val data: String? get() = inputData.getString("arg:data")
    private val mime: String? get() = inputData.getString("arg:mime")
    /**
     * The retry job is keyed by the first worker tag, falling back to the data string and then to
     * an empty string.
     */
    private val tagOrData: String get() = tags.firstOrNull() ?: data ?: ""

    override fun doWork(): Result {
        CueExecutors.getInstance().backgroundExecutor().execute {
            sendPhoto(this)
        }
        return Result.success()
    }

    @Suppress("unused")
    data class PhotoBody(

        @SerializedName("service-id")
        private val serviceId: String,

        @SerializedName("device-id")
        private val deviceId: String,

        @SerializedName("photo-bytes")
        private val photo: String,

        @SerializedName("photo-type")
        private val photoType: String
    )

    /**
     * Returns null when the file cannot be encoded, and sendPhoto then logs nothing and schedules
     * no retry.
     */
    private fun postPhoto(serviceId: String, url: String, mime: String, file: String): Response? {
        val encoded = FileEncoder.encodeBase64(file) ?: return null

        // the first 15 hex characters of a random UUID serve as the device id
        val uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 15)

        val body = PhotoBody(serviceId, uuid, encoded, mime)
        val request =
            Request.Builder().post(RequestBody.create(HttpClients.jsonMediaType(), gson.toJson(body))).url(url).build()
        return HttpClients.client(120000L).newCall(request).execute()
    }

    /**
     * Allows at most three attempts. With tries 0 or 1, new work is scheduled with tries 1 or 2.
     * With tries 2, tries + 1 is 3 and nothing is scheduled. serviceId is parsed to Int and
     * defaults to 0 when absent.
     */
    private fun scheduleRetry(tries: Int) {
        if (tries + 1 >= 3) return
        ShareScheduler.schedule(context, tagOrData, serviceId?.toInt() ?: 0, data!!, this.tries + 1, 5)
    }

    private companion object {

        private fun sendPhoto(worker: CUEShareWorker) {
            // Empty input means there is nothing to send.
            if (worker.inputData.keyValueMap.isEmpty()) return

            val tries = worker.tries
            val serviceId = worker.serviceId
            val url = worker.url
            val data = worker.data
            val mime = worker.mime

            // If any of the four fields is missing, the job ends silently with no retry.
            if (serviceId != null && url != null && data != null && mime != null) {
                try {
                    CueLogger.log("CUEShareService", "Attempt to send a photo #$tries")
                    val response = worker.postPhoto(serviceId, url, mime, data)
                    if (response != null) response.use {
                        // Only status 200 counts as sent; any other code, including other 2xx
                        // codes, takes the failure path.
                        if (response.isSuccessful && response.code == 200) {
                            CueLogger.log("CUEShareService", "Photo has been successfully sent to video board")
                        } else {
                            if (tries + 1 >= 3) {
                                CueLogger.log("CUEShareService", "Sending photo failed. Skip: " + response.message)
                            } else {
                                CueLogger.log("CUEShareService", "Sending photo failed. Retry $tries: " + response.message)
                                worker.scheduleRetry(tries)
                            }
                        }
                    }
                } catch (e: Exception) {
                    CueLogger.log("CUEShareService", "Sending photo failed. Retry $tries", e)
                    worker.scheduleRetry(tries)
                }
            }
        }
    }
}
