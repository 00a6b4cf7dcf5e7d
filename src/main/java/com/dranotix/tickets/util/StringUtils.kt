package com.dranotix.tickets.util

internal inline fun <R : CharSequence> R?.ifNullOrEmpty(defaultValue: () -> R): R {
    return if (isNullOrEmpty()) defaultValue() else this
}

internal fun String?.compareNotNullAndEquals(obj: String?): Boolean {
    // True only when the receiver is non-empty and equals obj, compared case-sensitively.
    return !isNullOrEmpty()
            && equals(obj, false)
}
