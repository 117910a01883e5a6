/*
 * Replacement for the Digital Bible Platform v4 audio API (see README), on 127.0.0.1. It holds the
 * filesets given to it: GET {base}bibles/filesets/{fileset}/{book}/{chapter} answers
 * {"data":[{"path": ...}]} with the recording's URL on this server, and an empty data array for a
 * fileset, book code or chapter that it does not hold.
 */
package dbtserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class AudioApiServer {
    private final HttpServer server;
    private final List<String> filesets;

    public AudioApiServer(String... filesets) throws IOException {
        this.filesets = Arrays.asList(filesets);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/bibles/filesets/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            String data = "";
            // parts: "", "api", "bibles", "filesets", fileset, book, chapter
            if (parts.length == 7 && this.filesets.contains(parts[4]) && parts[5].matches("[1-3]?[A-Z]{2,3}") && parts[6].matches("[1-9][0-9]*")) {
                data = "{\"path\":\"" + getBaseUrl() + "audio/" + parts[4] + "/" + parts[5] + "_" + parts[6] + ".mp3\"}";
            }
            byte[] body = ("{\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base URL that the app's "dbt4.base.url" setting takes, ending in "/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }
}
