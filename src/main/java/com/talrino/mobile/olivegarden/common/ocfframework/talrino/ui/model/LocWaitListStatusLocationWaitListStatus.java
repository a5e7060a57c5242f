package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * locWaitListStatus:LocationWaitListStatus of the waitlist availability reply: whether the
 * waitlist is open (Status) and the quoted waits per party size. Read from XML (Simple XML) or
 * from its JSON form (Gson), see {@link Envelope}.
 */
@Root(name = "LocationWaitListStatus", strict = false)
public class LocWaitListStatusLocationWaitListStatus implements Serializable {

    @SerializedName("locWaitListStatus:Status")
    @Element(name = "Status", required = false)
    private String locWaitListStatusStatus;

    @SerializedName("locWaitListStatus:WaitListStatusPerSize")
    @Element(name = "WaitListStatusPerSize", required = false)
    private LocWaitListStatusWaitListStatusPerSize locWaitListStatusWaitListStatusPerSize;

    public String getLocWaitListStatusStatus() {
        return locWaitListStatusStatus;
    }

    public LocWaitListStatusWaitListStatusPerSize getLocWaitListStatusWaitListStatusPerSize() {
        return locWaitListStatusWaitListStatusPerSize;
    }
}
