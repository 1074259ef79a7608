// Stand-in for the Tencent IM cloud: group messages go through the replacement server's chat relay
// (POST/GET im/groups/{gid}/messages at AppConf.server); each joined group is polled and its new messages
// are handed to the message listeners on the main thread.
package com.tencent.imsdk;

import com.dralatro.live.education.AppConf;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class ImRelay {
    static final ImRelay INSTANCE = new ImRelay();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-relay");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, ScheduledFuture<?>> polls = new ConcurrentHashMap<>();
    private final Map<String, Long> last = new ConcurrentHashMap<>();

    /** Messages sent to the group after the join are delivered; onJoined runs on the main thread. */
    void join(String groupId, Runnable onJoined) {
        leave(groupId);
        last.remove(groupId);
        executor.execute(() -> {
            poll(groupId);
            polls.put(groupId, executor.scheduleWithFixedDelay(() -> poll(groupId), 300, 300, TimeUnit.MILLISECONDS));
            TIMManager.getInstance().post(onJoined);
        });
    }

    void leave(String groupId) {
        ScheduledFuture<?> f = polls.remove(groupId);
        if (f != null) f.cancel(false);
    }

    void leaveAll() {
        for (String groupId : new ArrayList<>(polls.keySet())) leave(groupId);
    }

    /** Sends the message; the callback runs on the main thread. */
    void send(String groupId, TIMMessage msg, TIMConversation conversation, TIMValueCallBack<TIMMessage> callback) {
        TIMManager manager = TIMManager.getInstance();
        String sender = manager.getLoginUser();
        executor.execute(() -> {
            int code;
            String desc;
            try {
                JsonObject body = new JsonObject();
                body.addProperty("sender", sender);
                body.add("elems", elems(msg));
                JsonObject reply = request("POST", groupId, "", body.toString());
                code = reply.get("code").getAsInt();
                desc = reply.has("desc") ? reply.get("desc").getAsString() : "";
                if (code == 0) msg.id(reply.getAsJsonObject("message").get("id").getAsString());
            } catch (Exception e) {
                // Every exception becomes 6012, a code the real SDK uses for request timeouts.
                code = 6012;
                desc = "send message failed: " + e;
            }
            msg.sent(msg.getMsgId(), sender, conversation, code == 0 ? TIMMessageStatus.SendSucc : TIMMessageStatus.SendFail);
            int c = code;
            String d = desc;
            manager.post(() -> {
                if (c == 0) callback.onSuccess(msg);
                else callback.onError(c, d);
            });
        });
    }

    private void poll(String groupId) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getLoginUser();
        try {
            Long after = last.get(groupId);
            JsonObject reply = request("GET", groupId, "?user=" + URLEncoder.encode(user, "UTF-8")
                    + (after != null ? "&after=" + after : ""), null);
            List<TIMMessage> msgs = new ArrayList<>();
            for (JsonElement e : reply.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                after = after == null ? m.get("id").getAsLong() : Math.max(after, m.get("id").getAsLong());
                msgs.add(message(m, manager.getConversation(TIMConversationType.Group, groupId), user));
            }
            last.put(groupId, after != null ? after : reply.get("last").getAsLong());
            if (!msgs.isEmpty()) manager.post(() -> manager.deliver(msgs));
        } catch (Exception ignored) {
            // the next poll tries again
        }
    }

    private static JsonArray elems(TIMMessage msg) {
        JsonArray elems = new JsonArray();
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            JsonObject o = new JsonObject();
            if (elem instanceof TIMTextElem) {
                o.addProperty("type", "Text");
                o.addProperty("text", ((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMFaceElem) {
                o.addProperty("type", "Face");
                o.addProperty("index", ((TIMFaceElem) elem).getIndex());
                o.addProperty("data", new String(((TIMFaceElem) elem).getData(), StandardCharsets.UTF_8));
            } else if (elem instanceof TIMCustomElem) {
                o.addProperty("type", "Custom");
                o.addProperty("data", new String(((TIMCustomElem) elem).getData(), StandardCharsets.UTF_8));
                o.addProperty("desc", ((TIMCustomElem) elem).getDesc());
            } else {
                continue;
            }
            elems.add(o);
        }
        return elems;
    }

    private static TIMMessage message(JsonObject m, TIMConversation conversation, String user) {
        TIMMessage msg = new TIMMessage();
        for (JsonElement e : m.getAsJsonArray("elems")) {
            JsonObject o = e.getAsJsonObject();
            String type = o.has("type") ? o.get("type").getAsString() : "";
            if (type.equals("Text")) {
                TIMTextElem t = new TIMTextElem();
                t.setText(o.get("text").getAsString());
                msg.addElement(t);
            } else if (type.equals("Face")) {
                TIMFaceElem f = new TIMFaceElem();
                f.setIndex(o.get("index").getAsInt());
                if (o.has("data")) f.setData(o.get("data").getAsString().getBytes(StandardCharsets.UTF_8));
                msg.addElement(f);
            } else if (type.equals("Custom")) {
                TIMCustomElem c = new TIMCustomElem();
                c.setData(o.get("data").getAsString().getBytes(StandardCharsets.UTF_8));
                if (o.has("desc")) c.setDesc(o.get("desc").getAsString());
                msg.addElement(c);
            } else if (type.equals("GroupSystem")) {
                msg.addElement(new TIMGroupSystemElem(o.get("groupId").getAsString(),
                        o.get("userData").getAsString().getBytes(StandardCharsets.UTF_8)));
            }
        }
        String sender = m.get("sender").getAsString();
        msg.received(m.get("id").getAsString(), sender, sender.equals(user), m.get("time").getAsLong(), conversation);
        return msg;
    }

    private static JsonObject request(String method, String groupId, String query, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConf.server + "im/groups/"
                + URLEncoder.encode(groupId, "UTF-8") + "/messages" + query).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        } finally {
            c.disconnect();
        }
        return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
