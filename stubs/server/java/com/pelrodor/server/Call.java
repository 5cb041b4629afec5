// Stand-in for the app's backend, which can't be had: one request to the stand-in server, with its
// query, body and the helpers that write the reply.
package com.pelrodor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Call {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final StandInServer mServer;
    final SeedData mData;
    final String mPath;
    private final HttpExchange mExchange;
    private final Map<String, String> mQuery;
    private String mBody;

    Call(StandInServer server, SeedData data, HttpExchange exchange) {
        mServer = server;
        mData = data;
        mExchange = exchange;
        mPath = exchange.getRequestURI().getPath();
        mQuery = parsePairs(exchange.getRequestURI().getRawQuery(), true);
    }

    /**
     * A query parameter, URL-decoded; "" when absent.
     */
    String param(String name) {
        String value = mQuery.get(name);
        return value == null ? "" : value;
    }

    /**
     * The request body as UTF-8, read once. The app writes its form bodies without URL encoding.
     */
    String body() throws IOException {
        if (mBody == null) {
            mBody = IOUtils.toString(mExchange.getRequestBody(), StandardCharsets.UTF_8);
        }
        return mBody;
    }

    /**
     * The body's k=v pairs, split on the first '=' and taken as they are (not decoded).
     */
    Map<String, String> form() throws IOException {
        return parsePairs(body(), false);
    }

    /**
     * The body's json_data field as a JSON object: everything after "json_data=", decoded only
     * when it was sent URL-encoded. Anything else is answered 400 and gives null.
     */
    JsonObject requireJsonData() throws IOException {
        String body = body();
        String prefix = "json_data=";
        String value = body.startsWith(prefix) ? body.substring(prefix.length()) : body;
        if (!value.trim().startsWith("{")) {
            value = decode(value);
        }
        try {
            JsonElement element = new JsonParser().parse(value);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            // answered below
        }
        json(400, status(400, "json_data is not a JSON object"));
        return null;
    }

    /**
     * The member whose token the request carries, or null.
     */
    SeedData.Member user() {
        return mData.memberByToken(param("token"));
    }

    /**
     * The member for a call that needs one: a known token and, when the masterId parameter is
     * given, the same member. Otherwise replies 401/403 and returns null.
     */
    SeedData.Member requireUser() throws IOException {
        SeedData.Member member = user();
        if (member == null) {
            json(401, status(401, "Invalid or missing token. Please log in again."));
            return null;
        }
        String masterId = param("masterId");
        if (!masterId.isEmpty() && !masterId.equals(member.mMasterId)) {
            json(403, status(403, "The master id does not belong to this token."));
            return null;
        }
        return member;
    }

    static JsonObject status(int status, String message) {
        JsonObject object = new JsonObject();
        object.addProperty("status", status);
        object.addProperty("message", message);
        return object;
    }

    void json(JsonElement element) throws IOException {
        json(200, element);
    }

    /**
     * Non-ASCII characters go out as \\u escapes, so the reply reads the same whatever charset
     * the app's reader assumes.
     */
    void json(int httpStatus, JsonElement element) throws IOException {
        String text = GSON.toJson(element);
        StringBuilder ascii = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                ascii.append(c);
            } else {
                ascii.append(String.format("\\u%04x", (int) c));
            }
        }
        send(httpStatus, "application/json; charset=utf-8", ascii.toString());
    }

    void xml(String xml) throws IOException {
        send(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
    }

    void html(int httpStatus, String html) throws IOException {
        send(httpStatus, "text/html; charset=utf-8", html);
    }

    void send(int httpStatus, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        mExchange.getResponseHeaders().set("Content-Type", contentType);
        mExchange.sendResponseHeaders(httpStatus, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = mExchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Sends a file with its Content-Length.
     */
    void file(File file) throws IOException {
        mExchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        mExchange.sendResponseHeaders(200, file.length());
        OutputStream out = mExchange.getResponseBody();
        InputStream in = new FileInputStream(file);
        try {
            IOUtils.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    void notFound() throws IOException {
        send(404, "text/plain; charset=utf-8", "Not found: " + mPath);
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private static Map<String, String> parsePairs(String raw, boolean decode) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return pairs;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            pairs.put(decode ? decode(key) : key, decode ? decode(value) : value);
        }
        return pairs;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
