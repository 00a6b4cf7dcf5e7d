/*
 * Shows a long toast around a padded TextView whose background and text take the given colour
 * resources. The setters change one field and return the same object so calls chain. show builds
 * the view only when called, so the latest settings are used, and it draws nothing when no context
 * was given.
 */
package com.dranotix.tickets.eventlist

import android.content.Context
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.dranotix.tickets.util.dpToPx

/**
 * A long toast showing a message in the given colours.
 */
class CustomToast(private val context: Context?) {
    private var message = ""
    @ColorRes private var color = android.R.color.black
    @ColorRes private var messageColor = android.R.color.white

    fun setMessage(message: String) = apply { this.message = message }

    fun setColor(@ColorRes color: Int) = apply { this.color = color }

    fun setMessageColor(@ColorRes color: Int) = apply { messageColor = color }

    fun show() {
        val context = context ?: return
        // dpToPx of 16 gives the padding, truncated by toInt and used on all four sides.
        val padding = dpToPx(context, 16f).toInt()
        val text = TextView(context).apply {
            text = message
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(ContextCompat.getColor(context, color))
            setTextColor(ContextCompat.getColor(context, messageColor))
        }
        Toast(context).apply {
            duration = Toast.LENGTH_LONG
            // A Toast with a custom view relies on the deprecated view setter, so the warning is
            // suppressed for this one assignment.
            @Suppress("DEPRECATION")
            view = text
        }.show()
    }
}
