package com.talmetro.ljlife.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WebBridgeTest extends AppTest {
    static WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("extra_url", url)).setup().get();
    }

    /** The page navigates to the url, as a link or location change in its JS does. */
    static boolean navigate(WebViewActivity activity, String url) {
        WebView web = activity.findViewById(R.id.web_view);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    static String lastLoaded(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void pageCallsTheAppAndGetsRepliesThroughItsCallback() {
        signIn(OWNER, PASSWORD);
        String token = LjshApplication.get().getUser_2().getToken();
        WebViewActivity page = open("http://h5.example/html/fix/index.html#/my_fix");
        assertEquals("http://h5.example/html/fix/index.html#/my_fix", lastLoaded(page));

        assertTrue(navigate(page, "ljh://user_token/onToken?{\"login_required\":true}"));
        waitFor(() -> lastLoaded(page).startsWith("javascript:onToken"));
        assertEquals("javascript:onToken('{\"user_token\":\"" + token + "\"}')", lastLoaded(page));

        navigate(page, "ljh://get_versioncode/onVer");
        assertEquals("javascript:onVer('{\"versioncode\":\"1.0\"}')", lastLoaded(page));
        navigate(page, "ljhext://current_community_id/onCm");
        assertEquals("javascript:onCm('{\"community_id\":\"9bf278c65b114aa3bb0f7e22b4d7eb05\",\"community_name\":\"和平里小区\"}')", lastLoaded(page));
        navigate(page, "ljh://show_toast/cb?{\"message\":\"提交成功\"}");
        waitFor(() -> true);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!navigate(page, "http://h5.example/html/fix/index.html#/select_fix"));

        navigate(page, "ljh://finish_page/cb");
        assertTrue(page.isFinishing());
    }
}
