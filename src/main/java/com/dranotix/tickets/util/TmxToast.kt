/*
 * Shows a long toast for a string resource, or nothing when context is null.
 */
package com.dranotix.tickets.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

object TmxToast {
    @JvmStatic
    fun showLong(context: Context?, @StringRes resId: Int) {
        context?.let { Toast.makeText(it, resId, Toast.LENGTH_LONG).show() }
    }
}
