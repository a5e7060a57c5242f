/*
 * Models one party-size entry of the waitlist reply: a size limit and a Quotes wrapper that holds
 * a single Quote. Reaching the times therefore takes two steps:
 * getLocWaitListStatusQuotes().getLocWaitListStatusQuote(). The XML and JSON names map to the same
 * fields, so either source fills the object in the same way.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * locWaitListStatus:WaitListStatus: the quoted wait for parties up to PartySize guests.
 */
@Root(name = "WaitListStatus", strict = false)
public class LocWaitListStatusWaitListStatusItem implements Serializable {

    /** Largest party this quote is for, as text, e.g. "4". */
    @SerializedName("locWaitListStatus:PartySize")
    @Element(name = "PartySize", required = false)
    private String locWaitListStatusPartySize;

    /**
     * This extra level mirrors the nested Quotes element. It is null when the element is absent
     * (required = false), so check it before descending.
     */
    @SerializedName("locWaitListStatus:Quotes")
    @Element(name = "Quotes", required = false)
    private Quotes locWaitListStatusQuotes;

    public String getLocWaitListStatusPartySize() {
        return locWaitListStatusPartySize;
    }

    /**
     * Can return null, and a non-null result can still hold a null Quote.
     */
    public Quotes getLocWaitListStatusQuotes() {
        return locWaitListStatusQuotes;
    }

    /** locWaitListStatus:Quotes, holding the quote. */
    @Root(name = "Quotes", strict = false)
    public static class Quotes implements Serializable {

        /**
         * This is null when Quote is missing, even if the Quotes wrapper itself was present.
         */
        @SerializedName("locWaitListStatus:Quote")
        @Element(name = "Quote", required = false)
        private LocWaitListStatusQuote locWaitListStatusQuote;

        public LocWaitListStatusQuote getLocWaitListStatusQuote() {
            return locWaitListStatusQuote;
        }
    }
}
