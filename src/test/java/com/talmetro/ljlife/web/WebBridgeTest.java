package com.talmetro.ljlife.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.ui.activity.WebViewActivity;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WebBridgeTest extends AppTest {
    static WebViewActivity open(String url) {
        // setup() takes the activity through create, start and resume; the url goes in the
        // extra_url extra, which the page loads first, as the first test checks.
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("extra_url", url)).setup().get();
    }

    /** The page navigates to the url, as a link or location change in its JS does. */
    static boolean navigate(WebViewActivity activity, String url) {
        WebView web = activity.findViewById(R.id.web_view);
        // a WebView's url stays the page's while javascript: replies run; Robolectric's takes theirs
        web.loadDataWithBaseURL(null, "", null, null, activity.getIntent().getStringExtra("extra_url"));
        // True means the activity took the url itself, false that the WebView is left to load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    static String lastLoaded(WebViewActivity activity) {
        // The last url the shadow saw loaded: the page's own url or a javascript: reply.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void pageCallsTheAppAndGetsRepliesThroughItsCallback() {
        signIn(OWNER, PASSWORD);
        String token = LjshApplication.get().getLoginUser().getToken();
        WebViewActivity page = open("http://h5.example/html/fix/index.html#/my_fix");
        assertEquals("http://h5.example/html/fix/index.html#/my_fix", lastLoaded(page));

        // A signed-in user asking with login_required true has the request taken over and, after a
        // wait, gets an onToken reply holding the current token.
        assertTrue(navigate(page, "ljh://user_token/onToken?{\"login_required\":true}"));
        waitFor(() -> lastLoaded(page).startsWith("javascript:onToken"));
        assertEquals("javascript:onToken('{\"user_token\":\"" + token + "\"}')", lastLoaded(page));

        navigate(page, "ljh://get_versioncode/onVer");
        // These replies are checked straight after navigate, with no waiting, unlike the token
        // reply.
        assertEquals("javascript:onVer('{\"versioncode\":\"1.0\"}')", lastLoaded(page));
        navigate(page, "ljhext://current_community_id/onCm");
        // Community id and name as expected for the account signIn used.
        assertEquals("javascript:onCm('{\"community_id\":\"9bf278c65b114aa3bb0f7e22b4d7eb05\",\"community_name\":\"和平里小区\"}')", lastLoaded(page));
        navigate(page, "ljh://show_toast/cb?{\"message\":\"提交成功\"}");
        waitFor(() -> true);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        navigate(page, "ljhext://user_pwd/onPwd");
        // Checked non-empty first, so the next comparison cannot pass on two empty strings.
        assertFalse(SharedPrefs.getEncodedPwd().isEmpty());
        assertEquals("javascript:onPwd('{\"user_pwd\":\"" + SharedPrefs.getEncodedPwd() + "\"}')", lastLoaded(page));
        // An ordinary link on the same site is not taken over.
        assertFalse(navigate(page, "http://h5.example/html/fix/index.html#/select_fix"));

        navigate(page, "ljh://finish_page/cb");
        assertTrue(page.isFinishing());
    }

    @Test
    public void authorizePageIsLoadedWithTheUserToken() {
        signIn(OWNER, PASSWORD);
        WebViewActivity page = open("http://h5.example/html/ds/index.html#/goodsList");
        String authorize = "http://h5.example/common/oauth2/authorize?client_id=ljh&response_type=code";
        // The activity takes over the authorize url and then loads it itself, which is how the
        // token header gets added.
        assertTrue(navigate(page, authorize));
        waitFor(() -> authorize.equals(lastLoaded(page)));
        // Headers passed with the last loadUrl call; the token sits under the "token" key.
        Map<String, String> headers = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastAdditionalHttpHeaders();
        assertEquals(LjshApplication.get().getLoginUser().getToken(), headers.get("token"));
    }

    @Test
    public void otherSitesGetNeitherTheBridgeNorTheToken() {
        signIn(OWNER, PASSWORD);
        WebViewActivity page = open("http://www.theyun.com/");
        assertTrue(navigate(page, "ljh://user_token/onToken?{\"login_required\":true}"));
        navigate(page, "ljhext://user_pwd/onPwd");
        // An authorize url on another host is left to the WebView, so it is not reloaded with the
        // token header.
        assertFalse(navigate(page, "http://www.theyun.com/common/oauth2/authorize?client_id=ljh"));
        waitFor(() -> true);
        // Nothing was loaded after the page itself.
        assertEquals("http://www.theyun.com/", lastLoaded(page));
    }

    @Test
    public void visitorGetsAnEmptyTokenOrIsSentToSignIn() {
        // No signIn here: the visitor's community comes only from these prefs.
        SharedPrefs.setVisitorsCommunityId("cm02");
        SharedPrefs.setVisitorsCommunityName("望京花园");
        WebViewActivity page = open("http://h5.example/html/notice/index.html#/main");
        navigate(page, "ljh://user_token/onToken?{\"login_required\":false}");
        // With login_required false a visitor gets an empty token instead of a sign-in screen.
        assertEquals("javascript:onToken('{\"user_token\":\"\"}')", lastLoaded(page));
        navigate(page, "ljhext://current_community_id/onCm");
        assertEquals("javascript:onCm('{\"community_id\":\"cm02\",\"community_name\":\"望京花园\"}')", lastLoaded(page));
        // With no JSON at all the visitor is sent to SignInActivity, and the page stays open.
        navigate(page, "ljh://user_token/onToken");
        assertEquals(SignInActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(page.isFinishing());

        // An authorize url from a visitor also leads to sign-in, but this time the page closes.
        navigate(page, "http://h5.example/common/oauth2/authorize?client_id=ljh");
        assertEquals(SignInActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        WebViewActivity other = open("http://h5.example/html/notice/index.html#/main");
        // A fresh page, since the one above is finishing.
        navigate(other, "ljhext://sign_in/cb");
        assertEquals(SignInActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    @Test
    public void goodsListLinkClosesThePageAndAsksForTheGoodsTab() {
        WebViewActivity page = open("http://h5.example/html/ds/index.html#/goodsCart?from=phone");
        navigate(page, "ljhext://goto_goodslist/cb");
        // Every broadcast sent through the application so far; the newest one is last.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("action.goto.ShoppingFragment", sent.get(sent.size() - 1).getAction());
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlinePageClosesWithAToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the app sees being offline here; the old value is kept for
        // the finally block.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            WebViewActivity page = open(UrlUtil.MYREPAIR);
            waitFor(() -> true);
            assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
            // The page closes after the toast without anything else being called.
            assertTrue(page.isFinishing());
        } finally {
            // OkHttpCaller keeps the first Application it saw, maybe this one
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }
}
