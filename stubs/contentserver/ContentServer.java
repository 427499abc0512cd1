/*
 * Stands in for the app's content server (JDK com.sun.net.httpserver on 127.0.0.1). It serves
 * <base>libra_horror_version.json and <base>libra_horror_outputfileName.json, packed at each request
 * from the plain catalogue dir/catalogue.json, and the covers and audio of dir under <base>.
 */
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Binds port 0, so the system picks the port and baseUrl() works only after start(). Every request
 * path is added to requests before it is answered. Names that match neither JSON file nor a file
 * under dir get 404 with no body. The catalogue is read again on each request. pack() puts
 * baseUrl() in front of imageUrl and chapterPath values that lack "://" and leaves absolute links
 * unchanged.
 */
public class ContentServer {
    private static final String PREFIX = "/horror-audio/master/";

    private final File dir;
    private HttpServer server;
    /** Paths of the requests served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ContentServer(File dir) {
        this.dir = dir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(path);
                String name = path.substring(PREFIX.length());
                byte[] body = null;
                String type = "application/json";
                if (name.equals("libra_horror_version.json")) {
                    JsonObject version = new JsonObject();
                    version.add("dataVersion", catalogue().get("dataVersion"));
                    body = version.toString().getBytes(StandardCharsets.UTF_8);
                } else if (name.equals("libra_horror_outputfileName.json")) {
                    body = pack().getBytes(StandardCharsets.UTF_8);
                } else if (new File(dir, name).isFile()) {
                    body = Files.readAllBytes(new File(dir, name).toPath());
                    type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
                }
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                }
                exchange.close();
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject catalogue() throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** {"data": base64(gzip({"bookModels": [...], "chapterModels": [...]}))}, relative paths made absolute. */
    private String pack() throws IOException {
        JsonObject catalogue = catalogue();
        JsonArray books = catalogue.getAsJsonArray("bookModels");
        JsonArray chapters = catalogue.getAsJsonArray("chapterModels");
        absolute(books, "imageUrl");
        absolute(chapters, "chapterPath");
        JsonObject models = new JsonObject();
        models.add("bookModels", books);
        models.add("chapterModels", chapters);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(models.toString().getBytes(StandardCharsets.UTF_8));
        gzip.close();
        JsonObject data = new JsonObject();
        data.addProperty("data", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        return data.toString();
    }

    private void absolute(JsonArray items, String key) {
        for (JsonElement item : items) {
            JsonObject o = item.getAsJsonObject();
            String value = o.get(key).getAsString();
            if (!value.contains("://")) o.addProperty(key, baseUrl() + value);
        }
    }
}
