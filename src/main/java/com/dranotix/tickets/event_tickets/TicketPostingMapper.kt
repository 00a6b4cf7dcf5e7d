/*
 * Turns the posting items of a posting-details response into EventTicket rows, at most one per
 * posting. The first ticket of each posting supplies the seat, order, price, id and status fields.
 * Postings with no tickets, or whose first ticket is "AVAILABLE", are skipped. Postings with more
 * than one ticket get a seat range and no barcode or render and transfer status.
 */
package com.dranotix.tickets.event_tickets

import com.dranotix.tickets.resale.TmxPostingDetailsResponseBody

class TicketPostingMapper {

    fun map(postingItemList: List<TmxPostingDetailsResponseBody.TmxPostingItem>): List<TmxEventTicketsResponseBody.EventTicket> {
        val items = ArrayList<TmxEventTicketsResponseBody.EventTicket>()
        postingItemList.forEach {
            val ticketList = it.tickets
            // return@forEach only skips this posting and goes on with the next one.
            if (ticketList == null || ticketList.isEmpty()) return@forEach
            val ticketSource = ticketList.first()
            if ("AVAILABLE" == ticketSource?.postingStatus) return@forEach
            val ticket = TmxEventTicketsResponseBody.EventTicket()
            ticket.mPostingId = it.postingId
            // The row keeps a TmxPostingItem built from this posting item.
            ticket.mPosting = TmxPostingDetailsResponseBody.TmxPostingItem(it)
            ticket.mSectionLabel = ticketSource.sectionLabel
            ticket.mRowLabel = ticketSource.rowLabel
            ticket.mOrderId = ticketSource.orderId
            ticket.mTicketType = ticketSource.ticketType
            // The ticket-level posting id overrides the item's id only when it is present.
            if (ticketSource.postingId != null) {
                ticket.mPostingId = ticketSource.postingId
            }
            ticket.mTicketPrice = ticketSource.ticketPrice
            ticket.source = ticketSource.mSource
            ticket.mTicketId = ticketSource.ticketId
            ticket.mSeatPostingId = ticketSource.seatPostingId
            if (ticketList.size > 1) {
                // Uses the first and last tickets in list order, so seats "5", "6", "7" give
                // "5-7"; the list is not sorted.
                ticket.mSeatLabel = ticketSource.seatLabel + "-" + ticketList[ticketList.size - 1].seatLabel
            } else {
                ticket.mSeatLabel = ticketSource.seatLabel
                ticket.barcode = ticketSource.barcode
                ticket.barcodeUrl = ticketSource.barcodeUrl
                ticket.mRenderStatus = ticketSource.renderStatus
                ticket.mTransferStatus = ticketSource.transferStatus
            }
            // "NOT AVAILABLE" is shown as "POSTED"; any other status is copied unchanged.
            if ("NOT AVAILABLE" == ticketSource.postingStatus) {
                ticket.mPostingStatus = "POSTED"
            } else {
                ticket.mPostingStatus = ticketSource.postingStatus
            }
            items.add(ticket)
        }
        return items
    }
}
