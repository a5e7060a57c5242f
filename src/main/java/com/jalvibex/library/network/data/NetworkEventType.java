package com.jalvibex.library.network.data;

/**
 * Stage of a logged network exchange; {@link #getName()} is the matching
 * {@code NetworkEvent.NETWORK_EVENT_TYPE_*} text.
 */
public enum NetworkEventType {
    Before("before"),
    Redirect("redirect"),
    Complete("complete"),
    Errors("errors"),
    WebSocket("websocket");

    private final String mName;

    NetworkEventType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
