package com.dranotix.authenticationsdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The signed-in member as the tickets API describes them.
 */
@Parcelize
data class TMMemberInfo(val archticsMember: ArchticsMember?) : Parcelable {

    /** Present for members with an Archtics account. */
    @Parcelize
    data class ArchticsMember(val isTouAcceptanceRequired: Boolean) : Parcelable
}
