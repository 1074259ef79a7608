package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The answer envelopes the app's beans read. */
final class Reply {
    static final int OK = 10000;
    static final Gson GSON = new Gson();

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
}
