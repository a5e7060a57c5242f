// Replacement of the app's backend (the real one can't be had here): a small HTTP server on
// 127.0.0.1 that serves the calls RetrofitServices declares, with its state in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HTTP front of the replacement backend. Each route is the last path segment of a call (the
 * name of the RetrofitServices method); the {@link Api} classes register them.
 */
public final class BackendServer implements AutoCloseable {

    /** One request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers,
                String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String q(String name) {
            return query.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** A reply: status, content type, body and cookies to set. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final String body;
        public final Map<String, String> cookies = new LinkedHashMap<>();

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String body) {
            return new Response(200, "application/json", body);
        }

        public static Response xml(String body) {
            return new Response(200, "text/xml", body);
        }

        public Response cookie(String name, String value) {
            cookies.put(name, value);
            return this;
        }
    }

    /** Answers one route. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<String> served = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Store store;

    public BackendServer(Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        Api.registerAll(this, store);
    }

    /** Starts a server seeded from the data files beside it. */
    public static BackendServer start() throws IOException {
        return start(Store.seeded());
    }

    /** Starts a server on the given store (e.g. one whose clock a test has fixed). */
    public static BackendServer start(Store store) throws IOException {
        BackendServer backend = new BackendServer(store);
        backend.server.start();
        return backend;
    }

    public void route(String name, Handler handler) {
        routes.put(name, handler);
    }

    /** The names of the calls served so far, in order. */
    public List<String> served() {
        return served;
    }

    public Store store() {
        return store;
    }

    /** The endpoint the app is pointed at (its environment setting), e.g. http://127.0.0.1:PORT */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Handler handler = routes.get(name);
            served.add(name);
            Request request = new Request(exchange.getRequestMethod(), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(),
                    read(exchange.getRequestBody()));
            if (handler == null) {
                response = new Response(404, "application/json", "{\"error\":{\"code\":\"NOT_FOUND\",\"message\":\"No such call: " + name + "\"}}");
            } else {
                response = handler.handle(request);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Unreadable request (a body that is not JSON, a value of the wrong kind).
            response = new Response(400, "application/json",
                    "{\"error\":{\"code\":\"invalidRequest\",\"message\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}}");
        } catch (Exception e) {
            System.err.println("backend: " + exchange.getRequestURI() + " failed: " + e);
            e.printStackTrace();
            response = new Response(500, "application/json",
                    "{\"error\":{\"code\":\"SERVER_ERROR\",\"message\":\"" + String.valueOf(e).replace("\"", "'") + "\"}}");
        }
        for (Map.Entry<String, String> c : response.cookies.entrySet()) {
            exchange.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
        }
        byte[] bytes = response.body == null ? new byte[0] : response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }
}
