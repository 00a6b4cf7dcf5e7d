/*
 * Builds one EventTicket per transfer detail item, in input order. Each row combines event-level
 * fields (streaming flag, source, mUseTmtt) with the transfer's own id, date, recipient, order
 * reference, seats and ticket count. setTransferStatus then turns the lowercase API status into a
 * display status.
 */
package com.dranotix.tickets.event_tickets

import com.dranotix.tickets.eventlist.TmxEventListModel
import com.dranotix.tickets.transfer.TmxTransferDetailsResponseBody

class TicketTransferMapper {

    fun map(
        eventInfo: TmxEventListModel.EventInfo,
        transferItemList: List<TmxTransferDetailsResponseBody.TmxTransferDetailItem>
    ): List<TmxEventTicketsResponseBody.EventTicket> {
        val items: MutableList<TmxEventTicketsResponseBody.EventTicket> = ArrayList()
        for (transferItem in transferItemList) {
            val ticket = TmxEventTicketsResponseBody.EventTicket()
            ticket.mTransferDate = transferItem.transferDate
            ticket.mTransferId = transferItem.transferId
            ticket.recipient = transferItem.recipient
            ticket.mStreamingEvent = eventInfo.mStreamingEvent
            ticket.source = eventInfo.mSource
            ticket.mUseTmtt = eventInfo.mUseTmtt
            ticket.mRefOrderId = transferItem.refOrderId
            ticket.mSectionLabel = transferItem.sectionLabel
            ticket.mRowLabel = transferItem.rowLabel
            // Start "12" and end "15" give "12-15"; a null or blank end gives "12". A null start
            // prints as "null" through the string template.
            ticket.mSeatLabel = transferItem.run {
                if (endSeatNumber.isNullOrBlank()) "$startSeatNumber" else "$startSeatNumber-$endSeatNumber"
            }
            // The row keeps the item's ticket count, since one row can stand for a whole range of
            // seats.
            ticket.mTransferSentCount = transferItem.ticketCount
            setTransferStatus(ticket, transferItem)
            items.add(ticket)
        }
        return items
    }

    private fun setTransferStatus(
        tmxEventTicket: TmxEventTicketsResponseBody.EventTicket,
        tmxTransferDetailItem: TmxTransferDetailsResponseBody.TmxTransferDetailItem
    ) {
        // Only the exact lowercase values "complete" and "pending" are mapped. Any other status
        // leaves mTransferStatus as the new EventTicket set it.
        if ("complete" == tmxTransferDetailItem.status) {
            tmxEventTicket.mTransferStatus = "TRANSFER COMPLETE"
        }
        if ("pending" == tmxTransferDetailItem.status) {
            tmxEventTicket.mTransferStatus = "TRANSFER PENDING"
        }
    }
}
