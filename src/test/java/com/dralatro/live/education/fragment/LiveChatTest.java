/*
 * Tests the live lesson chat against the stub server. Teacher messages posted through the server's
 * relay appear in the chat list. Student text passes through the word filter and a sending-rate
 * limit. A ban locks the input and stops the text from being stored. The flower gift is logged.
 * Separate checks cover the input length limit, the emoticon page indicator and the gift message
 * adapter. enterChat joins lesson 421 through LiveRoomTest and waits for the connect message, and
 * tearDown leaves the room before stopping the server.
 */
package com.dralatro.live.education.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.R;
import com.dralatro.live.education.adapter.GiftMessageAdapter;
import com.dralatro.live.education.feature.MessageContent;
import com.dralatro.live.education.feature.MessageInfo;
import com.dralatro.live.education.util.WordFilter;
import com.dralatro.live.education.activity.LiveActivity;
import com.dralatro.live.education.activity.LiveRoomTest;
import com.dralatro.live.education.config.Personal;
import com.dralatro.live.education.im.IMConnectElem;
import com.dralatro.live.education.im.IMElem;
import com.dralatro.live.education.im.IMMessage;
import com.dralatro.live.education.im.IMTextElem;
import com.dralatro.live.education.widget.ViewPagerIndicator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(URI.create(AppConf.server).getPort());
        Personal.INSTANCE.setUid("0");
    }

    @After
    public void tearDown() {
        LiveRoomTest.leave();
        server.stop();
    }

    /** The teacher's side posts to the lesson's chat group through the server's relay. */
    static void post(String path, String json) throws Exception {
        // Posts the JSON to im/groups/live-421/ plus the path on the configured server, and fails
        // unless the reply is 200. The try-with-resources block closes the response.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(AppConf.server + "im/groups/live-421/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute()) {
            assertEquals(200, r.code());
        }
    }

    /** Like AppStart.await, and lets the main looper's clock run, for the chat's delayed steps. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times. Each round advances the main looper's clock by 100 ms, about 20
        // seconds of looper time in all, and sleeps 25 ms of real time so the server's replies can
        // arrive.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        // The latest toast goes into the failure message so a timeout shows what the app last
        // reported; with no toast, the message reads null.
        assertTrue("latest toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    /** The chat list's messages hold the text. */
    static boolean shows(View list, String text) {
        // Reads the adapter's message list instead of the views, so no layout is needed. It
        // matches text and connect elements by exact equality.
        for (IMMessage m : ((LiveChatFragment.Adapter) ((RecyclerView) list).getAdapter()).getMessageList()) {
            for (IMElem e : m.getElems()) {
                // && binds tighter than ||, so this is two separate type-and-text checks.
                if (e instanceof IMTextElem && ((IMTextElem) e).getText().equals(text)
                        || e instanceof IMConnectElem && ((IMConnectElem) e).getText().equals(text)) return true;
            }
        }
        return false;
    }

    static LiveActivity enterChat() throws Exception {
        LiveActivity live = LiveRoomTest.enter("421");
        await(() -> shows(live.findViewById(R.id.rcv_messages_list), live.getString(R.string.connect_chat_server_success)));
        return live;
    }

    /**
     * Returns the text of the first element of the last stored message from that uid, or null when
     * there is none or no im_messages key. Later messages overwrite earlier ones in the loop.
     */
    private String sentBy(String uid) {
        synchronized (server.data()) {
            String text = null;
            if (server.data().has("im_messages")) {
                for (JsonElement m : server.data().getAsJsonArray("im_messages")) {
                    JsonObject o = m.getAsJsonObject();
                    if (uid.equals(o.get("sender").getAsString())) text = o.getAsJsonArray("elems").get(0).getAsJsonObject().get("text").getAsString();
                }
            }
            return text;
        }
    }

    @Test
    public void showsTheRoomsMessagesAndSendsTheStudentsText() throws Exception {
        LiveActivity live = enterChat();
        // The sender is 301, and the custom element carries the teacher's display data as JSON
        // nested inside a string.
        post("messages", "{\"sender\":\"301\",\"elems\":[{\"type\":\"Text\",\"text\":\"同学们好，开始上课\"},"
                + "{\"type\":\"Custom\",\"data\":\"{\\\"name\\\":\\\"陈老师\\\",\\\"is_teacher\\\":1}\"}]}");
        await(() -> shows(live.findViewById(R.id.rcv_messages_list), "同学们好，开始上课"));

        // the banned-word list the room fetched masks the student's text
        await(() -> !WordFilter.INSTANCE.getRoot().getChildren().isEmpty());
        ((EditText) live.findViewById(R.id.et_chat_input)).setText("这题太难了，笨蛋才会做");
        live.findViewById(R.id.btn_send).performClick();
        // The server stores the masked text, so masking happens before the message leaves the app.
        await(() -> "这题太难了，**才会做".equals(sentBy("10003")));
        await(() -> shows(live.findViewById(R.id.rcv_messages_list), "这题太难了，**才会做"));

        ((EditText) live.findViewById(R.id.et_chat_input)).setText("再来一条");
        live.findViewById(R.id.btn_send).performClick();
        assertEquals("发送消息太快了，请休息一下再发送~", ShadowToast.getTextOfLatestToast());
        assertEquals("这题太难了，**才会做", sentBy("10003"));
    }

    @Test
    public void anInsertPastTheLimitIsRefusedAndTheTypedTextKept() throws Exception {
        LiveActivity live = enterChat();
        EditText input = live.findViewById(R.id.et_chat_input);
        input.setText("同学们好今天我们来学习有理数的加法");
        // Inserting at index 4 would take the text past the limit, so the whole insert is dropped
        // rather than cut short, and the typed text stays as it was.
        input.getText().insert(4, "，这是一段很长很长很长的插入文字");
        assertEquals("同学们好今天我们来学习有理数的加法", input.getText().toString());
    }

    @Test
    public void aBanLocksTheInputAndTheServerRefusesTheText() throws Exception {
        LiveActivity live = enterChat();
        // A system message of type 1 with a 60-second duration, addressed to student 10003.
        post("system", "{\"message_type\":1,\"content\":{\"duration\":60,\"desc1\":\"你已被老师禁言\"},"
                + "\"student_info\":{\"student_id\":\"10003\"}}");
        await(() -> live.findViewById(R.id.tv_silence).getVisibility() == View.VISIBLE);
        // While banned, the input container is INVISIBLE and the silence notice is shown.
        assertEquals(View.INVISIBLE, live.findViewById(R.id.civ_chat_input).getVisibility());

        ((EditText) live.findViewById(R.id.et_chat_input)).setText("老师好");
        live.findViewById(R.id.btn_send).performClick();
        // The send is refused with the ban toast, and no message from 10003 reaches the server.
        await(() -> "你已经被禁言或者被拉入黑名单".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, sentBy("10003"));
    }

    @Test
    public void theFlowerButtonGivesTheTeacherAFlower() throws Exception {
        LiveActivity live = enterChat();
        live.findViewById(R.id.chat_open_gift_btn).performClick();
        live.findViewById(R.id.chat_gift_give_btn).performClick();
        await(() -> {
            synchronized (server.data()) {
                // gift_logs does not exist until the first gift; only its first entry is checked.
                if (!server.data().has("gift_logs")) return false;
                JsonObject log = server.data().getAsJsonArray("gift_logs").get(0).getAsJsonObject();
                return "421".equals(log.get("lesson").getAsString()) && "10003".equals(log.get("uid").getAsString())
                        && "flower".equals(log.get("gift_type").getAsString()) && "default".equals(log.get("presenter").getAsString());
            }
        });
        await(() -> live.findViewById(R.id.give_score_success_view).isShown());
    }

    @Test
    public void theEmoticonPagesDotsMeasureNoWidthBeforeACountAndFollowTheLatestPageCount() {
        ViewPagerIndicator dots = new ViewPagerIndicator(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // measure(0, 0) passes UNSPECIFIED specs with size 0. Before any count is set, the
        // indicator measures zero width.
        dots.measure(0, 0);
        assertEquals(0, dots.getMeasuredWidth());
        // Setting 3 and then 2 must leave 2 dots, not 5 and not 3, so each call replaces the
        // earlier dots.
        dots.setIndicatorsCount(3);
        dots.setIndicatorsCount(2);
        assertEquals(2, dots.getChildCount());
    }

    @Test
    public void pushedGiftsReachTheGiftListAndWaitingOnesFollow() throws Exception {
        GiftMessageAdapter gifts = new GiftMessageAdapter(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous observer update the total, which is inserted rows
        // minus removed rows.
        int[] told = {0};
        gifts.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { told[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { told[0] -= count; }
        });
        Thread.sleep(400);
        // Four pushes leave 3 rows and 3 reported inserts, so the fourth gift is kept waiting.
        for (int i = 0; i < 4; i++) gifts.push(new MessageContent("送给老师一朵花"), new MessageInfo("小明", "", "301"));
        assertEquals(3, gifts.getItemCount());
        assertEquals(3, told[0]);
        // the gift left waiting takes the row the list drops
        gifts.remove();
        // remove drops one row (told goes down by 1) and the waiting gift is inserted (up by 1),
        // so both stay at 3.
        assertEquals(3, gifts.getItemCount());
        assertEquals(3, told[0]);
    }
}
