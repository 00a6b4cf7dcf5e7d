package com.belravel.integrations.ticketmaster

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * The app's Ticketmaster config: the file named by TM_CONFIG on the config server. The retail and
 * pre-retail page URLs hold an {event_id} placeholder.
 */
class TMConfigManager private constructor() {

    @SerializedName("tickets_api_url")
    var ticketsApiUrl: String? = null

    @SerializedName("retail_url")
    var retailUrl: String? = null

    @SerializedName("pre_retail_url")
    var preRetailUrl: String? = null

    companion object {
        private const val TAG = "TMConfigManager"

        /** Holds the config once loaded; null until then. */
        @JvmStatic
        val instance = MutableLiveData<TMConfigManager>()

        /**
         * Loads the config from configBaseUrl in the background; a failed load leaves the value as
         * it was. onLoaded, when given, gets the config on the loading thread. The tickets screens
         * take their branding colour from their own resources, not from teamPrimaryColor.
         */
        fun init(configBaseUrl: String, tmConfig: String, teamPrimaryColor: Int, onLoaded: ((TMConfigManager) -> Unit)?) {
            val url = configBaseUrl.toHttpUrl().newBuilder().addPathSegment(tmConfig).build()
            OkHttpClient().newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.w(TAG, "Ticketmaster config not loaded: $e")
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        if (!it.isSuccessful) {
                            Log.w(TAG, "Ticketmaster config not loaded: HTTP ${it.code}")
                            return
                        }
                        try {
                            val config = Gson().fromJson(it.body!!.string(), TMConfigManager::class.java)
                            instance.postValue(config)
                            onLoaded?.invoke(config)
                        } catch (e: JsonParseException) {
                            Log.w(TAG, "Ticketmaster config not readable: $e")
                        }
                    }
                }
            })
        }
    }
}
