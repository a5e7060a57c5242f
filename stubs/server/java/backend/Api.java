// Part of the replacement backend: registers every route and holds the reply helpers the route classes share.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wires the route classes into the server. Every handler runs under the store's lock, so the
 * state changes of one request are never seen half-done by another.
 */
public final class Api {

    private Api() {
    }

    /** Registers the routes of every area. */
    public static void registerAll(BackendServer server, Store store) {
        List<Area> areas = new ArrayList<>();
        areas.add(new SiteApi(store));
        areas.add(new TextApi(store));
        areas.add(new AccountApi(store));
        areas.add(new ProfileApi(store));
        areas.add(new LocationApi(store));
        areas.add(new MenuApi(store));
        areas.add(new OrderApi(store));
        areas.add(new PaymentApi(store));
        areas.add(new ReservationApi(store));
        areas.add(new WaitlistApi(store));
        areas.add(new MobilePayApi(store));
        areas.add(new ExternalApi(store));
        for (Area area : areas) {
            area.register((name, handler) -> server.route(name, request -> {
                synchronized (store) {
                    return handler.handle(request);
                }
            }));
        }
    }

    /** Something that adds routes. */
    interface Routes {
        void add(String name, BackendServer.Handler handler);
    }

    /** One area of the backend (accounts, menu, orders, ...). */
    abstract static class Area {
        final Store store;

        Area(Store store) {
            this.store = store;
        }

        abstract void register(Routes routes);

        /**
         * The request body as JSON. A body that is not JSON is taken as an encrypted message (the
         * app's optional message encryption) and decrypted first.
         */
        JsonObject body(BackendServer.Request request) {
            String text = request.body == null ? "" : request.body.trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            if (!text.startsWith("{") && !text.startsWith("[") && !text.startsWith("<")) {
                try {
                    text = store.decryptMessage(text);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Body is neither JSON nor an encrypted message");
                }
            }
            return Json.parse(text);
        }
    }

    static BackendServer.Response ok(JsonElement body) {
        return BackendServer.Response.json(Json.GSON.toJson(body));
    }

    /** An error reply {"error":{"code","message"}} with HTTP 200, as most callers read it. */
    static BackendServer.Response error(String code, String message) {
        return error(200, code, message);
    }

    static BackendServer.Response error(int status, String code, String message) {
        return new BackendServer.Response(status, "application/json",
                Json.GSON.toJson(errorBody(code, message, null)));
    }

    static JsonObject errorBody(String code, String message, String stackTrace) {
        return Json.o("error", Json.o("code", code, "message", message, "stackTrace", stackTrace));
    }

    /** The reply when a call needs a signed-in session and the request has none. */
    static BackendServer.Response noSession() {
        return error(200, "sessionExpired", "Your session has expired. Please sign in again.");
    }

    static boolean validEmail(String email) {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }
}
