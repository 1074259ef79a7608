/*
 * Exercises course sign-up and payment from end to end. Each test logs in through AppStart, opens
 * a course detail through the app's id dispatcher, then clicks sign-up, pay or cancel and waits
 * for dialogs, toasts and visibility changes. Results are checked on screen and in the stub
 * server's JSON data, which two helpers scan for orders and credit entries. The tests treat course
 * 201 as free, 202 as paid in credits and 203 as paid with money. The app ignores a click that
 * comes too soon after the previous one, so setUp clears that state and the tests pause between
 * clicks.
 */
package com.dralatro.live.education.module.pay;

import static com.dralatro.live.education.AppStart.await;
import static com.dralatro.live.education.AppStart.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralatro.live.education.AppConf;
import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.IDManager;
import com.dralatro.live.education.R;
import com.dralatro.live.education.config.Personal;
import com.dralatro.live.education.activity.CourseDetailActivity;
import com.dralatro.live.education.module.pay.controller.OrderActivity;
import com.dralatro.live.education.module.pay.controller.OrdersActivity;
import com.dralatro.live.education.module.pay.widget.dialog.AdmissionNoticeDialog;
import com.dralatro.live.education.module.pay.widget.dialog.CreditExchangeDialog;
import com.dralatro.live.education.widget.PayDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import java.util.concurrent.TimeUnit;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpPayTest {

    /**
     * Stub server for the current test; its data() is read and edited by the helpers and tests.
     */
    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(java.net.URI.create(AppConf.server).getPort());
        Personal.INSTANCE.setUid("0");
        // the app drops a click within 500 ms of the last one; its last-click time outlives a test, the clock restarts
        java.lang.reflect.Field lastClick = Class.forName("com.dralatro.live.education.util.CommonUtilKt").getDeclaredField("mLastClickTime");
        // The field is private and static, hence setAccessible and the null receiver of setLong.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the app's start, the detail of a course (as a course link opens it). */
    private static CourseDetailActivity detail(String user, String password, String courseId) throws Exception {
        Activity main = AppStart.logIn(user, password);
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        // Dispatching "course" with a courseId is how a course link opens the detail. follow()
        // then picks up the started CourseDetailActivity.
        IDManager.INSTANCE.dispatch(main, "course", args);
        CourseDetailActivity detail = follow(CourseDetailActivity.class);
        // Either button showing means the enrollment state has loaded. Which one shows depends on
        // whether the user already signed up.
        await(() -> detail.findViewById(R.id.btn_sign_up).isShown() || detail.findViewById(R.id.btn_sign_up_cancel).isShown());
        return detail;
    }

    /** The user waits a second (the app drops a second click within a short time). */
    private static void pause() {
        // Moves the main looper's clock one second ahead, past the app's 500 ms click guard, and
        // runs the tasks due in that time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(View root, int id) {
        // The id must name a TextView under root. A missing view throws NullPointerException, and
        // another view type throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // The decor view is the root of the activity window, so any view of the screen can be
        // looked up from it.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static <T extends Dialog> T showing(Class<T> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so an older dialog under it yields null. A dismissed
        // dialog also yields null, which lets callers wait for it to close.
        return type.isInstance(d) && d.isShowing() ? type.cast(d) : null;
    }

    private JsonObject entry(String list, String key, String value) {
        // Returns the object held in the server's data, not a copy. anOrderSetPaid... edits it in
        // place to change the order's status. An entry without the key throws
        // NullPointerException.
        for (JsonElement e : server.data().getAsJsonArray(list)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        // null when no entry of the list matches the value.
        return null;
    }

    private int credit(String uid) {
        int sum = 0;
        for (JsonElement e : server.data().getAsJsonArray("credits")) {
            // The balance is the sum of every add_credit entry recorded for the uid.
            if (uid.equals(e.getAsJsonObject().get("uid").getAsString())) sum += e.getAsJsonObject().get("add_credit").getAsInt();
        }
        return sum;
    }

    @Test
    public void freeSignUpShowsTheNextLessonAndTheOutlineAsOrdered() throws Exception {
        CourseDetailActivity detail = detail("student2", "abc123", "201");
        RecyclerView outline = detail.findViewById(R.id.rcv_courses);
        detail.findViewById(R.id.btn_sign_up).performClick();

        await(() -> showing(AdmissionNoticeDialog.class) != null);
        // The free course needs no payment: the notice dialog names the course, and the button
        // turns to cancel.
        assertTrue(text(showing(AdmissionNoticeDialog.class).getWindow().getDecorView(), R.id.tv_content).contains("七年级数学同步课"));
        await(() -> detail.findViewById(R.id.btn_sign_up_cancel).isShown());
        await(() -> {
            // Only rows attached to the RecyclerView are checked. One shown function button is
            // enough to end the wait.
            for (int i = 0; i < outline.getChildCount(); i++) {
                View button = outline.getChildAt(i).findViewById(R.id.function_button);
                if (button != null && button.isShown()) return true;
            }
            return false;
        });
    }

    @Test
    public void creditSignUpTakesTheCredits() throws Exception {
        CourseDetailActivity detail = detail("student2", "abc123", "202");
        detail.findViewById(R.id.btn_sign_up).performClick();
        await(() -> showing(CreditExchangeDialog.class) != null);
        CreditExchangeDialog dialog = showing(CreditExchangeDialog.class);
        // The confirm dialog states the 50-credit cost before anything is taken.
        assertEquals("确定消耗 50 学分", text(dialog.getWindow().getDecorView(), R.id.tv_credit));

        dialog.findViewById(R.id.btn_know).performClick();
        await(() -> !dialog.isShowing() && detail.findViewById(R.id.btn_sign_up_cancel).isShown());
        // 10002 is student2's uid in the stub data. The balance of 50 is what remains after the
        // dialog confirms.
        assertEquals(50, credit("10002"));
    }

    @Test
    public void unenrolledThenTooFewCreditsToSignUpAgain() throws Exception {
        CourseDetailActivity detail = detail("student1", "123456", "202");
        detail.findViewById(R.id.btn_sign_up_cancel).performClick();
        // student1 starts enrolled in 202. The latest dialog is the cancel confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> detail.findViewById(R.id.btn_sign_up).isShown());

        int credit = credit("10001");
        // Precondition: the balance must be under the 50-credit price, or the refusal is never
        // reached.
        assertTrue(credit < 50);
        detail.findViewById(R.id.btn_sign_up).performClick();
        // The toast embeds the shortfall; for example, a balance of 30 gives 50 - 30 = 20.
        await(() -> ("学分不足，还差" + (50 - credit) + "学分").equals(ShadowToast.getTextOfLatestToast()));
        // The unchanged balance and the still-shown sign-up button show that a refused sign-up
        // takes nothing.
        assertEquals(credit, credit("10001"));
        assertTrue(detail.findViewById(R.id.btn_sign_up).isShown());
    }

    /** Sign-up for a money course: OrderActivity, method choice, then the payment code in the pay dialog. */
    private static OrderActivity pay(CourseDetailActivity detail) throws Exception {
        detail.findViewById(R.id.btn_sign_up).performClick();
        OrderActivity order = follow(OrderActivity.class);
        pause();
        // The pauses keep the click guard from dropping the method choice and the confirm click.
        order.findViewById(R.id.pay_wechat).performClick();
        pause();
        order.findViewById(R.id.confirm_pay).performClick();
        await(() -> showing(PayDialog.class) != null);
        return order;
    }

    @Test
    public void payingShowsTheCodeAndStaysUnpaid() throws Exception {
        pay(detail("student1", "123456", "203"));
        PayDialog pay = showing(PayDialog.class);
        assertEquals("微信扫码支付", text(pay.getWindow().getDecorView(), R.id.pay_method));
        // A non-null drawable means a payment code image was generated into the dialog.
        assertNotNull(((android.widget.ImageView) pay.findViewById(R.id.qr_code_result_iv)).getDrawable());

        pay.findViewById(R.id.confirm_pay).performClick();
        // Confirming asks the server for the order status. O20002 is still unpaid, so the card
        // shows the not-yet-paid text.
        await(() -> "尚未支付成功，请完成支付后再确认".equals(text(pay.findViewById(R.id.load_card), R.id.load)));
        // Status 1 is what the tests treat as unpaid, 2 as paid and -1 as cancelled.
        assertEquals(1, entry("orders", "id", "O20002").get("status").getAsInt());
    }

    @Test
    public void confirmingAgainKeepsTheNewAnswerShownForItsFullTime() throws Exception {
        pay(detail("student1", "123456", "203"));
        PayDialog pay = showing(PayDialog.class);
        View card = pay.findViewById(R.id.load_card);
        pay.findViewById(R.id.confirm_pay).performClick();
        await(() -> "尚未支付成功，请完成支付后再确认".equals(text(card, R.id.load)));
        // 1.5 s after the first answer, the second confirm arrives while the first answer is still
        // shown. The check one second later shows the first answer's hide timer does not cut the
        // second answer short.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        pay.findViewById(R.id.confirm_pay).performClick();
        await(() -> "尚未支付成功，请完成支付后再确认".equals(text(card, R.id.load)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(card.isShown());
    }

    @Test
    public void anOrderSetPaidIsShownPaidAndTheCourseOrdered() throws Exception {
        CourseDetailActivity detail = detail("student1", "123456", "203");
        OrderActivity order = pay(detail);
        PayDialog pay = showing(PayDialog.class);
        // The edit holds the data object's monitor, so it cannot interleave with other code that
        // locks the same object. Status 2 makes the next confirm see a paid order.
        synchronized (server.data()) {
            entry("orders", "id", "O20002").addProperty("status", 2);
        }
        pay.findViewById(R.id.confirm_pay).performClick();
        await(() -> "支付成功".equals(text(pay.findViewById(R.id.load_card), R.id.load)));
        assertTrue(order.isFinishing());
        // 102 is the result OrderActivity sets after a successful payment.
        assertEquals(102, shadowOf(order).getResultCode());

        // The result is handed to the detail screen by hand, with an intent naming OrderActivity
        // as the request, so its result handling runs as it would after the order closed.
        shadowOf(detail).receiveResult(new Intent(detail, OrderActivity.class), 102, shadowOf(order).getResultIntent());
        await(() -> showing(AdmissionNoticeDialog.class) != null && detail.findViewById(R.id.btn_sign_up_cancel).isShown());
    }

    @Test
    public void myOrdersCountDownTheTimeLeftAndCancel() throws Exception {
        Activity main = AppStart.logIn("student1", "123456");
        pause();
        main.findViewById(R.id.btn_menu).performClick();
        // The popup's content view is the menu's RecyclerView itself. The wait lets all four
        // entries bind before entry 1 (orders) is clicked.
        RecyclerView menu = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await(() -> menu.getChildCount() == 4);
        pause();
        menu.getChildAt(1).findViewById(R.id.btn).performClick();
        OrdersActivity orders = follow(OrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.view_recycler);
        await(() -> list.getChildCount() == 1);
        assertEquals("待付款", text(list.getChildAt(0), R.id.pay_status));

        pause();
        list.getChildAt(0).performClick();
        OrderActivity order = follow(OrderActivity.class);
        // The status begins with the remaining-time prefix. Two seconds of looper time later it
        // has changed, so the countdown runs on the main looper's clock.
        await(() -> text(order.findViewById(R.id.info_area), R.id.info_status).startsWith("剩余支付时间："));
        String left = text(order, R.id.info_status);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(left, text(order, R.id.info_status));

        pause();
        order.findViewById(R.id.cancel_pay).performClick();
        await(() -> "订单已失效".equals(text(order, R.id.text_status)));
        // The server marks the cancelled order -1.
        assertEquals(-1, entry("orders", "id", "O20002").get("status").getAsInt());
    }

    @Test
    public void cancelOnAnOrderOpenedByItsPayLinkFailsWithoutCrashing() throws Exception {
        AppStart.logIn("student1", "123456");
        // Built straight from a pay link for course 203, without going through an order in the
        // list.
        OrderActivity order = org.robolectric.Robolectric.buildActivity(OrderActivity.class, new Intent()
                .putExtra("url", "education://teacher-app.example/order/course/pay?course_id=203")).setup().get();
        await(() -> "待付款".equals(text(order, R.id.text_status)));
        pause();
        order.findViewById(R.id.cancel_pay).performClick();
        // Cancelling an order opened this way shows the failure toast, and the test passes as long
        // as nothing throws.
        await(() -> "订单取消失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
