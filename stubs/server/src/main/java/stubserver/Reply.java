package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** The answer envelopes the app's beans read. */
final class Reply {
    static final int OK = 10000;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Reply() {
    }

    /** v1: {F_responseNo, F_responseMsg, F_data}. */
    static JsonObject v1(Object data) {
        JsonObject o = v1Fail(OK, "success");
        o.add("F_data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    static JsonObject v1Fail(int no, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("F_responseNo", no);
        o.addProperty("F_responseMsg", msg);
        return o;
    }

    /** v2: the bean's own fields, flat, beside F_responseNo/F_responseMsg. */
    static JsonObject v2(JsonObject fields) {
        JsonObject o = v1Fail(OK, "success");
        for (String k : fields.keySet()) o.add(k, fields.get(k));
        return o;
    }

    /** Teaching server (teachingUrl): {response_code, response_msg}, fields added by the caller. */
    static JsonObject teaching(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", code);
        o.addProperty("response_msg", msg);
        return o;
    }

    /** A non-JSON answer: a page, a picture, a file, or JSON with extra headers. */
    static final class Raw {
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();
        int status = 200;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        Raw status(int code) {
            status = code;
            return this;
        }
    }

    /** A plain HTML page with the given title and body markup. */
    static Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>"
                + "<body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
