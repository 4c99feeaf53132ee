package com.talmetro.ljlife.web;

import static com.talmetro.ljlife.web.WebBridgeTest.lastLoaded;
import static com.talmetro.ljlife.web.WebBridgeTest.navigate;
import static com.talmetro.ljlife.web.WebBridgeTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.constant.IntentConstant;
import com.talmetro.ljlife.ui.activity.WebViewActivity;
import com.talmetro.ljlife.util.UrlUtil;
import com.talmetro.ljlife.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareAndPartnerTest extends AppTest {
    private static final String URL = "http://h5.example/html/activity/index.html#/main";

    private static Dialog share(WebViewActivity page) {
        // The path's first part names the command and its second, onShare, the JavaScript function
        // that later replies call; the JSON after "?" carries the link, title and description to
        // share.
        navigate(page, "ljh://share_link/onShare?{\"url\":\"http://h5.example/a/1\",\"title\":\"亲子活动\",\"description\":\"周六上午\"}");
        // The dialog must be open by the time navigate returns, since the latest dialog is read at
        // once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void sharedPageHearsTheResult() {
        WebViewActivity page = open(URL);
        Dialog dialog = share(page);
        dialog.findViewById(R.id.lyt_qq).performClick();
        assertFalse(dialog.isShowing());
        // The click leaves this action in WXEntryActivity.actionFrom, the same action the
        // broadcast further down uses to hand a result back to this page.
        assertEquals("action.share.WebViewActivity", WXEntryActivity.actionFrom);
        // QQ is not installed: the share fails, and the page hears it
        waitFor(() -> lastLoaded(page).startsWith("javascript:onShare"));
        // The reply is a JSON string inside single quotes; status "0" with 分享失败 marks a failure.
        assertEquals("javascript:onShare('{\"status\":\"0\",\"message\":\"分享失败\"}')", lastLoaded(page));

        // Each target needs a fresh share(), because a click closes the dialog, as checked above.
        share(page).findViewById(R.id.lyt_weibo).performClick();
        assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());
        // WeChat is not installed: nothing is sent and nothing comes back
        ((WebView) page.findViewById(R.id.web_view)).loadUrl("about:blank");
        share(page).findViewById(R.id.lyt_weixin_friend).performClick();
        waitFor(() -> true);
        assertEquals("about:blank", lastLoaded(page));
        // a success reported by QQ or WeChat
        page.sendBroadcast(new Intent("action.share.WebViewActivity").putExtra("status", IntentConstant.VALUE_OK));
        waitFor(() -> true);
        assertEquals("javascript:onShare('{\"status\":\"1\",\"message\":\"分享成功\"}')", lastLoaded(page));
    }

    private static String nextUrl(WebViewActivity from) {
        // Robolectric removes the intent it returns from its queue, so each call sees the next
        // start; null while none is queued lets waitFor keep polling.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("extra_url");
    }

    @Test
    public void partnerSiteOpensWithItsAccessToken() {
        signIn(OWNER, PASSWORD);
        WebViewActivity from = open(URL);
        from.setIntentWebViewActivity(false, UrlUtil.PENGYOU);
        // A one-element array, because a lambda can only capture effectively final locals yet has
        // to hand back the url it found.
        String[] url = new String[1];
        waitFor(() -> (url[0] = nextUrl(from)) != null);
        // The actual url is the failure message; the partner address comes back on https with a
        // hexadecimal access_token as its only query.
        assertTrue(url[0], url[0].matches("https://www\\.tongshijia\\.com/\\?access_token=[0-9a-f]+"));
    }

    @Test
    public void webPagesOpenByTheRules() {
        signIn(OWNER, PASSWORD);
        WebViewActivity from = open(URL);
        from.setIntentWebViewActivity(true, "http://www.tongshijia.com/shop?id=7");
        String[] url = new String[1];
        waitFor(() -> (url[0] = nextUrl(from)) != null);
        assertTrue(url[0], url[0].matches("https://www\\.tongshijia\\.com/shop\\?id=7&access_token=[0-9a-f]+"));
        from.setIntentWebViewActivity(true, "");
        // An empty url starts nothing; this is checked at once, with no waiting.
        assertNull(shadowOf(from).getNextStartedActivity());

        from.setIntentLogin();
        WebViewActivity visitor = open(URL);
        visitor.setIntentWebViewActivity(false, UrlUtil.PENGYOU);
        // Here the next activity has started by the time nextUrl is read, with no waiting, and
        // PENGYOU is passed on with no token added.
        assertEquals(UrlUtil.PENGYOU, nextUrl(visitor));
    }
}
