/*
 * Process-wide holder for the tickets, dates and journey type gathered while an order is built.
 * One lazily created instance is shared through getTempDataInsrance. Tickets sit in a map under
 * three fixed keys, one per leg, and cleaAllData resets every field so the next order starts
 * empty.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AirTicketOrderTempData extends JsonBaseModel implements Serializable {

    /**
     * These are the keys used by the put and get helpers. They are public, so code reading
     * getTickets directly can look up a leg with the same key.
     */
    public static final String GET_TICKET_ONEWAY_DATA_KEY = "air_ticket_oneway_key";
    public static final String GET_TICKET_INJOURNEY_DATA_KEY = "air_ticket_injourney_key";
    public static final String GET_TICKET_OUTJOURNEY_DATA_KEY = "air_ticket_outjourney_key";

    public enum JourneyType {
        ONE_WAY, // 单程
        INBOUND_JOURNEY,
        OUTBOUND_JURNEY,
        ROUND_TRIP, // 往返
    }

	/**
	 * The static tempData field below is not serialized with an instance, so a deserialized copy
	 * is a separate object from the one getTempDataInsrance returns.
	 */
	private static final long serialVersionUID = 1120118840157818184L;

	private static AirTicketOrderTempData tempData;
	private Map<String, AirTicketDataItem> tickets = new HashMap<String, AirTicketDataItem>();
	private Date outboundJourneyDate, inboundJourneyDate;

    private JourneyType ticketType;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller reads and changes shared state.
	 */
	public static  AirTicketOrderTempData getTempDataInsrance(){
		if (tempData == null) {
			tempData = new AirTicketOrderTempData();
		}
		return tempData;
	}
	
	private AirTicketOrderTempData() {}
	
	public Date getOutboundJourneyDate() {
		return outboundJourneyDate;
	}
	public void setOutboundJourneyDate(Date outboundJourneyDate) {
		this.outboundJourneyDate = outboundJourneyDate;
	}
	
	/**
	 * Empties the current map in place rather than replacing it, so a map handed in through
	 * setTickets is cleared as well.
	 */
	public void cleaAllData() {
		tickets.clear();
		outboundJourneyDate = null;
        ticketType = null;
        inboundJourneyDate = null;
	}

    /**
     * Each put replaces any ticket already stored under that leg's key; the matching getters
     * return null when nothing was put.
     */
    public void putOneWayTicket(AirTicketDataItem ticket) {
        this.tickets.put(GET_TICKET_ONEWAY_DATA_KEY, ticket);
    }

    public void putInJourney(AirTicketDataItem ticket) {
        this.tickets.put(GET_TICKET_INJOURNEY_DATA_KEY, ticket);
    }

    public void putOutJourney(AirTicketDataItem ticket) {
        this.tickets.put(GET_TICKET_OUTJOURNEY_DATA_KEY, ticket);
    }

    public AirTicketDataItem getOneWayTicket() {
        return this.tickets.get(GET_TICKET_ONEWAY_DATA_KEY);
    }

    public AirTicketDataItem getInJourneyTicket() {
        return this.tickets.get(GET_TICKET_INJOURNEY_DATA_KEY);
    }

    public AirTicketDataItem getOutJourneyTicket() {
        return this.tickets.get(GET_TICKET_OUTJOURNEY_DATA_KEY);
    }

	public Map<String, AirTicketDataItem> getTickets() {
		return tickets;
	}

	/**
	 * Replaces the backing map wholesale; passing null makes later put, get and cleaAllData calls
	 * throw NullPointerException.
	 */
	public void setTickets(Map<String, AirTicketDataItem> tickets) {
		this.tickets = tickets;
	}

    public Date getInboundJourneyDate() {
        return inboundJourneyDate;
    }

    public void setInboundJourneyDate(Date inboundJourneyDate) {
        this.inboundJourneyDate = inboundJourneyDate;
    }

    public JourneyType getTicketType() {
        return ticketType;
    }

    public void setTicketType(JourneyType ticketType) {
        this.ticketType = ticketType;
    }
}
