package com.talmetro.ljlife.web;

import static com.talmetro.ljlife.web.WebBridgeTest.lastLoaded;
import static com.talmetro.ljlife.web.WebBridgeTest.navigate;
import static com.talmetro.ljlife.web.WebBridgeTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.widget.TextView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.activity.WebViewActivity;
import com.talmetro.ljlife.util.DialogUtil;
import com.talmetro.ljlife.util.PayService;
import com.talmetro.ljlife.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {
    /**
     * The order list page the payment returns to; it is asserted as the last load after a cancel.
     */
    private static final String URL = "http://h5.example/html/ds/index.html#/my_order_list?index=0";
    private static final String ORDER = "ljh://pay/onPay?{\"order_id\":\"o100\",\"subject\":\"东北大米5kg\",\"detail\":\"1件\",\"total_fee\":\"59.9\"}";

    /** The cashier is kept in a static field, and pay() does nothing while one shows (maybe another test's). */
    @Before
    public void noCashierShowing() {
        DialogUtil.dialogDismiss(DialogUtil.dialog);
    }

    @Test
    public void alipayIsCancelledWithAToast() {
        signIn(OWNER, PASSWORD);
        WebViewActivity page = open(URL);
        navigate(page, ORDER);
        assertTrue(DialogUtil.dialog.isShowing());
        assertEquals("￥59.9", ((TextView) DialogUtil.dialog.findViewById(R.id.tv_total_fee)).getText().toString());
        allowClick();
        // Pressing pay with Alipay left selected ends cancelled here, which the toast shows.
        DialogUtil.dialog.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        // A cancel reloads the order list URL and leaves the cashier open for another try.
        assertEquals(URL, lastLoaded(page));
        assertTrue(DialogUtil.dialog.isShowing());
        DialogUtil.dialog.findViewById(R.id.iv_top_back).performClick();
        waitFor(() -> DialogUtil.dialog == null); // dismissed, it keeps no page
    }

    @Test
    public void wechatPayGoesToWechatWhichIsNotInstalled() throws Exception {
        signIn(OWNER, PASSWORD);
        WebViewActivity page = open(URL);
        navigate(page, ORDER.replace("59.9", "19.99"));
        // Selecting the WeChat row before pressing pay switches the method.
        DialogUtil.dialog.findViewById(R.id.rl_wx_pay).performClick();
        allowClick();
        DialogUtil.dialog.findViewById(R.id.tv_pay).performClick();
        // The static actionFrom shows that the payment was started from WebViewActivity's pay
        // action.
        assertEquals("action.pay.WebViewActivity", WXPayEntryActivity.actionFrom);
        // logged throws AssertionError until the line appears, so the error is caught and read as
        // not yet; 19.99 yuan must arrive as 1999 fen.
        waitFor(() -> { // the yuan reach the server as whole fen
            try {
                return "1999".equals(logged("WeChat order o100 fen: "));
            } catch (AssertionError notYet) {
                return false;
            }
        });

        // had WeChat answered: cancelled, failed, paid
        wechatAnswers(-2);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        wechatAnswers(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        wechatAnswers(0);
        // A successful answer calls back into the page through javascript:onPay with status 1.
        assertEquals("javascript:onPay('{\"status\":\"1\",\"pay_type\":\"11\",\"message\":\"支付成功\"}')", lastLoaded(page));
        waitFor(() -> DialogUtil.dialog == null); // dismissed, it keeps no page
        // the server refuses a zero amount
        navigate(page, "ljh://pay/onPay?{\"order_id\":\"o101\",\"total_fee\":\"0\"}");
        DialogUtil.dialog.findViewById(R.id.rl_wx_pay).performClick();
        allowClick();
        DialogUtil.dialog.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> "支付调用失败".equals(ShadowToast.getTextOfLatestToast()));
        DialogUtil.dialog.findViewById(R.id.iv_top_back).performClick();
    }

    /** WeChat hands its answer to WXPayEntryActivity. */
    private static void wechatAnswers(int errCode) {
        // getType is overridden to return 5, and errCode carries the outcome: -2, -1 and 0 lead to
        // the cancelled, failed and paid cases above.
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return 5;
            }
        };
        resp.errCode = errCode;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        waitFor(() -> true);
    }

    @Test
    public void alipayOutcomeCodesFollowTheServer() throws Exception {
        signIn(OWNER, PASSWORD);
        WebViewActivity page = open(URL);
        String token = LjshApplication.get().getLoginUser().getToken();
        List<Integer> codes = new ArrayList<>();
        // PayService is used directly, with a listener that collects each outcome code in order.
        PayService service = new PayService(page);
        service.setPayListener(codes::add);
        service.startAliPay(token, "o100"); // keeps the token and order; the stand-in Alipay then cancels
        waitFor(() -> codes.size() == 1);
        // had Alipay said 9000, the server's trade query decides: still waiting for the buyer, failed
        Field handler = PayService.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(service)).obtainMessage(1, "resultStatus={9000};memo={};result={}").sendToTarget();
        waitFor(() -> codes.size() == 2);
        // After 9000 the code follows the server's trade query, and the test server's answer here
        // leads to 2.
        assertEquals(2, (int) codes.get(1));
        // an order the server cannot sign: error, with the server's message
        service.startAliPay(token, "");
        waitFor(() -> codes.size() == 3);
        // An empty order id gives code 5, with the server's message shown as a toast.
        assertEquals(5, (int) codes.get(2));
        assertEquals("订单号不能为空", ShadowToast.getTextOfLatestToast());
    }
}
