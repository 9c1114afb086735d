// Stand-in for the app's contact server (server_email.php), which can't be had here. It takes the
// contact form's POST, keeps each message in a file and answers {"success":"1"}, or
// {"success":"0"} when send_email isn't true or name, email or body is missing.
// Run: java stubs/server/ContactServer.java [port] [file]; it speaks plain http on 127.0.0.1, and
// ContactTest hands the app's https connections to it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class ContactServer {

    public static HttpServer start(int port, final Path messages) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/forex/server_email.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : query.split("&")) {
                    String[] parts = pair.split("=", 2);
                    if (parts.length == 2) {
                        form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                                URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                    }
                }
                boolean sent = "true".equals(form.get("send_email"));
                for (String field : new String[]{"name", "email", "body"}) {
                    sent = sent && !form.getOrDefault(field, "").isEmpty();
                }
                if (sent) {
                    String message = "From: " + form.get("name") + " <" + form.get("email") + ">\n"
                            + form.get("body") + "\n\n";
                    Files.writeString(messages, message, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                byte[] answer = ("{\"success\":\"" + (sent ? "1" : "0") + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path messages = Paths.get(args.length > 1 ? args[1] : "contact-messages.txt");
        start(port, messages);
        System.out.println("Contact server on 127.0.0.1:" + port + ", messages kept in " + messages);
    }
}
