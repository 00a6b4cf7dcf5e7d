/*
 * Scales dp by the display density: 8 dp at density 2 is 16 px.
 */
package com.dranotix.tickets.util

import android.content.Context

fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
