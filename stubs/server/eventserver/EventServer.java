package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the analytics SDK's event server, which is not here. It takes the JSON array of
 * events that ApiManager POSTs to /events, prints and counts them, and answers 200 with how many
 * it took, or 400 when the body is not a JSON array.
 *
 * Run: java stubs/server/eventserver/EventServer.java [PORT]   (8085 when no port is given)
 */
public class EventServer
{
    public static final int DEFAULT_PORT = 8085;

    public final AtomicInteger eventCount = new AtomicInteger();
    public final List<Integer> batchSizes = Collections.synchronizedList(new ArrayList<Integer>());
    private final HttpServer server;

    public EventServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/events", this::handle);
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<String> events = splitArray(body);
        if (events == null) {
            System.out.println("rejected, not a JSON array: " + body);
            answer(exchange, 400, "{\"error\":\"not a JSON array\"}");
            return;
        }
        for (String event : events) {
            System.out.println("event " + eventCount.incrementAndGet() + ": " + event);
        }
        batchSizes.add(events.size());
        answer(exchange, 200, "{\"took\":" + events.size() + "}");
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The top-level elements of a JSON array, as text; null when the text is not one array with
     * balanced brackets, closed strings and no empty element.
     */
    static List<String> splitArray(String body)
    {
        String text = body.trim();
        if (!text.startsWith("[") || !text.endsWith("]")) {
            return null;
        }
        List<String> elements = new ArrayList<String>();
        int depth = 0;
        int start = 1;
        boolean inString = false;
        for (int i = 1; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth < 0) {
                return null;
            } else if (c == ',' && depth == 0) {
                elements.add(text.substring(start, i).trim());
                start = i + 1;
            }
        }
        if (inString || depth != 0) {
            return null;
        }
        String last = text.substring(start, text.length() - 1).trim();
        if (!last.isEmpty() || !elements.isEmpty()) {
            elements.add(last);
        }
        return elements.contains("") ? null : elements;
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        EventServer server = new EventServer(port);
        System.out.println("event server stand-in listening on http://127.0.0.1:" + server.getPort() + "/events");
    }
}
