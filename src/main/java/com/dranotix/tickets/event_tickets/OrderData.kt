/*
 * A Parcelable pair of an optional order and its tickets, with converters into
 * TicketsModuleDelegate types. toOrderInfo fills missing order ids with empty strings but passes
 * the encoded id and latLng through as nullable. toPresenceTickets maps each ticket into a
 * delegate Ticket, one field at a time, and turns the delivery type string into a DeliverySource
 * value.
 */
package com.dranotix.tickets.event_tickets

import android.os.Parcelable
import com.dranotix.tickets.TicketsModuleDelegate
import kotlinx.parcelize.Parcelize
import java.util.Locale

@Parcelize
data class OrderData(
    val order: Order?,
    val tickets: List<TmxEventTicketsResponseBody.EventTicket>
) : Parcelable {
    fun toOrderInfo(): TicketsModuleDelegate.OrderInfo {
        // With a null order the result is OrderInfo("", "", null, null).
        return TicketsModuleDelegate.OrderInfo(order?.orderId ?: "", order?.displayOrderId ?: "", order?.encodedOrderId, order?.latLng)
    }

    fun toPresenceTickets(): List<TicketsModuleDelegate.Ticket> {
        return tickets.map {
            // Arguments are positional, so their order must match the Ticket constructor exactly;
            // a field put in the wrong place can still compile if the types line up.
            TicketsModuleDelegate.Ticket(
                it.mTicketId,
                it.mEventId,
                it.discoEventId,
                it.mEventName,
                it.mEventCode,
                it.mRefOrderId,
                it.mTicketType,
                it.ticketDescription,
                it.mStreamingEvent,
                it.mThirdPartyResale,
                it.mTicketLines,
                it.mTerms,
                it.mHostBranding,
                it.vipColor,
                it.vipText,
                it.mEntryGate,
                it.mSectionLabel,
                it.mRowLabel,
                it.mSeatLabel,
                it.mSeatType,
                it.mThirdPartySeatFrom,
                it.mThirdPartySeatThru,
                TicketsModuleDelegate.Delivery(
                    it.delivery?.mThirdPartyStatus,
                    // Unknown or missing delivery types fall back to UNKNOWN
                    it.delivery?.mType?.let { type ->
                        try {
                            // Locale.ROOT keeps the uppercasing independent of the device locale;
                            // a type "abc" becomes "ABC" and matches only a constant with exactly
                            // that name.
                            TicketsModuleDelegate.DeliverySource.valueOf(type.uppercase(Locale.ROOT))
                        } catch (e: IllegalArgumentException) {
                            TicketsModuleDelegate.DeliverySource.UNKNOWN
                        }
                    } ?: TicketsModuleDelegate.DeliverySource.UNKNOWN,
                    it.delivery?.deliveryDate,
                    it.delivery?.segmentType,
                    it.delivery?.descriptionLine1,
                    it.delivery?.descriptionLine2,
                    it.delivery?.descriptionLine3,
                    it.delivery?.displayMessage
                ),
                it.mDeliveryServiceType,
                it.mRenderStatus,
                it.mTransferStatus,
                it.mPostingStatus,
                it.mOrderId,
                it.mOrdersApi,
                it.mOrderStatus,
                it.mPurchaseDate,
                it.mTicketPriceBreakdown?.map { price -> TicketsModuleDelegate.TicketFee(price.description, price.type, price.amount, price.currency) },
                it.ticketPrice.toDouble(),
                it.source
            )
        }
    }
}
