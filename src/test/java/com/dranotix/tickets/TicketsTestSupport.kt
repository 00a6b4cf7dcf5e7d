package com.dranotix.tickets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dranotix.stub.TicketsApiServer
import com.dranotix.tickets.login.TMLoginApi
import com.dranotix.tickets.login.TokenManager
import com.dranotix.tickets.ticketssdk.TicketsSDKSingleton
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** Starts the tickets API stand-in, points the SDK at it and stores a token of the member (none for null). */
fun startTicketsApi(member: String?, validMillis: Long = 60_000): TicketsApiServer {
    val server = TicketsApiServer()
    TicketsSDKSingleton.init(server.baseUrl())
    val tokens = TokenManager.getInstance(appContext)
    tokens.clearTokens()
    member?.let { tokens.saveAccessToken(TMLoginApi.BackendName.ARCHTICS, server.issueToken(it, validMillis)) }
    return server
}

/** Runs the main looper until the condition holds (10 s at most). */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("condition not met in time", condition())
}

/** Screens a test starts, destroyed after it so that none keeps listening to the SDK's reload signals. */
class Screens {
    private val started = mutableListOf<ActivityController<*>>()

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { started += it }.setup().get()

    fun destroyAll() = started.forEach { runCatching { it.pause().stop().destroy() } }
}
