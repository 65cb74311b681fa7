/*
 * STAND-IN, not the real thing: one JDK-only HTTP server standing in for the app's outside HTTP
 * servers - the REST server (production types, purpose types, save production status, new device
 * id), the app-status server, the home page + url check shown in the WebView, and the photo upload
 * server. It answers from its own data file (stubs/data/http_standin.tsv) and in-memory state.
 *
 * Start: java stubs/java/com/dralevik/stubs/HttpStandIn.java 5090   (from the project folder)
 * Tests: HttpServer s = HttpStandIn.start(0); ... s.stop(0);
 * System properties: standin.http.data (data file, default stubs/data/http_standin.tsv),
 *                    standin.http.uploads (upload folder, default target/uploads).
 */
package com.dralevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class HttpStandIn {
    /** The app's RestTemplate has only the Jackson converter, so String answers go out as JSON strings. */
    private static final String JSON = "application/json;charset=UTF-8", TEXT = "text/plain;charset=UTF-8";
    private static final Pattern RFID = Pattern.compile("\"rfid\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final List<String[]> rows = new ArrayList<>();
    /** Saved production statuses: rfid to the JSON as received; the id is the insertion number. */
    private final Map<String, String> saved = new LinkedHashMap<>();
    private final AtomicLong deviceCounter = new AtomicLong();
    private final AtomicLong sessionCounter = new AtomicLong();
    private final Path uploads;
    private int port;

    private HttpStandIn() throws IOException {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.http.data",
                "stubs/data/http_standin.tsv")), UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        uploads = Files.createDirectories(Paths.get(System.getProperty("standin.http.uploads", "target/uploads")));
    }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the started server. */
    public static HttpServer start(int port) {
        try {
            HttpStandIn standIn = new HttpStandIn();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            standIn.port = server.getAddress().getPort();
            server.createContext("/", standIn::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "HttpStandIn");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 5090);
        System.out.println("HttpStandIn (stand-in HTTP server) on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), get = ex.getRequestMethod().equals("GET") ? path : "";
            String post = ex.getRequestMethod().equals("POST") ? path : "", g, status;
            if ((g = group("/ProductionTypesController/getProducitonTypesByParentID/(-?\\d+)", get)) != null) {
                send(ex, 200, JSON, types("type", Integer.parseInt(g)));
            } else if (get.equals("/ProductionPurposeTypesController/getProducitonPurposeTypes")) {
                send(ex, 200, JSON, types("purpose", null));
            } else if (post.equals("/ProductionStatusesController/saveProductionStatus")) {
                send(ex, 200, JSON, String.valueOf(save(new String(ex.getRequestBody().readAllBytes(), UTF_8).trim())));
            } else if ((g = group("/DeviceController/getNewDeviceIdByType/(\\d{4})", get)) != null) {
                send(ex, 200, JSON, q(g + String.format("%08d", deviceCounter.incrementAndGet())));
            } else if ((g = group("/appStatus/android/(\\d+)", get)) != null && (status = appStatus(ex, g)) != null) {
                send(ex, 200, JSON, status);
            } else if (get.contains("urlcheck")) {
                if (!ex.getRequestHeaders().containsKey("Cookie")) { // a session-keeping home server
                    ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + sessionCounter.incrementAndGet() + "; Path=/");
                }
                send(ex, 200, JSON, q("ok"));
            } else if (get.matches("/home2?/?")) {
                send(ex, 200, "text/html;charset=UTF-8", homePage(get));
            } else if (post.matches("(/FamEdu)?/restapi/batchupload")) {
                int stored = upload(ex);
                send(ex, stored < 0 ? 400 : 200, TEXT, String.valueOf(stored));
            } else {
                send(ex, 404, TEXT, "not found: " + ex.getRequestMethod() + " " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static String group(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m.group(1) : null;
    }

    /** JSON array of {id,name,created_at,updated_at} rows of the kind; for "type", the children of parent. */
    private String types(String kind, Integer parent) {
        StringBuilder sb = new StringBuilder("[");
        for (String[] r : rows) {
            if (!r[0].equals(kind) || (parent != null && Integer.parseInt(r[2]) != parent)) continue;
            sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(Integer.parseInt(r[1]))
                    .append(",\"name\":").append(q(r[3])).append(",\"created_at\":").append(q(r[4]))
                    .append(",\"updated_at\":").append(q(r[5])).append('}');
        }
        return sb.append(']').toString();
    }

    /** New id (> 0) of the kept record, 0 if its rfid is already kept, -1 if the body has no rfid or is no JSON object. */
    private int save(String body) {
        Matcher m = RFID.matcher(body);
        if (!body.startsWith("{") || !body.endsWith("}") || !m.find()) return -1;
        synchronized (saved) {
            if (saved.containsKey(m.group(1))) return 0;
            saved.put(m.group(1), body);
            return saved.size();
        }
    }

    /** AppStatusEntity JSON of the app with this id (null if unknown); home urls point at this server. */
    private String appStatus(HttpExchange ex, String id) {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
        for (String[] r : rows) {
            if (!r[0].equals("app") || Integer.parseInt(r[1]) != Integer.parseInt(id)) continue;
            return "{\"id\":" + Integer.parseInt(r[1]) + ",\"appCode\":" + q(r[2]) + ",\"appCompany\":" + q(r[3])
                    + ",\"appName\":" + q(r[4]) + ",\"appVersionCode\":" + Integer.parseInt(r[5])
                    + ",\"appVersionName\":" + q(r[6]) + ",\"appReleaseDate\":" + q(r[7])
                    + ",\"appAuditStatus\":" + q(r[8]) + ",\"appUpdateUrl\":" + q("")
                    + ",\"appHomeUrl\":" + q(base + "/home/") + ",\"appHomeUrl2\":" + q(base + "/home2/")
                    + ",\"appUrlCheck\":" + q("urlcheck") + ",\"createTime\":" + q(r[9]) + "}";
        }
        return null;
    }

    /** Small HTML home page listing the top-level production types and what this server keeps. */
    private String homePage(String path) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Home</title>"
                + "</head><body><h1>Home</h1><p>Page " + path + "</p><ul>");
        for (String[] r : rows) {
            if (r[0].equals("type") && r[2].equals("0")) sb.append("<li>").append(r[3]).append("</li>");
        }
        synchronized (saved) {
            sb.append("</ul><p>Saved production records: ").append(saved.size()).append("</p>");
        }
        try (var files = Files.list(uploads)) {
            return sb.append("<p>Uploaded files: ").append(files.count()).append("</p></body></html>").toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stores each file part of a multipart/form-data body in the upload folder; the count, or -1 without a boundary. */
    private int upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("multipart/form-data.*boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(type);
        if (!b.find()) return -1;
        // ISO-8859-1 maps every byte to one char and back, so binary file content survives the split.
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        int stored = 0;
        for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher f = FILENAME.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
            if (!f.find() || f.group(1).isEmpty()) continue;
            Path name = Paths.get(new String(f.group(1).getBytes(ISO_8859_1), UTF_8)).getFileName();
            String data = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Files.write(uploads.resolve(name.toString()), data.getBytes(ISO_8859_1));
            stored++;
        }
        return stored;
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
