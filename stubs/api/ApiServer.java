// Stand-in for the provider's API server (JDK only): serves the configs of vpnconfigs.json, encrypted as
// Encrypt.decryptRemote reads them, the .ovpn files beside it, and the caller's address as its public IP.
// Run: java stubs/api/ApiServer.java [port]   (from the project root; default port 8080)
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    static final Path DIR = Path.of("stubs", "api");
    static final String KEY = "orvpn-api-key-16", IV = "orvpn-api-iv-16b";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = DIR.resolve(Path.of(path).getFileName() + "");
        int code = 200;
        byte[] body;
        if (path.equals("/")) {
            body = ("{\"ip\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/ApiIPTV.php")) {
            body = encrypt(vpnconfigs(exchange)).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".ovpn") && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else {
            code = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    //The configs of customer cid and app aid, each vpn_config with this server's address in front.
    static String vpnconfigs(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : (exchange.getRequestURI().getRawQuery() + "").split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        ArrayList<String> configs = new ArrayList<>();
        Matcher object = Pattern.compile("\\{[^{}]*}").matcher(Files.readString(DIR.resolve("vpnconfigs.json")));
        while (object.find() && "vpnconfigV2".equals(query.get("tag"))) {
            Map<String, String> config = new LinkedHashMap<>();
            Matcher field = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"").matcher(object.group());
            while (field.find()) {
                config.put(field.group(1), field.group(2));
            }
            if (config.get("userid").equals(query.get("cid")) && config.get("vpn_appid").equals(query.get("aid"))) {
                config.put("vpn_config", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + config.get("vpn_config"));
                configs.add(config.entrySet().stream().map(e -> "\"" + e.getKey() + "\":\"" + e.getValue() + "\"")
                        .collect(Collectors.joining(",", "{", "}")));
            }
        }
        return configs.isEmpty() ? "{\"success\":\"0\"}" : "{\"success\":\"1\",\"vpnconfigs\":[" + String.join(",", configs) + "]}";
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
