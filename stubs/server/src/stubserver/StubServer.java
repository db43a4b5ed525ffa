// Stand-in backend for local runs and tests: the in-memory server the app talks to through URLStr (alumni.base).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server: binds 127.0.0.1, routes "METHOD /path/{param}" patterns to handlers.
 * Each area registers its routes in its own XxxApi class, added by one line in the constructor.
 */
public class StubServer {

    /** Answers one request. */
    public interface Handler {
        Resp handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    /** The manager's audits: areas add the requests made through the app with addPersonRecord / addEnterpriseRecord. */
    public final AdminApi admin;
    /** Certified enterprises: AdminApi adds the accepted applications. */
    final EnterpriseApi enterprises;
    /** "METHOD /path" of the requests a test makes fail: they answer status 500, as a server error does. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        store = new Store("http://127.0.0.1:" + port());
        new AccountApi(this);
        new UserApi(this);
        enterprises = new EnterpriseApi(this);
        new FileApi(this);
        admin = new AdminApi(this);
        new NewsApi(this);
        new IdentityApi(this);
        new XyhApi(this);
        new ActivityApi(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot bind port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The API base the app's alumni.base is set to, e.g. http://127.0.0.1:8080/v1 */
    public String base() {
        return "http://127.0.0.1:" + port() + "/v1";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a handler, e.g. route("GET", "/v1/activities/{id}", r -> ...). */
    public void route(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String[] parts = path.substring(1).split("/");
            Route best = null;
            Map<String, String> bestParams = null;
            int bestCount = Integer.MAX_VALUE;
            for (Route route : routes) {
                if (!route.method.equalsIgnoreCase(ex.getRequestMethod()) || route.parts.length != parts.length) continue;
                Map<String, String> params = new HashMap<>();
                boolean match = true;
                for (int i = 0; i < parts.length && match; i++) {
                    String p = route.parts[i];
                    if (p.startsWith("{") && p.endsWith("}")) {
                        params.put(p.substring(1, p.length() - 1), URLDecoder.decode(parts[i], "UTF-8"));
                    } else {
                        match = p.equals(parts[i]);
                    }
                }
                // the most literal pattern wins: /v1/activities/top before /v1/activities/{id}
                if (match && params.size() < bestCount) {
                    best = route;
                    bestParams = params;
                    bestCount = params.size();
                }
            }
            if (failing.contains(ex.getRequestMethod() + " " + path)) {
                resp = Resp.status(500, "服务器错误", null).http(500);
            } else if (best == null) {
                resp = Resp.status(404, "没有这个接口: " + ex.getRequestMethod() + " " + path, null).http(404);
            } else {
                resp = best.handler.handle(new Req(ex, bestParams, store));
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.status(500, "服务器错误: " + e, null).http(500);
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.http, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    /** Runs the server: port from the first argument, else -Dstub.port, else 8080. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080);
        StubServer s = start(port);
        System.out.println("stub server: " + s.base());
        Thread.currentThread().join();
    }
}
