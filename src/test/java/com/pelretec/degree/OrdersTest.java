/*
 * Runs the order flows end to end against the stub backend: the orders tab with login, paging,
 * retry and refresh, the rows and their actions, the order form with its pickers and stock check,
 * the pay screen, the detail screen and rating. Orders are placed directly through the app's own
 * request classes (placeOrder), and server state is changed or read through backend methods such
 * as markPaid, markFinished and orderState. Because answers arrive asynchronously, most steps end
 * in waitFor polls, and deadNetwork sends the HTTP stack to a closed port to make requests fail.
 * Each test logs in with a new phone, so its order list starts empty.
 */
package com.pelretec.degree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelretec.degree.activity.index.IndexActivity;
import com.pelretec.degree.activity.order.CommentActivity;
import com.pelretec.degree.activity.order.EditOrderActivity;
import com.pelretec.degree.activity.order.MyOrderApdater;
import com.pelretec.degree.activity.order.OrderDetailActivity;
import com.pelretec.degree.activity.order.PayConfirmActivity;
import com.pelretec.degree.activity.order.PaySuccessActivity;
import com.pelretec.degree.common.login.core.LoginActivity;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.core.http.HttpUtils;
import com.pelretec.degree.common.net.model.CreateUserOrder;
import com.pelretec.degree.common.net.model.Orderlist;
import com.pelretec.degree.common.net.model.PreCreateOrder;
import com.pelretec.degree.common.ui.list.ListPullView;
import com.pelretec.degree.common.utils.NetUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelretec.degree.TestSupport.freshLoginUtils;
import static com.pelretec.degree.TestSupport.launch;
import static com.pelretec.degree.TestSupport.login;
import static com.pelretec.degree.TestSupport.nextStarted;
import static com.pelretec.degree.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders jobs through the app against the stub backend: the orders tab, the order form, the
 * pay and pay-success screens, the order detail and the rating screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrdersTest {

    /**
     * Text colour the rows and the detail screen use for open states: to pay, paid and to rate.
     */
    private static final int RED = 0xffe8453c;
    /**
     * Text colour for ended states: cancelled and refunding.
     */
    private static final int GREY = 0xff999999;
    /**
     * The messages confirmDialog checks before confirming: the cancel prompt here, the refund
     * prompt below.
     */
    private static final String CANCEL = "是否确认取消订单？";
    private static final String REFUND = "确认取消后，客服将会在24小时之内与您联系。我们会按照规则退款给您，申请发起后不可取消，是否确认？";
    /**
     * Counter behind newPhone. It is static, so it keeps counting across the tests of this class
     * and every test gets a different user.
     */
    private static int phones = 0;

    private BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        // Before the first test's app starts, so its network stack is pointed at this backend.
        TestSupport.backend();
    }

    @Before
    public void setUp() {
        // The same shared instance the class setup started.
        backend = TestSupport.backend();
        freshLoginUtils();
        // The started-activity queue is shared, so starts left by an earlier test would confuse
        // nextStarted.
        drainStarted();
        // Each test is a fresh app process: no first page kept from another test's user.
        API.clearFirstPageCache();
    }

    @Test
    @SuppressWarnings("deprecation") // callOnActivityResult: the result by request code
    public void ordersTabAsksForLoginAndGoesHomeWithoutIt() {
        ActivityController<IndexActivity> tabs = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity index = tabs.get();
        // Tab 1 is the orders tab. With nobody logged in it asks for login through a start for
        // result.
        index.setCurrentTab(1);
        idle();
        final ListPullView list = (ListPullView) index.findViewById(R.id.order_lv_list);
        // The tab's own first load, sent without a session, has ended.
        waitShown(list, R.id.foot_info_list_view_error_id, null);
        // The login prompt shows over the failed list.
        assertTrue(index.findViewById(R.id.order_ll_login).isShown());
        // askedForResult skips plain starts, which carry negative request codes, to reach the
        // tab's own login request.
        ShadowActivity.IntentForResult asked = askedForResult(index);
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        tabs.pause();
        freshLoginUtils(); // a login the tab might ask for again is not swallowed by the 1 s guard
        // By its request code: a second, plain login may have been opened by the answer to the
        // tab's first load, sent without a session (GsonRequest on the expired-session code).
        shadowOf(index).callOnActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        // The cancelled result sends the user back to tab 0, and no login is asked for again.
        tabs.resume();
        idle();
        assertEquals(0, index.getCurrentTab());
        assertNull(shadowOf(index).getNextStartedActivityForResult());

        freshLoginUtils();
        // Second round: the tab asks again, the login happens while paused, and an OK result keeps
        // the tab.
        index.setCurrentTab(1);
        idle();
        asked = shadowOf(index).getNextStartedActivityForResult();
        tabs.pause();
        login(newPhone());
        shadowOf(index).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, null);
        tabs.resume();
        // A new phone has no orders, so the empty footer shows and the login prompt hides.
        waitShown(list, R.id.foot_info_list_view_empty_id, null);
        assertFalse(index.findViewById(R.id.order_ll_login).isShown());
    }

    @Test
    public void ordersTabPagesRefreshesAndRetries() throws Exception {
        login(newPhone());
        // The first load fails on the dead network and shows the error footer. Clicking the footer
        // retries once the network is back.
        deadNetwork(true);
        ActivityController<IndexActivity> tabs = Robolectric.buildActivity(IndexActivity.class).setup();
        tabs.get().setCurrentTab(1);
        idle();
        final ListPullView pull = (ListPullView) tabs.get().findViewById(R.id.order_lv_list);
        final ListView list = pull.getListView();
        waitShown(pull, R.id.foot_info_list_view_error_id, null);
        deadNetwork(false);
        pull.findViewById(R.id.foot_info_list_view_error_id).performClick();
        waitShown(pull, R.id.foot_info_list_view_empty_id, null);

        String first = null;
        for (int i = 0; i < 22; i++) {
            // 22 orders of product 3. i / 11 puts the first 11 on day 0 and the next 11 on day 1.
            // first keeps the last one placed, which the list shows on top.
            first = placeOrder("3", i / 11, 0, 1);
        }
        // Clicking the empty footer reloads. The first page holds 10 of the 22 orders, and the
        // more footer is visible.
        pull.findViewById(R.id.foot_info_list_view_empty_id).performClick();
        waitRows(list, 10, first);
        assertTrue(pull.findViewById(R.id.common_listview_ll_more).getVisibility() == View.VISIBLE);

        // Reaching row 9, the last row of the page, triggers loading the next page.
        list.setSelection(9);
        waitRows(list, 20, null);
        // The third page fails; the next load-more asks for it again, not for the second.
        deadNetwork(true);
        // Reaching row 19 asks for the third page, which fails on the dead network; idleFor lets
        // the failure land.
        list.setSelection(19);
        idleFor(500);
        deadNetwork(false);
        list.setSelection(0);
        frame();
        // Scrolling away and back to the end triggers load-more again. 22 rows with 22 distinct
        // ids show that page 3 was asked for, and page 2 was not repeated.
        list.setSelection(19);
        waitRows(list, 22, null);
        assertEquals(22, distinctIds(list));
        // After the last 2 orders nothing is left, so the no-more footer shows.
        assertTrue(pull.findViewById(R.id.common_listview_ll_empty).getVisibility() == View.VISIBLE);

        // Coming back to the tab reloads without repeating rows.
        tabs.pause().resume();
        idleFor(500);
        // getCount() - 1 leaves out the footer; every remaining row must have its own id.
        assertEquals(list.getAdapter().getCount() - 1, distinctIds(list));

        // Placed after the list was loaded, so it appears only after a refresh.
        String newest = placeOrder("3", 0, 0, 1);
        list.setSelection(0);
        frame();
        pullDown(list);
        // The pull-down refresh replaces the list with a fresh first page of 10, headed by the new
        // order.
        waitRows(list, 10, newest);
    }

    @Test
    public void orderRowsShowTheirStateAndItsActions() {
        login(newPhone());
        // Three orders in three states: finished (to rate), paid (refund possible), and unpaid for
        // 2 people (cancel possible).
        String rate = placeOrder("1", 0, 0, 1);
        backend.markPaid(rate);
        backend.markFinished(rate);
        String refund = placeOrder("1", 0, 0, 1);
        backend.markPaid(refund);
        String cancel = placeOrder("1", 0, 0, 2);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.setCurrentTab(1);
        idle();
        ListView list = ((ListPullView) index.findViewById(R.id.order_lv_list)).getListView();
        waitRows(list, 3, null);
        idleFor(300); // the tab's second load (from onResume) has landed too
        // Rows come newest first, so the unpaid order placed last is row 0 and the finished one is
        // row 2. Only the unpaid row shows cancel.
        assertRow(list.getChildAt(0), "待支付", RED, "继续支付", true);
        assertRow(list.getChildAt(1), "已支付", RED, "申请退款", false);
        assertRow(list.getChildAt(2), "待评价", RED, "去评价", false);
        // Product 1 costs 120 a person, so 2 people give 240.
        assertEquals("￥240", text(list.getChildAt(0), R.id.order_tv_price));
        assertTrue(text(list.getChildAt(0), R.id.order_tv_info).contains("共2人"));

        // The action button opens the pay screen on an unpaid row and the rating screen on a
        // finished one.
        list.getChildAt(0).findViewById(R.id.order_b_apply).performClick();
        nextStarted(index, PayConfirmActivity.class);
        list.getChildAt(2).findViewById(R.id.order_b_apply).performClick();
        nextStarted(index, CommentActivity.class);
        // Tapping the paid row opens its detail with its order id under INPUT_ORDER_ID.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(refund, nextStarted(index, OrderDetailActivity.class).getStringExtra("INPUT_ORDER_ID"));

        // Cancel is confirmed in a dialog. The row then turns grey with no action, and the backend
        // holds state 3.
        list.getChildAt(0).findViewById(R.id.order_b_cancle).performClick();
        confirmDialog(CANCEL);
        waitToast("取消订单成功");
        // Lets the list lay out the changed row before it is read.
        frame();
        assertRow(list.getChildAt(0), "已取消", GREY, null, false);
        assertEquals(3, backend.orderState(cancel));

        // On a paid row the action asks for a refund. After confirming, the row turns grey and the
        // backend holds state 5.
        list.getChildAt(1).findViewById(R.id.order_b_apply).performClick();
        confirmDialog(REFUND);
        waitToast("申请退款已发送");
        frame();
        assertRow(list.getChildAt(1), "退款中", GREY, null, false);
        assertEquals(5, backend.orderState(refund));

        // The plain view of a null entry, handed back for an order, is not taken for its row.
        MyOrderApdater rows = (MyOrderApdater) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A null entry first, then a real order. The view made for the null entry is passed back
        // as convertView for the order, and it must still be bound in full.
        rows.update(Arrays.asList(null, item(list, 2)));
        View row = rows.getView(1, rows.getView(0, null, list), list);
        assertRow(row, "待评价", RED, "去评价", false);
    }

    @Test
    public void orderFormLogsInPicksDateTimePeopleAndOpensPay() {
        EditOrderActivity form = Robolectric.buildActivity(EditOrderActivity.class,
                EditOrderActivity.createIntent(app(), "1")).setup().get();
        // Without a login the form asks for one by start for result, and a cancelled result closes
        // the form.
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(form).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(form.isFinishing());

        freshLoginUtils();
        // A second form: logging in and answering OK lets it load product 1's offer.
        EditOrderActivity second = Robolectric.buildActivity(EditOrderActivity.class,
                EditOrderActivity.createIntent(app(), "1")).setup().get();
        asked = shadowOf(second).getNextStartedActivityForResult().intent;
        String phone = newPhone();
        login(phone);
        shadowOf(second).receiveResult(asked, Activity.RESULT_OK, null);
        waitShown(second, R.id.edit_tv_title);
        // The same offer the form loaded, fetched again so its dates can be compared.
        PreCreateOrder offer = preCreate("1");
        assertEquals("西湖骑行半日游", text(second, R.id.edit_tv_title));
        assertEquals("￥120元", text(second, R.id.edit_tv_price));
        assertEquals(offer.listInventoryResp.get(0).inventoryDate, text(second, R.id.edit_tv_detail));
        assertEquals("08:30-11:30", text(second, R.id.edit_tv_time));
        // The phone field's hint is the logged-in user's phone.
        assertEquals(phone, ((EditText) second.findViewById(R.id.edit_et_phone)).getHint().toString());

        click(second, R.id.edit_rl_time);
        // pickInDialog taps a row in the list dialog and checks that the dialog closed.
        pickInDialog(1);
        assertEquals("14:00-17:00", text(second, R.id.edit_tv_time));
        click(second, R.id.edit_rl_detail);
        // Picking another date resets the slot to its first one, so the afternoon slot is picked
        // again below.
        pickInDialog(2);
        String date = offer.listInventoryResp.get(2).inventoryDate;
        assertEquals(date, text(second, R.id.edit_tv_detail));
        assertEquals("08:30-11:30", text(second, R.id.edit_tv_time));
        click(second, R.id.edit_rl_time);
        pickInDialog(1);
        click(second, R.id.edit_rl_people);
        // Row 2 of the people list is 3 people, so the sum is 3 × 120 = 360.
        pickInDialog(2);
        assertEquals("3", text(second, R.id.edit_tv_people));
        assertEquals("合计：360", text(second, R.id.edit_tv_sum_price));
        click(second, R.id.edit_tv_sum_detail);
        // The sum detail unfolds into people, fee and refund lines, with nothing taken off yet.
        assertTrue(second.findViewById(R.id.edit_ll_detail).isShown());
        assertEquals("3人", text(second, R.id.edit_tv_num));
        assertEquals("+￥360", text(second, R.id.edit_tv_fee));
        assertEquals("-￥0", text(second, R.id.edit_tv_refund));

        ((EditText) second.findViewById(R.id.edit_et_discount)).setText("XIHU20");
        ((EditText) second.findViewById(R.id.edit_et_note)).setText("带一个孩子");
        // Emptied so waitStarted sees only the pay screen's start.
        drainStarted();
        click(second, R.id.edit_tv_sum_pay);
        // The pay tap creates the order and starts the pay screen; launch builds that screen from
        // the intent.
        PayConfirmActivity pay = launch(waitStarted(second, PayConfirmActivity.class));
        waitShown(pay, R.id.confirm_tv_name);
        assertEquals(date + "，14:00-17:00，共3人", text(pay, R.id.confirm_tv_time));
        assertEquals("备注：带一个孩子", text(pay, R.id.confirm_tv_note));
        // The code XIHU20 takes 20 off: 360 − 20 = 340.
        assertEquals("￥340", text(pay, R.id.confirm_tv_price));
        assertEquals("（已优惠20元）", text(pay, R.id.confirm_tv_discount));
    }

    @Test
    public void formRefusesMoreThanTheStockAndCancellingGivesPlacesBack() {
        login(newPhone());
        // The last date's second slot of product 3; other orders may have taken places already.
        int left = (int) preCreate("3").listInventoryResp.get(6).planList.get(1).inventory;
        // Books all but 2 places, so the form's request for 3 is refused with a toast naming 2
        // left, and nothing starts.
        String taken = placeOrder("3", 6, 1, left - 2);
        EditOrderActivity form = Robolectric.buildActivity(EditOrderActivity.class,
                EditOrderActivity.createIntent(app(), "3")).setup().get();
        waitShown(form, R.id.edit_tv_title);
        click(form, R.id.edit_rl_detail);
        pickInDialog(6);
        click(form, R.id.edit_rl_time);
        pickInDialog(1);
        click(form, R.id.edit_rl_people);
        pickInDialog(2);
        click(form, R.id.edit_tv_sum_pay);
        waitToast("名额不足，仅剩2人");
        assertNull(shadowOf(form).getNextStartedActivity());

        // Cancelling the taken order gives its places back, so the same form now opens the pay
        // screen.
        OrderDetailActivity detail = launch(OrderDetailActivity.createIntent(app(), taken));
        waitShown(detail, R.id.detail_b_cancle);
        click(detail, R.id.detail_b_cancle);
        confirmDialog(CANCEL);
        waitToast("取消订单成功");
        click(form, R.id.edit_tv_sum_pay);
        waitStarted(form, PayConfirmActivity.class);
    }

    @Test
    public void payScreenStaysUnpaidThroughTheStandInsAndOpensSuccessWhenPaid() {
        login(newPhone());
        String orderId = placeOrder("2", 0, 0, 2);
        PayConfirmActivity pay = launch(PayConfirmActivity.createIntent(app(), orderId));
        waitShown(pay, R.id.confirm_tv_name);
        // Product 2 for 2 people: 760.
        assertEquals("￥760", text(pay, R.id.confirm_tv_price));
        // The zfb option starts selected, its background being select_h.
        assertEquals(R.drawable.select_h, drawableId(pay, R.id.confirm_iv_zfb));
        // With no pay result set yet, confirming leaves the order unpaid and starts no screen.
        click(pay, R.id.confirm_btn_confirm);
        idleFor(500);
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Choosing wx swaps the selected backgrounds. Without the WeChat app, confirm toasts and
        // does not leave its dialog showing.
        click(pay, R.id.confirm_rl_wx);
        assertEquals(R.drawable.select_n, drawableId(pay, R.id.confirm_iv_zfb));
        assertEquals(R.drawable.select_h, drawableId(pay, R.id.confirm_iv_wx));
        click(pay, R.id.confirm_btn_confirm);
        waitToast(app().getString(R.string.common_weixin_not_installed));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(pay).getNextStartedActivity());

        click(pay, R.id.confirm_rl_zfb);
        PayTask.setNextResultForTest("9000");
        backend.markPaid(orderId);
        // With the next pay result set to 9000 and the order already paid on the server, confirm
        // opens the success screen.
        click(pay, R.id.confirm_btn_confirm);
        PaySuccessActivity success = launch(waitStarted(pay, PaySuccessActivity.class));
        waitShown(success, R.id.success_tv_name);
        assertEquals("黄山日出摄影团", text(success, R.id.success_tv_name));
        // The date part changes from run to run, so only the end of the line is checked.
        assertTrue(text(success, R.id.success_tv_detail).endsWith(",04:30-08:00,共2人"));
        assertEquals("￥760", text(success, R.id.success_tv_price));
        click(success, R.id.success_tv_show);
        // The success screen's link opens the detail, which shows the paid state.
        OrderDetailActivity detail = launch(nextStarted(success, OrderDetailActivity.class));
        waitShown(detail, R.id.detail_tv_title);
        assertEquals("已支付", text(detail, R.id.detail_tv_state));

        // A paid order cannot be paid again: the pay screen shows its error page.
        PayConfirmActivity again = launch(PayConfirmActivity.createIntent(app(), orderId));
        // The server refuses a second payment, and the screen's content stays hidden.
        waitToast("订单已支付，无需支付");
        assertFalse(again.findViewById(R.id.confirm_tv_name).isShown());

        // WeChat on the first screen, now that the order is paid: the server refuses, and the
        // waiting dialog goes away.
        click(pay, R.id.confirm_rl_wx);
        click(pay, R.id.confirm_btn_confirm);
        // The waiting dialog the confirm opened; it must close after the server refuses.
        final Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !waiting.isShowing();
            }
        });
    }

    @Test
    public void detailShowsTheStateAndCancelsRefundsOrRatesOnlyFromIt() throws Exception {
        login(newPhone());
        String orderId = placeOrder("1", 0, 0, 2);
        // The detail's first load fails: the big text shows the failure, and a click on its parent
        // retries.
        deadNetwork(true);
        ActivityController<OrderDetailActivity> screen = Robolectric.buildActivity(OrderDetailActivity.class,
                OrderDetailActivity.createIntent(app(), orderId)).setup();
        OrderDetailActivity detail = screen.get();
        waitShown(detail, R.id.common_tv_listview_big_text);
        assertEquals("加载失败", text(detail, R.id.common_tv_listview_big_text));
        deadNetwork(false);
        ((View) detail.findViewById(R.id.common_tv_listview_big_text).getParent()).performClick();
        waitShown(detail, R.id.detail_tv_title);
        assertEquals("待支付", text(detail, R.id.detail_tv_state));
        // An unpaid order: red state text, 240 for 2 people, and a main button that continues to
        // payment.
        assertEquals(RED, ((TextView) detail.findViewById(R.id.detail_tv_state)).getCurrentTextColor());
        assertEquals("240元", text(detail, R.id.detail_tv_price));
        assertEquals("继续支付", text(detail, R.id.detail_b_refund));
        click(detail, R.id.detail_b_refund);
        nextStarted(detail, PayConfirmActivity.class);

        // Paid meanwhile: the screen still offers cancel, and the server refuses it.
        backend.markPaid(orderId);
        click(detail, R.id.detail_b_cancle);
        confirmDialog(CANCEL);
        waitToast("订单已支付，不能取消");
        // The backend state stays at 1 after the refusal.
        assertEquals(1, backend.orderState(orderId));

        // Resume reloads the detail: the main button now offers a refund, and cancel is hidden.
        screen.pause().resume();
        waitShown(detail.getWindow().getDecorView(), R.id.detail_b_refund, "申请退款");
        assertFalse(detail.findViewById(R.id.detail_b_cancle).isShown());
        click(detail, R.id.detail_b_refund);
        confirmDialog(REFUND);
        waitToast("申请退款已发送");
        assertEquals("退款中", text(detail, R.id.detail_tv_state));
        assertEquals(GREY, ((TextView) detail.findViewById(R.id.detail_tv_state)).getCurrentTextColor());
        assertFalse(detail.findViewById(R.id.detail_rl_footer).isShown());
        // After the refund request the state is grey, the footer hides and the backend holds 5.
        assertEquals(5, backend.orderState(orderId));

        String done = placeOrder("1", 0, 0, 1);
        backend.markPaid(done);
        backend.markFinished(done);
        OrderDetailActivity rate = launch(OrderDetailActivity.createIntent(app(), done));
        waitShown(rate.getWindow().getDecorView(), R.id.detail_b_refund, "去评价");
        click(rate, R.id.detail_b_refund);
        // A finished order's detail offers rating, which opens CommentActivity with the id under
        // INPUT_ORDERID.
        assertEquals(done, nextStarted(rate, CommentActivity.class).getStringExtra("INPUT_ORDERID"));
    }

    @Test
    public void ratingTakesStarsAndTextOnlyForAnOrderToRate() {
        login(newPhone());
        String orderId = placeOrder("1", 0, 0, 1);
        backend.markPaid(orderId);
        // Rating an order that is paid but not finished is refused by the server.
        CommentActivity early = launch(CommentActivity.createIntent(app(), orderId));
        ((EditText) early.findViewById(R.id.comment_et_content)).setText("还没去呢");
        click(early, R.id.title_fl_right_view);
        waitToast("订单已支付，不能评价");

        backend.markFinished(orderId);
        CommentActivity comment = launch(CommentActivity.createIntent(app(), orderId));
        // Tapping star 2 lights stars 1 and 2 and greys stars 3 to 5.
        click(comment, R.id.comment_iv_2);
        int[] stars = {R.id.comment_iv_1, R.id.comment_iv_2, R.id.comment_iv_3, R.id.comment_iv_4, R.id.comment_iv_5};
        for (int i = 0; i < 5; i++) {
            ImageView star = (ImageView) comment.findViewById(stars[i]);
            assertEquals(i < 2 ? R.drawable.comment_star : R.drawable.comment_star_gray,
                    shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        Dialog before = ShadowDialog.getLatestDialog();
        click(comment, R.id.title_fl_right_view);
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        // Empty content is refused before any request: the toast is set at once and no new dialog
        // opens.
        assertTrue(before == ShadowDialog.getLatestDialog());

        ((EditText) comment.findViewById(R.id.comment_et_content)).setText("日出很美");
        click(comment, R.id.title_fl_right_view);
        waitToast("提交成功");
        // The backend keeps score 2 and the text, and the order state becomes 2.
        assertEquals(2, backend.comment(orderId).score);
        assertEquals("日出很美", backend.comment(orderId).content);
        assertEquals(2, backend.orderState(orderId));
    }

    // ---- steps ----

    private static String newPhone() {
        // The counter padded to four digits after a fixed prefix: the first call ends in 0001, the
        // next in 0002.
        return String.format("1355501%04d", ++phones);
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while of real time. */
    private static void idleFor(long millis) {
        // Wall-clock end time: idleFor(500) returns at the first poll after 500 ms.
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Lets a layout pass run (it waits for the next frame). */
    private static void frame() {
        // 50 ms of looper time is enough for a frame to pass.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /**
     * The last start for a result, passing over plain starts after it: the expired-session answer
     * opens a plain login when it comes more than 1 s after the screen's own.
     */
    private static ShadowActivity.IntentForResult askedForResult(Activity activity) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // A null ends the loop too, so null comes back when no start for a result is queued.
        while (asked != null && asked.requestCode < 0) {
            asked = shadowOf(activity).getNextStartedActivityForResult();
        }
        return asked;
    }

    private static void drainStarted() {
        // The empty body is intended: each call removes one queued intent until none is left.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the started-activity queue is shared; start each test with it empty
        }
    }

    /** What the app's own requests answer, waited for on the main looper. */
    private static <T> T request(String url, Class<T> type) {
        return TestSupport.call(app(), url, type);
    }

    private static PreCreateOrder preCreate(String pid) {
        return request(PreCreateOrder.Input.getUrlWithParam(pid), PreCreateOrder.class);
    }

    /** Books through the requests the order form sends; returns the order id. */
    private static String placeOrder(String pid, int day, int plan, int people) {
        // day picks the date and plan the slot on that date; the order is created for people on
        // that slot.
        PreCreateOrder.ListInventoryRespItem date = preCreate(pid).listInventoryResp.get(day);
        return request(CreateUserOrder.Input.getUrlWithParam(date.inventoryDate, Long.parseLong(pid),
                date.planList.get(plan).planId, people, "", "", ""), CreateUserOrder.class).orderId;
    }

    /** Points the app's HTTP stack at a closed port, or back at the backend. */
    private static void deadNetwork(boolean dead) throws Exception {
        // A port taken from a socket opened and then closed has no listener, so requests through
        // this proxy fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // NetUtils.getProxy() gives back the app's normal route to the backend.
        HttpUtils.setProxy(dead ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1",
                closed.getLocalPort())) : NetUtils.getProxy());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int drawableId(Activity activity, int id) {
        // Compares backgrounds by the resource id they were created from, as the pay options show
        // selection through their background.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Waits until the view is on screen (and, unless null, shows the text). */
    private static void waitShown(final View parent, final int id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return parent.findViewById(id).isShown() && (text == null || text.equals(text(parent, id)));
            }
        });
    }

    private static void waitShown(Activity activity, int id) {
        waitShown(activity.getWindow().getDecorView(), id, null);
    }

    private static void waitToast(final String expected) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static Intent waitStarted(final Activity from, Class<? extends Activity> expected) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any start at all; nextStarted then checks its class.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return nextStarted(from, expected);
    }

    /** The list dialog's row at the position, tapped. */
    private static void pickInDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = (ListView) dialog.findViewById(R.id.iknow_select_dialog_listview);
        // getView builds a row to pass as the clicked view, and the position serves as both
        // position and id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        assertFalse(dialog.isShowing());
    }

    private static void confirmDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.iknow_alert_dialog_content_message)).getText());
        // button2 is the confirming button in these dialogs.
        dialog.findViewById(R.id.iknow_alert_dialog_button2).performClick();
    }

    private static Orderlist.UserOrderListResponseItem item(ListView list, int position) {
        return (Orderlist.UserOrderListResponseItem) list.getAdapter().getItem(position);
    }

    /** Waits for the rows (the footer not counted; the first one's order unless null), laid out. */
    private static void waitRows(final ListView list, final int rows, final String first) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Runs a layout pass on each poll, so isLayoutRequested can clear.
                frame();
                // getCount() - 1 leaves out the footer view.
                return list.isShown() && list.getAdapter().getCount() - 1 == rows && !list.isLayoutRequested()
                        && (first == null || first.equals(item(list, 0).orderId));
            }
        });
    }

    private static int distinctIds(ListView list) {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            ids.add(item(list, i).orderId);
        }
        return ids.size();
    }

    /** A finger drags the list down from its top by twice the update bar's height and lets go. */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        float y = 100;
        // Far enough to trigger the refresh: 100 plus twice the bar height plus 60. For a 50 px
        // bar that is 260.
        float far = y + 2 * list.getResources().getDimensionPixelSize(R.dimen.common_listview_updatebar_height) + 60;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // A small move first, then the long one, then the finger lifts at the same point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, far, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, far, 0));
    }

    private static void assertRow(View row, String state, int colour, String action, boolean cancel) {
        assertEquals(state, text(row, R.id.order_tv_status));
        assertEquals(colour, ((TextView) row.findViewById(R.id.order_tv_status)).getCurrentTextColor());
        assertEquals(colour, ((TextView) row.findViewById(R.id.order_tv_price)).getCurrentTextColor());
        // A null action means the button must be hidden.
        assertEquals(action != null, row.findViewById(R.id.order_b_apply).getVisibility() == View.VISIBLE);
        assertTrue(action == null || action.equals(text(row, R.id.order_b_apply)));
        assertEquals(cancel, row.findViewById(R.id.order_b_cancle).getVisibility() == View.VISIBLE);
    }
}
