package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Route table of the replacement server: method + path pattern ("v2/api/student/{uid}/profile") → handler.
 * Patterns are written as in the app's Retrofit interfaces, without the leading slash.
 */
final class Router {

    interface Handler {
        /** Returns the JSON answer (a JsonElement or any object Gson can write). */
        Object handle(Request r) throws Exception;
    }

    static final class Request {
        final String method;
        final String path;
        final String body;
        final Map<String, String> pathParams;
        final Map<String, String> query;
        final Map<String, String> form;

        Request(String method, String path, Map<String, String> pathParams, Map<String, String> query,
                Map<String, String> form, String body) {
            this.method = method;
            this.path = path;
            this.pathParams = pathParams;
            this.query = query;
            this.form = form;
            this.body = body;
        }

        /** A path parameter, form field or query parameter, in that order; null when absent. */
        String param(String name) {
            if (pathParams.containsKey(name)) return pathParams.get(name);
            if (form.containsKey(name)) return form.get(name);
            return query.get(name);
        }

        String param(String name, String fallback) {
            String v = param(name);
            return v == null ? fallback : v;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    private static final Pattern PARAM = Pattern.compile("\\{(\\w+)\\}");
    private final List<Route> routes = new ArrayList<>();

    Router add(String method, String path, Handler handler) {
        List<String> names = new ArrayList<>();
        routes.add(new Route(method, compile(path, names), names, handler));
        return this;
    }

    Router get(String path, Handler h) { return add("GET", path, h); }
    Router post(String path, Handler h) { return add("POST", path, h); }
    Router put(String path, Handler h) { return add("PUT", path, h); }
    Router patch(String path, Handler h) { return add("PATCH", path, h); }
    Router delete(String path, Handler h) { return add("DELETE", path, h); }

    private static Pattern compile(String path, List<String> names) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        StringBuilder regex = new StringBuilder("/");
        Matcher m = PARAM.matcher(p);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(p.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(p.substring(last))).append("/?");
        return Pattern.compile(regex.toString());
    }

    /** The handler's answer, or null when no route matches. */
    Object dispatch(String method, String path, String rawQuery, String contentType, String body) throws Exception {
        for (Route route : routes) {
            if (!route.method.equals(method)) continue;
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            Map<String, String> pathParams = new HashMap<>();
            for (int i = 0; i < route.names.size(); i++) pathParams.put(route.names.get(i), decode(m.group(i + 1)));
            Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                    ? parse(body) : Collections.<String, String>emptyMap();
            return route.handler.handle(new Request(method, path, pathParams, parse(rawQuery), form, body));
        }
        return null;
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) out.put(decode(pair), "");
            else out.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
