/*
 * Stand-in for the analytics collection server, which can't be had here.
 * Run with `java stubs/BeaconStandIn.java`: listens on 127.0.0.1:18080 (the port of the
 * beacon_url string), prints each POST's Cookie and User-Agent headers and its JSON body, and
 * answers 200.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BeaconStandIn {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                System.out.println("Cookie: " + exchange.getRequestHeaders().getFirst("Cookie"));
                System.out.println("User-Agent: " + exchange.getRequestHeaders().getFirst("User-Agent"));
                System.out.println(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Beacon stand-in on http://127.0.0.1:18080/");
    }
}
