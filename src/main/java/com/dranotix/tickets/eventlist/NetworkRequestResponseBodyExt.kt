/*
 * Turns event and event-ticket network response models into the corresponding PSDK models, copying
 * fields one to one under their PSDK names. Nullable source strings are replaced by empty strings
 * wherever the PSDK fields require a value.
 */
package com.dranotix.tickets.eventlist

import com.dranotix.tickets.event_tickets.PSDKEventTicket
import com.dranotix.tickets.event_tickets.TmxEventTicketsResponseBody

/**
 * The venue address becomes an empty string when either the venue or its address is null, and the
 * host event id is stored as mAcctId.
 */
fun TmxEventListResponseBody.TmEvent.convertToPSDKEvent(): PSDKEvent =
    this.let { event ->
        PSDKEvent(
            mTapEventId = event.tapEventId,
            mHostOrders = event.mHostOrders,
            mSeriesChild = event.isSeriesChild,
            mEventName = event.eventName,
            mEventDate = event.eventDate,
            mEventTime = event.eventTime,
            mEventLocation = event.venue?.venueAddress?: "",
            mAcctId = event.mHostEventId,
            mEventStatus = event.eventStatus,
            mEventTypeName = event.mEventTypeName,
            mChangeStatus = event.mChangeStatus,
            mEventCode = event.mEventCode,
            mVenue = event.mVenue
        )
    }

/**
 * The order status is stored as mStatus and the delivery value as mDeliveryMedium; the order
 * purchase date, print status, print eligibility and order source fall back to empty strings when
 * null.
 */
fun TmxEventTicketsResponseBody.EventTicket.convertToPSDKEventTicket(): PSDKEventTicket =
    this.let { ticket ->
        PSDKEventTicket(
            mEventId = ticket.mEventId,
            mEventCode = ticket.mEventCode,
            mEventName = ticket.mEventName,
            mTicketId = ticket.mTicketId,
            mTicketType = ticket.mTicketType,
            mSeatLabel = ticket.mSeatLabel,
            mSectionLabel = ticket.mSectionLabel,
            mRowLabel = ticket.mRowLabel,
            mOrderId = ticket.mOrderId,
            mStatus = ticket.mOrderStatus,
            mDeliveryMedium = ticket.delivery,
            mDeliveryServiceType = ticket.mDeliveryServiceType,
            mTransferStatus = ticket.mTransferStatus,
            mPurchaseDate = ticket.mPurchaseDate,
            mOrderPurchaseDate = ticket.mOrderPurchaseDate ?: "",
            mPrintStatus = ticket.mPrintStatus ?: "",
            mPrintEligibility = ticket.mPrintEligibility ?: "",
            mOrderSource = ticket.mOrderSource ?: "",
            mEventCPRStatus = ticket.eventCPRStatus
        )
    }
