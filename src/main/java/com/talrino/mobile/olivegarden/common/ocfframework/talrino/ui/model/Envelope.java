package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * SOAP reply of the waitlist availability call. It is read in two ways:
 * <ul>
 * <li>as XML with Simple XML, where this object is the soapenv:Envelope element itself;</li>
 * <li>as the JSON that org.json's XML.toJSONObject makes of the reply, where this object is the
 * outer object and its "soapenv:Envelope" member holds the envelope.</li>
 * </ul>
 * getSoapenvEnvelope() gives the envelope in both cases, so callers read
 * getSoapenvEnvelope().getSoapenvBody() either way.
 */
@Root(name = "Envelope", strict = false)
@Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope/")
public class Envelope implements Serializable {

    /** The envelope inside the JSON form; null when read from XML. */
    @SerializedName("soapenv:Envelope")
    private Envelope soapenvEnvelope;

    @SerializedName("soapenv:Body")
    @Element(name = "Body", required = false)
    private Body soapenvBody;

    /** The envelope: the nested one of the JSON form, or this object when read from XML. */
    public Envelope getSoapenvEnvelope() {
        if (soapenvEnvelope != null) {
            return soapenvEnvelope;
        }
        return soapenvBody != null ? this : null;
    }

    public Body getSoapenvBody() {
        return soapenvBody;
    }

    /** soapenv:Body, holding the availability response. */
    @Root(name = "Body", strict = false)
    public static class Body implements Serializable {

        @SerializedName("webahd:GetLocationWaitListStatusResponse")
        @Element(name = "GetLocationWaitListStatusResponse", required = false)
        private WebahdGetLocationWaitListStatusResponse webahdGetLocationWaitListStatusResponse;

        public WebahdGetLocationWaitListStatusResponse getWebahdGetLocationWaitListStatusResponse() {
            return webahdGetLocationWaitListStatusResponse;
        }
    }
}
