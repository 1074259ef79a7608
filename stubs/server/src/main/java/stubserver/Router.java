package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

    /** One part of a multipart body. */
    static final class Part {
        final String name;
        final String filename;
        final byte[] bytes;

        Part(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    static final class Request {
        final String method;
        final String path;
        final String body;
        final byte[] bytes;
        /** This server's address as the client reached it, e.g. "http://localhost:8360/". */
        final String base;
        final Map<String, String> pathParams;
        final Map<String, String> query;
        final Map<String, String> form;
        final List<Part> parts;
        final String rawQuery;

        Request(String method, String path, Map<String, String> pathParams, Map<String, String> query,
                Map<String, String> form, List<Part> parts, byte[] bytes, String base, String rawQuery) {
            this.rawQuery = rawQuery;
            this.method = method;
            this.path = path;
            this.pathParams = pathParams;
            this.query = query;
            this.form = form;
            this.parts = parts;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.base = base;
        }

        /** Every value of a repeated query parameter (name=a&name=b). */
        List<String> queryAll(String name) {
            List<String> out = new ArrayList<>();
            if (rawQuery == null) return out;
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) out.add(decode(pair.substring(eq + 1)));
            }
            return out;
        }

        /** The first file part (one with a filename), or null. */
        Part file() {
            for (Part p : parts) if (p.filename != null) return p;
            return null;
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
    Object dispatch(String method, String path, String rawQuery, String contentType, byte[] body, String base)
            throws Exception {
        for (Route route : routes) {
            if (!route.method.equals(method)) continue;
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            Map<String, String> pathParams = new HashMap<>();
            for (int i = 0; i < route.names.size(); i++) pathParams.put(route.names.get(i), decode(m.group(i + 1)));
            Map<String, String> form = new HashMap<>();
            List<Part> parts = new ArrayList<>();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                form = parse(new String(body, StandardCharsets.UTF_8));
            } else if (contentType != null && contentType.startsWith("multipart/")) {
                parts = multipart(contentType, body);
                for (Part p : parts) {
                    if (p.filename == null) form.put(p.name, new String(p.bytes, StandardCharsets.UTF_8));
                }
            }
            return route.handler.handle(new Request(method, path, pathParams, parse(rawQuery), form, parts, body, base, rawQuery));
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

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** The parts of a multipart/form-data body (bytes kept as sent). */
    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher b = BOUNDARY.matcher(contentType);
        if (!b.find()) return parts;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) break;
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = text.substring(start + 2, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                Matcher n = DISPOSITION_NAME.matcher(headers);
                Matcher f = DISPOSITION_FILE.matcher(headers);
                parts.add(new Part(n.find() ? n.group(1) : "", f.find() ? f.group(1) : null,
                        part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1)));
            }
            at = next + 2;
        }
        return parts;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
