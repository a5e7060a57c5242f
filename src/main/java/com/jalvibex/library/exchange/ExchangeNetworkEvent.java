package com.jalvibex.library.exchange;

import com.jalvibex.library.contracts.exchange.NetworkEvent;
import com.jalvibex.library.network.data.NetworkEventType;

import java.util.HashMap;
import java.util.Map;

/**
 * A network exchange the host hands to the library (through its proxy) for the report's network
 * log: request method and address, response code, body or why it has none, headers, errors.
 */
public class ExchangeNetworkEvent implements NetworkEvent {

    private final NetworkEventType mEventType;
    private final String mMethod;
    private final int mResponseCode;
    private String mUrl;
    private String mBody;
    private String mNoBodyReason = NO_BODY_REASON_NONE;
    private String mWebSocketEventType;
    private String mErrorShortMessage;
    private String mErrorDescription;
    private Map<String, String> mHeaders = new HashMap<>();

    public ExchangeNetworkEvent(NetworkEventType eventType, String method, String url, int responseCode) {
        mEventType = eventType;
        mMethod = method;
        mUrl = url;
        mResponseCode = responseCode;
    }

    @Override
    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getBody() {
        return mBody;
    }

    @Override
    public String getNoBodyReason() {
        return mNoBodyReason;
    }

    /** Sets why the event has no body (one of the NO_BODY_REASON_* texts). */
    public void setNoBodyReason(String noBodyReason) {
        mNoBodyReason = noBodyReason;
    }

    @Override
    public String getWebSocketEventType() {
        return mWebSocketEventType;
    }

    /** Sets the web-socket step (one of the WEB_SOCKET_EVENT_TYPE_* texts). */
    public void setWebSocketEventType(String webSocketEventType) {
        mWebSocketEventType = webSocketEventType;
    }

    @Override
    public String getErrorShortMessage() {
        return mErrorShortMessage;
    }

    @Override
    public String getErrorDescription() {
        return mErrorDescription;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public NetworkEventType getEventType() {
        return mEventType;
    }

    @Override
    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void setBody(String body) {
        mBody = body;
    }

    @Override
    public void setErrorShortMessage(String errorShortMessage) {
        mErrorShortMessage = errorShortMessage;
    }

    @Override
    public void setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
    }

    /** Sets the headers; null means none. */
    @Override
    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers != null ? headers : new HashMap<String, String>();
    }
}
