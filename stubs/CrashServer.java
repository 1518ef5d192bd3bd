// Stand-in for the crash collection server, which can't be had: takes the form-encoded POSTs of
// CrashUploader on its two paths, prints each report (path, appid from head, data) and answers 200.
// A form without head or data gets 400, another path 404. Run: java stubs/CrashServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashServer {
    private static final Pattern APPID = Pattern.compile("\"appid\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", CrashServer::handle);
        server.start();
        System.out.println("listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        if (path.equals("/uploadCrashLogInfo.do") || path.equals("/client/api/uploadStartUpInfo.do")) {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            status = 400;
            if (form.containsKey("head") && form.containsKey("data")) {
                Matcher appid = APPID.matcher(form.get("head"));
                System.out.println(path + " appid=" + (appid.find() ? appid.group(1) : "") + " data=" + form.get("data"));
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
