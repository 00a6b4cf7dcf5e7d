/*
 * Lists the backends an event can come from, with Gson names matching each constant, and maps each
 * one to the login API's backend name.
 */
package com.dranotix.tickets.eventlist

import com.google.gson.annotations.SerializedName
import com.dranotix.tickets.login.TMLoginApi
import java.io.Serializable

enum class EventSource : Serializable {
    @SerializedName(value = "HOST")
    HOST,

    @SerializedName(value = "ARCHTICS")
    ARCHTICS,

    @SerializedName(value = "MICROFLEX")
    MICROFLEX,

    @SerializedName(value = "SPORTXR")
    SPORTXR;

    companion object {
        private val serialVersionUID = 38512842938586L
    }
}

/**
 * The when is exhaustive, so a new constant fails to compile until it gets a backend mapping.
 */
fun EventSource.toBackendName() = when (this) {
    EventSource.HOST -> TMLoginApi.BackendName.HOST
    EventSource.ARCHTICS -> TMLoginApi.BackendName.ARCHTICS
    EventSource.MICROFLEX -> TMLoginApi.BackendName.MICROFLEX
    EventSource.SPORTXR -> TMLoginApi.BackendName.SPORTXR
}
