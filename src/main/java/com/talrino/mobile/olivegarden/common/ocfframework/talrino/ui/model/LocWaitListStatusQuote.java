/*
 * Maps one Quote element into three text fields. XML is read through the Simple XML names, and
 * JSON through the Gson names that carry the locWaitListStatus: prefix.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * locWaitListStatus:Quote: the quoted wait in minutes, as a low-high range and an exact value
 * (all as text).
 */
@Root(name = "Quote", strict = false)
public class LocWaitListStatusQuote implements Serializable {

    /**
     * Every element is optional (required = false), and strict = false skips unknown children. A
     * missing time therefore leaves its field null rather than failing the parse.
     */
    @SerializedName("locWaitListStatus:LowTime")
    @Element(name = "LowTime", required = false)
    private String locWaitListStatusLowTime;

    /**
     * The exact wait is stored apart from the low and high bounds, and any of the three may be
     * absent on its own.
     */
    @SerializedName("locWaitListStatus:ExactTime")
    @Element(name = "ExactTime", required = false)
    private String locWaitListStatusExactTime;

    @SerializedName("locWaitListStatus:HighTime")
    @Element(name = "HighTime", required = false)
    private String locWaitListStatusHighTime;

    /**
     * Returns the raw text, for example "15". Callers must check for null and parse it themselves
     * before doing any arithmetic.
     */
    public String getLocWaitListStatusLowTime() {
        return locWaitListStatusLowTime;
    }

    public String getLocWaitListStatusExactTime() {
        return locWaitListStatusExactTime;
    }

    public String getLocWaitListStatusHighTime() {
        return locWaitListStatusHighTime;
    }
}
