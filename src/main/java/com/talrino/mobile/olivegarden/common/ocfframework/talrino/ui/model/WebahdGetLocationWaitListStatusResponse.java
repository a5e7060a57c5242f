package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * webahd:GetLocationWaitListStatusResponse of the waitlist availability SOAP reply, read with
 * Simple XML or from its JSON form (see Envelope).
 */
@Root(name = "GetLocationWaitListStatusResponse", strict = false)
public class WebahdGetLocationWaitListStatusResponse implements Serializable {

    @SerializedName("locWaitListStatus:LocationWaitListStatus")
    @Element(name = "LocationWaitListStatus", required = false)
    private LocWaitListStatusLocationWaitListStatus locWaitListStatusLocationWaitListStatus;

    public LocWaitListStatusLocationWaitListStatus getLocWaitListStatusLocationWaitListStatus() {
        return locWaitListStatusLocationWaitListStatus;
    }
}
