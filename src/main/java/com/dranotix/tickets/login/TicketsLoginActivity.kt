/*
 * Signs the member in. The login button posts the typed email and password as JSON to the sign-in
 * service through the shared queue. The answer's accessTokens object then replaces every stored
 * token. Any failure, whether in the request, the parsing or an unknown backend name, shows the
 * error text and keeps the screen open.
 */
package com.dranotix.tickets.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.android.volley.Request
import com.dranotix.tickets.R
import com.dranotix.tickets.TmxGlobalConstants
import com.dranotix.tickets.network.TmxNetworkRequestQueue
import com.dranotix.tickets.network.send
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

/**
 * The tickets sign-in screen: email and password go to the sign-in service, the tokens it answers
 * are stored and the screen closes with RESULT_OK. Back closes it with RESULT_CANCELED.
 */
class TicketsLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tickets_activity_login)
        findViewById<View>(R.id.tickets_login_button).setOnClickListener { signIn() }
    }

    private fun signIn() {
        val credentials = JsonObject().apply {
            addProperty("email", findViewById<EditText>(R.id.tickets_login_email).text.toString())
            addProperty("password", findViewById<EditText>(R.id.tickets_login_password).text.toString())
        }
        val error = findViewById<TextView>(R.id.tickets_login_error)
        // The error from a previous attempt is hidden before the new one starts.
        error.visibility = View.GONE
        lifecycleScope.launch {
            try {
                val answer = TmxNetworkRequestQueue.getInstance(this@TicketsLoginActivity)
                    .send(this@TicketsLoginActivity, "${TmxGlobalConstants.TMX_BASE_URL}/auth/login.json", Request.Method.POST, credentials.toString())
                // When accessTokens is missing, tokens is null and the loop below throws, which
                // lands in the error branch.
                val tokens = Gson().fromJson(answer, JsonObject::class.java).getAsJsonObject("accessTokens")
                val tokenManager = TokenManager.getInstance(this@TicketsLoginActivity)
                // Clearing before saving means a backend missing from the answer loses its earlier
                // token.
                tokenManager.clearTokens()
                // Each key must match a BackendName exactly, for example ARCHTICS. Any other name
                // makes valueOf throw after the tokens were cleared, keeping only those saved
                // before it, and shows the error.
                tokens.entrySet().forEach { (backend, token) ->
                    tokenManager.saveAccessToken(TMLoginApi.BackendName.valueOf(backend), token.asString)
                }
                setResult(RESULT_OK)
                finish()
            } catch (e: Exception) {
                error.visibility = View.VISIBLE
            }
        }
    }
}
