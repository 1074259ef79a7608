package com.dralatro.live.education.activity;

import static com.dralatro.live.education.AppStart.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Bundle;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.IDManager;
import com.dralatro.live.education.R;
import com.dralatro.live.education.mq.AMQPService;
import com.google.gson.JsonObject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import stubserver.ReplacementServer;

/**
 * A live lesson of this test's own (a copy of a seed lesson and its check-ins, with its own id, so its routing key is not another
 * worker's), the app's AMQP service bound the way the device runs it, student4 entering the room from the app's
 * start, and the teacher: his command goes through the server's teacher endpoint and is published to the broker.
 */
final class LiveRoom {
    static final String UID = "10004";

    final ReplacementServer.Handle server;
    final String lesson;
    private final ServiceController<AMQPService> service;
    final Connection broker;
    final Channel channel;
    LiveActivity activity;
    private org.robolectric.android.controller.ActivityController<LiveActivity> controller;

    LiveRoom(String lesson, String from) throws Exception {
        this.lesson = lesson;
        server = ReplacementServer.start(java.net.URI.create(AppConf.server).getPort());
        copyLesson(lesson, from);
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(AppConf.rabbitMQDomain);
        factory.setPort(AppConf.rabbitMQPort);
        broker = factory.newConnection();
        channel = broker.createChannel();
        channel.queueDeclare("live_student_" + UID, true, false, false, null);
        // an earlier test's room may still be closing its connection: its consumer would take this one's messages
        for (int i = 0; i < 100 && channel.consumerCount("live_student_" + UID) > 0; i++) Thread.sleep(100);
        channel.queuePurge("live_student_" + UID);
        service = Robolectric.buildService(AMQPService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AMQPService.class), service.get().onBind(null));
    }

    private void copyLesson(String lesson, String from) {
        synchronized (server.data()) {
            for (com.google.gson.JsonElement e : server.data().getAsJsonArray("lessons")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(from)) {
                    JsonObject copy = e.getAsJsonObject().deepCopy();
                    copy.addProperty("id", lesson);
                    server.data().getAsJsonArray("lessons").add(copy);
                    break;
                }
            }
            com.google.gson.JsonArray joins = server.data().getAsJsonArray("punch_joins");
            for (int i = joins.size() - 1; i >= 0; i--) {
                if (joins.get(i).getAsJsonObject().get("lesson").getAsString().equals(from)) {
                    JsonObject copy = joins.get(i).getAsJsonObject().deepCopy();
                    copy.addProperty("lesson", lesson);
                    joins.add(copy);
                }
            }
        }
    }

    /** Like AppStart.await, but the main looper's clock moves on (100 ms a step), so delayed work runs. */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 300 && !met; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            met = condition.getAsBoolean();
        }
        org.junit.Assert.assertTrue("latest toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), met);
    }

    /** The showing dialog that has the view, once there is one. */
    static Dialog dialog(int withView) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        until(() -> (found[0] = showing(withView)) != null);
        return found[0];
    }

    static Dialog showing(int withView) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(withView) != null) return d;
        return null;
    }

    /** The device is on a connected Wi-Fi network, so the room plays its stream without asking. */
    static void onWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** On Wi-Fi, logs student4 in from the app's start and enters the lesson's room (IDManager "live"). */
    LiveActivity enter() throws Exception {
        onWifi();
        Activity main = AppStart.logIn("student4", "111111");
        Bundle args = new Bundle();
        args.putString(IDManager.ARG_LESSON_ID, lesson);
        IDManager.INSTANCE.dispatch(main, IDManager.ACTION_LIVE, args);
        Dialog mobileData = ShadowDialog.getLatestDialog();
        if (mobileData != null && mobileData.isShowing() && mobileData.findViewById(R.id.tv_message) != null
                && main.getString(R.string.connectivity_mobile_live).contentEquals(((android.widget.TextView) mobileData.findViewById(R.id.tv_message)).getText())) {
            mobileData.findViewById(R.id.btn_positive).performClick();
        }
        android.content.Intent[] next = new android.content.Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(LiveActivity.class, next[0]).setup();
        activity = controller.get();
        await(() -> {
            try {
                return channel.consumerCount("live_student_" + UID) > 0;
            } catch (Exception e) {
                return false;
            }
        });
        awaitFirstPoll();
        return activity;
    }

    /** The room's first poll of the lesson's state has landed: answered after a teacher's command, it would undo it. */
    static void awaitFirstPoll() throws InterruptedException {
        await(() -> !com.dralatro.live.education.presenter.LivePresenter.Companion.getLiveRoomId().isEmpty());
        com.dralatro.live.education.Pages.settle();
    }

    /** The teacher's command: the server changes the lesson's state and answers the LiveCmd, published here. */
    void teacher(String cmd, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "cmd";
        all[1] = cmd;
        System.arraycopy(params, 0, all, 2, params.length);
        String[] routingKey = new String[1];
        String body = request("POST", "teacher/live/" + lesson + "/cmd", routingKey, all);
        channel.basicPublish(AppConf.rabbitMQExchange, routingKey[0], null, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The teacher's command reaching the server only (its message not yet delivered). */
    void teacherOnServer(String cmd) throws Exception {
        request("POST", "teacher/live/" + lesson + "/cmd", new String[1], "cmd", cmd);
    }

    /** Another client's request to the server. */
    String call(String method, String path, String... params) throws Exception {
        return request(method, path, new String[1], params);
    }

    /** A request of another client: form fields in the query. */
    static String request(String method, String path, String[] routingKey, String... params) throws Exception {
        okhttp3.HttpUrl.Builder url = okhttp3.HttpUrl.parse(AppConf.server + path).newBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) url.addQueryParameter(params[i], params[i + 1]);
        okhttp3.RequestBody none = method.equals("GET") ? null : okhttp3.RequestBody.create(null, new byte[0]);
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url.build())
                .method(method, none).build()).execute()) {
            routingKey[0] = r.header("X-Routing-Key");
            return r.body().string();
        }
    }

    /** The student leaves: the room closes (its player stops), then the service. */
    void close() throws Exception {
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        service.destroy();
        Thread.sleep(200);
        broker.close();
        server.stop();
    }
}
