package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST backend: one host serving every base URL of AppConf, on the JDK's HTTP server,
 * answers computed from the seed data (Store) and the request. The Authentication header is not checked.
 * Port: -Deducation.server.port (default 8360).
 */
public final class ReplacementServer {

    /** A running server. */
    public static final class Handle {
        private final HttpServer server;
        private final ExecutorService executor;
        private final ReplacementServer app;

        private Handle(HttpServer server, ExecutorService executor, ReplacementServer app) {
            this.server = server;
            this.executor = executor;
            this.app = app;
        }

        public int port() {
            return server.getAddress().getPort();
        }

        /**
         * The server's live state (the seed data as changed by requests). Tests read it, and may change it
         * (e.g. set an order paid: the billing stand-in itself never does), holding its lock.
         */
        public JsonObject data() {
            return app.store.data;
        }

        public void stop() {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    private final Store store;
    private final Router router = new Router();

    private ReplacementServer(Store store) {
        this.store = store;
        WebRoutes.register(router, store);
        LoginRoutes.register(router, store);
        TimetableRoutes.register(router, store);
        PunchRoutes.register(router, store);
        CourseCenterRoutes.register(router, store);
        FindRoutes.register(router, store);
        CourseRoutes.register(router, store);
        OrderRoutes.register(router, store);
        HomeworkRoutes.register(router, store);
        ClientRoutes.register(router, store);
        LiveRoutes.register(router, store);
        InteractionRoutes.register(router, store);
        ImRoutes.register(router, store);
        PkRoutes.register(router, store);
        ReplayRoutes.register(router, store);
    }

    /** Starts on localhost:port (0 picks a free port) with fresh seed data. */
    public static Handle start(int port) throws IOException {
        final ReplacementServer app = new ReplacementServer(Store.load());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", app::serve);
        server.start();
        return new Handle(server, executor, app);
    }

    public static void main(String[] args) throws IOException {
        Handle h = start(Integer.getInteger("education.server.port", 8360));
        System.out.println("Replacement server on http://localhost:" + h.port() + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        int status = 200;
        Object answer;
        try {
            byte[] body = read(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()) + "/";
            synchronized (store.data) {
                store.settleOrders();
                answer = router.dispatch(method, path, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), body, base);
            }
            if (answer == null) {
                status = 404;
                answer = failure(404, "no such endpoint: " + method + " " + path);
            }
        } catch (Exception e) {
            status = 500;
            answer = failure(500, String.valueOf(e));
        }
        byte[] out;
        if (answer instanceof Reply.Raw) {
            Reply.Raw raw = (Reply.Raw) answer;
            out = raw.bytes;
            status = raw.status;
            ex.getResponseHeaders().set("Content-Type", raw.type);
            for (java.util.Map.Entry<String, String> h : raw.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
        } else {
            out = Reply.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** An error the app can read in any envelope (ApiUtils.responseMsg reads F_responseMsg). */
    private static JsonObject failure(int code, String msg) {
        JsonObject o = Reply.v1Fail(code, msg);
        o.addProperty("response_code", code);
        o.addProperty("response_msg", msg);
        return o;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
