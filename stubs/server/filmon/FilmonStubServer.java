/*
 * Answers loopback HTTP under /tv/api/ with XML built from channels.tsv: init issues a random
 * session key kept only in memory, other paths without a known session_key get 403, channels lists
 * every row, channel/<id> gives that row's two streams or 404.
 */
package filmon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the online channel API (www.filmon.com/tv/api), which is out of reach here. It
 * serves init, channels and channel/ID as XML on loopback, built from channels.tsv beside it and
 * from the request: an unknown session key answers 403, an unknown channel 404.
 * Alone: java -cp target/test-classes filmon.FilmonStubServer [port]
 */
public class FilmonStubServer {
    private static final String BASE = "/tv/api/";
    private final HttpServer server;
    private final List<String[]> channels = new ArrayList<>();
    private final Set<String> sessionKeys = ConcurrentHashMap.newKeySet();

    public FilmonStubServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                FilmonStubServer.class.getResourceAsStream("channels.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Rows are tab-separated with seven columns: id, title, group, adult flag, free
                // flag, HD url, SD url.
                if (!line.isEmpty() && !line.startsWith("#")) channels.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** The address that MainActivity.filmonApi is set to. */
    public String apiUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        String query = exchange.getRequestURI().getQuery();
        String key = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("session_key=")) key = pair.substring("session_key=".length());
        }
        int status = 200;
        StringBuilder xml = new StringBuilder("<response>");
        if (path.equals("init")) {
            String newKey = UUID.randomUUID().toString();
            sessionKeys.add(newKey);
            xml.append(element("session_key", newKey));
        } else if (key == null || !sessionKeys.contains(key)) {
            status = 403;
        } else if (path.equals("channels")) {
            for (String[] c : channels) {
                xml.append("<channel>").append(element("id", c[0])).append(element("title", c[1]))
                        .append(element("group", c[2])).append(element("adult_content", c[3]))
                        .append("</channel>");
            }
        } else {
            String[] channel = null;
            for (String[] c : channels) {
                if (path.equals("channel/" + c[0])) channel = c;
            }
            if (channel == null) {
                status = 404;
            } else {
                xml.append(element("id", channel[0])).append(element("title", channel[1]))
                        .append(element("is_free", channel[4])).append("<streams>")
                        .append("<stream>").append(element("quality", "HD")).append(element("url", channel[5])).append("</stream>")
                        .append("<stream>").append(element("quality", "SD")).append(element("url", channel[6])).append("</stream>")
                        .append("</streams>");
            }
        }
        // Error replies carry no body, and the -1 passed below tells HttpServer that none follows.
        byte[] body = status == 200 ? xml.append("</response>").toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String element(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    public static void main(String[] args) throws IOException {
        FilmonStubServer server = new FilmonStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Serving " + server.apiUrl());
    }
}
