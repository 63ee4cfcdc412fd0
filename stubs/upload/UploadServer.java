// Stand-in for the game's upload server (not rebuilt here): HTTPS on 127.0.0.1:443, answering
// POST /stu/appLogon/updateStudentInformation. It keeps the uploaded file when a non-empty
// mh_session_token and a file part came (200 with a small JSON), and refuses otherwise (400).
// Run it alone: java stubs/upload/UploadServer.java [keystore.p12] [password] [folder]
// It prints one line when it listens and one for each upload that it keeps.
package upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UploadServer {

    public static void main(String[] args) throws Exception {
        String password = args.length > 1 ? args[1] : "changeit";
        final File folder = new File(args.length > 2 ? args[2] : "uploads");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(args.length > 0 ? args[0] : "stubs/upload/upload-api.p12")) {
            store.load(input, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/stu/appLogon/updateStudentInformation", exchange -> {
            try (exchange) {
                answer(exchange, folder);
            }
        });
        server.start();
        System.out.println("listening on https://127.0.0.1:443");
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(type);
        if (!exchange.getRequestMethod().equals("POST") || !boundary.find()) {
            reply(exchange, 400, "{\"code\":400,\"msg\":\"multipart POST expected\"}");
            return;
        }
        // ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String token = null, fileName = null;
        byte[] file = null;
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (name.group(3) != null) {
                fileName = new File(name.group(3)).getName();
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.group(1).equals("mh_session_token")) {
                token = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        if (token == null || token.isEmpty() || file == null || fileName.isEmpty()) {
            reply(exchange, 400, "{\"code\":400,\"msg\":\"token and file expected\"}");
            return;
        }
        folder.mkdirs();
        Files.write(new File(folder, fileName).toPath(), file);
        System.out.println("kept " + fileName + " for token " + token);
        reply(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
