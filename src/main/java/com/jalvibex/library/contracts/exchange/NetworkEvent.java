/*
 * Describes one captured HTTP or WebSocket exchange: response code, method, URL, body, headers and
 * error text, with a typed event category. String constants group the values for request phase,
 * WebSocket action and reasons a body is absent.
 */
package com.jalvibex.library.contracts.exchange;

import androidx.annotation.Keep;

import com.jalvibex.library.network.data.NetworkEventType;

import java.util.Map;

@Keep
public interface NetworkEvent {
    int getResponseCode();

    String getMethod();

    String getUrl();

    String getBody();

    String getNoBodyReason();

    String getWebSocketEventType();

    String getErrorShortMessage();

    String getErrorDescription();

    Map<String, String> getHeaders();

    /**
     * This is the typed category; the string constants below are separate values.
     */
    NetworkEventType getEventType();

    // Free to set
    void setUrl(String url);
    /**
     * Together with setUrl these are the only setters, so response code, method, no-body reason,
     * WebSocket type and event type stay read-only through this interface.
     */
    void setBody(String body);
    void setErrorShortMessage(String errorShortMessage);
    void setErrorDescription(String errorDescription);
    void setHeaders(Map<String, String> headers);

    // Statics
    String NETWORK_EVENT_TYPE_COMPLETE = "complete";
    /**
     * Interface fields are implicitly public static final, so every implementation shares these
     * compile-time constants.
     */
    String NETWORK_EVENT_TYPE_BEFORE = "before";
    String NETWORK_EVENT_TYPE_REDIRECT = "redirect";
    String NETWORK_EVENT_TYPE_ERRORS = "errors";
    String NETWORK_EVENT_TYPE_WEBSOCKET = "websocket";

    /**
     * WebSocket action names, a separate group from the request-phase values above.
     */
    String WEB_SOCKET_EVENT_TYPE_CREATE = "create";
    String WEB_SOCKET_EVENT_TYPE_OPEN = "open";
    String WEB_SOCKET_EVENT_TYPE_SEND = "send";
    String WEB_SOCKET_EVENT_TYPE_MESSAGE = "message";
    String WEB_SOCKET_EVENT_TYPE_ERROR = "error";
    String WEB_SOCKET_EVENT_TYPE_CLOSE = "close";

    /**
     * Names for why a body is missing, including "none".
     */
    String NO_BODY_REASON_NONE = "none";
    String NO_BODY_REASON_CANT_READ_DATA = "cant_read_data";
    String NO_BODY_REASON_SIZE_TOO_LARGE = "size_too_large";
    String NO_BODY_REASON_NO_CONTENT_TYPE = "no_content_type";
    String NO_BODY_REASON_UNSUPPORTED_CONTENT_TYPE = "unsupported_content_type";

}
