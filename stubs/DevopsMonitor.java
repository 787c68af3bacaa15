/**
 * Stand-in for the devops monitor server: prints each request's path and body on one line,
 * answers 200. Run with: java stubs/DevopsMonitor.java [port]  (default 8090)
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class DevopsMonitor {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }
}
