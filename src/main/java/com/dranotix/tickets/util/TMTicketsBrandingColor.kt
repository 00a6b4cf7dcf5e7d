/*
 * Reads the branding color resource. The context must not be null, since a null one throws
 * NullPointerException.
 */
package com.dranotix.tickets.util

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.dranotix.tickets.R

object TMTicketsBrandingColor {
    @ColorInt
    fun getBrandingColor(context: Context?): Int = ContextCompat.getColor(context!!, R.color.tickets_branding_color)
}
