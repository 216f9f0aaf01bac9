package chatserver;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's REST chat server (paths under /spring-main/gmcchat/ on the app's fixed
 * hosts). It listens on a loopback port; start() points the JVM's http.proxyHost and
 * http.proxyPort at it, so the app's fixed URLs reach it unchanged. It keeps in memory what the
 * calls give it and answers from that. Pushing messages to devices is not part of it.
 */
public final class ChatServer {

    private static final String PATH = "/spring-main/gmcchat/";

    private final HttpServer server;
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> messages = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> images = new ConcurrentHashMap<>();

    private ChatServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Starts the stand-in and points the JVM's HTTP proxy settings at it. */
    public static ChatServer start() throws IOException {
        ChatServer chatServer = new ChatServer();
        System.setProperty("http.proxyHost", chatServer.server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(chatServer.server.getAddress().getPort()));
        return chatServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The user registered under this name, or null. */
    public Map<String, String> user(String name) {
        return users.get(name);
    }

    /** The messages kept for this recipient, each with its from, name and message. */
    public List<Map<String, String>> messagesTo(String name) {
        return messages.getOrDefault(name, new ArrayList<>());
    }

    /** The Base64 image kept for this recipient under this id, or null. */
    public String image(String name, String imageId) {
        Map<String, String> image = images.get(name + "/" + imageId);
        return image == null ? null : image.get("imageBase64String");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String answer = "";
        switch (endpoint) {
            case "adduser": {
                Map<String, String> user = form(body(exchange));
                if (user.get("name") == null || user.get("regId") == null) {
                    status = 400;
                } else {
                    users.put(user.get("name"), user);
                }
                break;
            }
            case "finduserbyemailorname":
                answer = findUsers(query.getOrDefault("nameOrEmailParam", ""));
                break;
            case "sendmessagetoname": {
                Map<String, String> message = form(body(exchange));
                messages.computeIfAbsent(message.get("name"), name -> new ArrayList<>()).add(message);
                break;
            }
            case "uploadcamimage": {
                Map<String, String> image = json(exchange.getRequestBody());
                images.put(image.get("name") + "/" + image.get("imageId"), image);
                break;
            }
            case "findImageByUserNameAndImageId": {
                Map<String, String> image = images.get(query.get("name") + "/" + query.get("imageId"));
                if (image == null) {
                    status = 404;
                } else {
                    answer = toJson(image);
                }
                break;
            }
            case "deleteImageByUserNameAndImageId":
                if (images.remove(query.get("name") + "/" + query.get("imageId")) == null) {
                    status = 404;
                }
                break;
            default:
                status = 404;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String findUsers(String nameOrEmail) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JsonGenerator generator = new JsonFactory().createGenerator(out)) {
            generator.writeStartArray();
            for (Map<String, String> user : users.values()) {
                if (nameOrEmail.equalsIgnoreCase(user.get("name")) || nameOrEmail.equalsIgnoreCase(user.get("email"))) {
                    generator.writeStartObject();
                    generator.writeStringField("name", user.get("name"));
                    generator.writeStringField("email", user.get("email"));
                    generator.writeEndObject();
                }
            }
            generator.writeEndArray();
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String toJson(Map<String, String> fields) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JsonGenerator generator = new JsonFactory().createGenerator(out)) {
            generator.writeStartObject();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                generator.writeStringField(field.getKey(), field.getValue());
            }
            generator.writeEndObject();
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> json(InputStream in) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        try (JsonParser parser = new JsonFactory().createParser(in)) {
            while (parser.nextToken() != null) {
                if (parser.currentToken() == JsonToken.FIELD_NAME) {
                    String name = parser.currentName();
                    parser.nextToken();
                    fields.put(name, parser.getText());
                }
            }
        }
        return fields;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }
}
