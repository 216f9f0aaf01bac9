package chatserver;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's REST chat server (paths under /spring-main/gmcchat/ on the app's fixed
 * https hosts). It answers over TLS on a loopback port, with the certificate in chatserver.p12
 * beside it for those hosts. start() points the JVM's https.proxyHost and https.proxyPort at a
 * loopback tunnel to it and makes HTTPS connections trust that certificate, so the app's fixed
 * URLs reach it unchanged. It keeps in memory what the calls give it and answers from that.
 * Pushing messages to devices is not part of it.
 */
public final class ChatServer {

    private static final String PATH = "/spring-main/gmcchat/";

    private static final char[] KEY_STORE_PASSWORD = "chatserver".toCharArray();

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> messages = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> images = new ConcurrentHashMap<>();

    private ChatServer(SSLContext tls) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PATH, this::handle);
        server.start();
        proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(this::tunnel);
    }

    /** Starts the stand-in and points the JVM's HTTPS proxy and trust settings at it. */
    public static ChatServer start() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/chatserver/chatserver.p12")) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_STORE_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        ChatServer chatServer = new ChatServer(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", chatServer.proxy.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(chatServer.proxy.getLocalPort()));
        return chatServer;
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.stop(0);
    }

    /** The proxy's part: each connection is handed on, as it comes, to a tunnel of its own. */
    private void tunnel() {
        try {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        } catch (IOException closed) {
            // stop() closed the proxy
        }
    }

    /** Answers the client's CONNECT request, then passes the bytes both ways between it and the server. */
    private void tunnel(Socket client) {
        try (Socket closing = client;
                Socket upstream = new Socket(server.getAddress().getAddress(), server.getAddress().getPort())) {
            InputStream request = client.getInputStream();
            for (int last = 0, b; last != 0x0D0A0D0A && (b = request.read()) >= 0; ) {
                last = last << 8 | b;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(request, upstream));
            upstream.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException closed) {
            // either end closed, or the server was stopped
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try (Socket closing = to) {
            from.transferTo(to.getOutputStream());
        } catch (IOException closed) {
            // either end closed
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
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
