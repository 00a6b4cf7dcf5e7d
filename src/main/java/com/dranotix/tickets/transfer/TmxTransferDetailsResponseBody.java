/*
 * Converts transfer-details JSON to and from a list of TmxTransferDetailItem with Gson and defines
 * the item, recipient and ticket models its keys map onto through @SerializedName. fromJson
 * expects a top-level JSON array and builds one item per element, each holding a Recipient and a
 * list of Ticket objects. Fields without @SerializedName, the reference order id and seat type,
 * are matched by their Java field names and also have setters. Ticket supplies a comparator that
 * orders tickets by numeric seat label.
 */
package com.dranotix.tickets.transfer;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Wrapper class for the API response body
 */
public final class TmxTransferDetailsResponseBody {

    public static List<TmxTransferDetailItem> fromJson(String json) {
        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic List type that erasure drops, so Gson
        // builds TmxTransferDetailItem elements rather than maps; null or empty input returns
        // null.
        Type type = new TypeToken<List<TmxTransferDetailItem>>(){}.getType();
        return gson.fromJson(json, type);
    }

    public static String toJson(List<TmxTransferDetailItem> items) {
        Gson gson = new Gson();
        // Writes the same keys that fromJson reads; Gson leaves out null fields by default.
        return gson.toJson(items);
    }

    /**
     * Gson calls the no-arg constructor, so the initial values below remain when a key is absent,
     * while an explicit JSON null replaces them with null.
     */
    public static final class TmxTransferDetailItem implements Serializable {
        @SerializedName("transfer_id")
        private String transferId;

        @SerializedName("expiration_date")
        private String expirationDate;

        @SerializedName("recipient")
        private Recipient mRecipient = new Recipient();

        @SerializedName("transfer_date")
        private String transferDate;

        @SerializedName("status")
        private String status;

        @SerializedName("tickets")
        private List<Ticket> tickets = new ArrayList<>();

        @SerializedName("ticket_count")
        private int ticketCount;

        @SerializedName("row_label")
        private String rowLabel = "";

        @SerializedName("section_label")
        private String sectionLabel = "";

        @SerializedName("start_seat_number")
        private String startSeatNumber = "";

        @SerializedName("end_seat_number")
        private String endSeatNumber = "";

        /**
         * With no annotation Gson maps this under the key "mRefOrderId"; callers set it through
         * setRefOrderId.
         */
        private String mRefOrderId;

        public TmxTransferDetailItem() {}

        public String getRefOrderId() {
            return mRefOrderId;
        }

        public void setRefOrderId(String refId) {
            mRefOrderId = refId;
        }

        public String getTransferId() {
            return transferId;
        }

        public void setTransferId(String transferId) {
            this.transferId = transferId;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public void setExpirationDate(String expirationDate) {
            this.expirationDate = expirationDate;
        }

        public Recipient getRecipient() {
            return mRecipient;
        }

        public void setRecipient(Recipient recipient) {
            mRecipient = recipient;
        }

        public String getTransferDate() {
            return transferDate;
        }

        public void setTransferDate(String transferDate) {
            this.transferDate = transferDate;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List<Ticket> getTickets() {
            return tickets;
        }

        public int getTicketCount() {
            return ticketCount;
        }

        public void setTicketCount(int ticketCount) {
            this.ticketCount = ticketCount;
        }

        public void setTickets(List<Ticket> tickets) {
            this.tickets = tickets;
        }

        public String getRowLabel() {
            return rowLabel;
        }

        public String getSectionLabel() {
            return sectionLabel;
        }

        public String getStartSeatNumber() {
            return startSeatNumber;
        }

        public String getEndSeatNumber() {
            return endSeatNumber;
        }

        /**
         * Fields are public and read directly rather than through getters.
         */
        public final class Recipient implements Serializable {

            private static final long serialVersionUID = 1409902175734816595L;

            @SerializedName("first_name")
            public String mFirstName;

            @SerializedName("last_name")
            public String mLastName;

            @SerializedName("email")
            public String mEmail;
        }

        public static final class Ticket implements Serializable {

            /**
             * Labels "12", "3" and "A" sort as "A", "3", "12", because a non-numeric label counts
             * as seat 0.
             */
            public static Comparator<Ticket> seatsComparator = new Comparator<Ticket>() {
                @Override
                public int compare(Ticket o1, Ticket o2) {
                    int ticket1SeatNum = o1.getTicketSeatNumber();
                    int ticket2SeatNum = o2.getTicketSeatNumber();
                    // Comparing rather than subtracting gives the right sign even for seat numbers
                    // far apart.
                    return ticket1SeatNum < ticket2SeatNum ? -1 : (ticket1SeatNum == ticket2SeatNum ?
                        0 : 1);
                }
            };

            @SerializedName("event_id")
            private String eventId;

            @SerializedName("event_name")
            private String eventName;

            @SerializedName("seat_label")
            private String seatLabel;

            /**
             * Without an annotation or private modifier, Gson maps it under "seatType" and it
             * defaults to "" when absent.
             */
            String seatType = "";

            @SerializedName("seat_id")
            private String seatId;

            @SerializedName("section_label")
            private String sectionLabel;

            @SerializedName("row_label")
            private String rowLabel;

            @SerializedName("ticket_price")
            private int ticketPrice;

            @SerializedName("order_id")
            private String orderId;

            public Ticket() {
            }

            public String getEventId() {
                return eventId;
            }

            public void setEventId(String eventId) {
                this.eventId = eventId;
            }

            public String getEventName() {
                return eventName;
            }

            public void setEventName(String eventName) {
                this.eventName = eventName;
            }

            public String getSeatLabel() {
                return seatLabel;
            }

            public void setSeatLabel(String seatLabel) {
                this.seatLabel = seatLabel;
            }

            public void setSeatType(String seatType) {
                this.seatType = seatType;
            }

            public String getSeatType() {
                return seatType;
            }

            int getTicketSeatNumber() {
                // Empty, null or non-numeric labels give 0, so they cannot be told apart from a
                // seat labelled "0".
                int seatNum = 0;
                if (!TextUtils.isEmpty(seatLabel)) {
                    try {
                        // Accepts only an optional sign and digits: "-2" gives -2, while "12A" or
                        // " 7" throw and leave 0.
                        seatNum = Integer.parseInt(seatLabel);
                    } catch (NumberFormatException nfe) {
                        // the seat is not a number. Simply return 0.
                    }
                }
                return seatNum;
            }

            public void setSeatId(String seatId) {
                this.seatId = seatId;
            }

            public String getSectionLabel() {
                return sectionLabel;
            }

            public void setSectionLabel(String sectionLabel) {
                this.sectionLabel = sectionLabel;
            }

            public String getRowLabel() {
                return rowLabel;
            }

            public void setRowLabel(String rowLabel) {
                this.rowLabel = rowLabel;
            }

            public int getTicketPrice() {
                return ticketPrice;
            }

            public void setTicketPrice(Integer ticketPrice) {
                this.ticketPrice = ticketPrice;
            }

            public String getOrderId() {
                return orderId;
            }

            public void setOrderId(String orderId) {
                this.orderId = orderId;
            }
        }
    }

}
