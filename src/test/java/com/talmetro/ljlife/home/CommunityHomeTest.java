/*
 * Tests of the community home tab in MainActivity as a visitor, a newcomer with no house and an
 * owner. They cover the notice, the function grids and banner, the promotion blocks, repairs, the
 * passcard, the plus menu, the update dialog and leaving before the responses arrive. Each tap is
 * checked by the activity or WebViewActivity URL it starts, read through started() and web(), by
 * the toast it shows, or by the rows it caches in FinalDb. home() signs in and stores the visitor
 * community before the activity is built, because setup starts the loading.
 */
package com.talmetro.ljlife.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.BleSupport;
import com.talmetro.ljlife.bean.HouseItemBean;
import com.talmetro.ljlife.bean.PropertyFunctionItemBean;
import com.talmetro.ljlife.qrcode.MipcaActivityCapture;
import com.talmetro.ljlife.ui.activity.BindHouseActivity;
import com.talmetro.ljlife.ui.activity.BleControlActivity;
import com.talmetro.ljlife.ui.activity.LocationActivity;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.ui.activity.WebViewActivity;
import com.talmetro.ljlife.ui.view.BannerViewHolder;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommunityHomeTest extends AppTest {
    /**
     * A community id that the tests pass together with the name "和平里小区".
     */
    private static final String HEPINGLI = "9bf278c65b114aa3bb0f7e22b4d7eb05";

    @Test
    public void noticeOpensTheNoticePage() {
        Activity home = home(null, HEPINGLI, "和平里小区");
        TextView notice = home.findViewById(R.id.notice);
        waitFor(() -> "停水通知".contentEquals(notice.getText()));
        // bt_add stays invisible for a visitor and is visible once signed in, as
        // plusMenuOpensFollowingAndScanning checks.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.bt_add).getVisibility());
        notice.performClick();
        assertEquals(UrlUtil.NOTICEDETAIL + "n01", web(home));
    }

    @Test
    public void functionGridsOpenTheFunctionPages() throws Exception {
        Activity home = home(OWNER, null, null);
        GridView grid1 = home.findViewById(R.id.grid_function1), grid2 = home.findViewById(R.id.grid_function2);
        waitFor(() -> grid1.getAdapter() != null && grid2.getAdapter() != null);
        assertEquals(4, grid1.getAdapter().getCount());
        // Position 0 of grid 2 opens its page directly. Position 0 of grid 1 first fetches the
        // user's houses, so its intent arrives later.
        grid2.performItemClick(null, 0, 0);
        assertEquals("http://h5.example/html/suggest/index.html#/mySuggest", web(home));

        // a function that needs a house gets the user's houses, Base64 encoded JSON, as "params"
        allowClick();
        grid1.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The function URL already carries the query "?fromw=pcenter", so the houses are appended
        // as "&params=". The tail is Base64 without line wraps, and it decodes to a JSON array
        // whose first house is "h01".
        String[] url = web(home).split("&params=");
        assertEquals("http://h5.example/html/wyPay/index.html#/wyPayLog?fromw=pcenter", url[0]);
        assertEquals("h01", new JSONArray(new String(Base64.decode(url[1], Base64.NO_WRAP))).getJSONObject(0).getString("houseId"));
    }

    /** The function banner's page with more than eight functions shows each one and opens its page. */
    @Test
    public void functionBannerShowsAndOpensEveryFunction() {
        List<PropertyFunctionItemBean> functions = new ArrayList<>();
        List<String> urls = new ArrayList<>(), opened = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            PropertyFunctionItemBean function = new PropertyFunctionItemBean();
            function.functionName = "功能" + i;
            function.functionUrl = "http://h5.example/f" + i;
            functions.add(function);
            urls.add(function.functionUrl);
        }
        // Nine functions are one more than eight. All nine have to be laid out as children of
        // lyt_build, and clicking each one in order has to pass its URL to the click callback in
        // that same order.
        BannerViewHolder banner = new BannerViewHolder(functions);
        banner.setOnClick(opened::add);
        ViewGroup grid = banner.createView(RuntimeEnvironment.getApplication()).findViewById(R.id.lyt_build);
        assertEquals(9, grid.getChildCount());
        for (int i = 0; i < 9; i++) {
            assertEquals("功能" + i, ((TextView) grid.getChildAt(i).findViewById(R.id.tv_item_title)).getText().toString());
            grid.getChildAt(i).performClick();
        }
        assertEquals(urls, opened);
    }

    @Test
    public void functionsAskForLoginThenForAHouse() throws Exception {
        Activity home = home(null, HEPINGLI, "和平里小区");
        GridView grid2 = home.findViewById(R.id.grid_function2);
        waitFor(() -> grid2.getAdapter() != null);
        // Position 0 of grid 2 needs a signed-in user, so a visitor is sent to SignInActivity.
        grid2.performItemClick(null, 0, 0);
        assertEquals(SignInActivity.class.getName(), started(home));

        allowClick();
        Activity newcomer = home(NEWCOMER, HEPINGLI, "和平里小区");
        GridView grid1 = newcomer.findViewById(R.id.grid_function1);
        waitFor(() -> grid1.getAdapter() != null);
        // The newcomer has no house, so a function that needs one sends them to BindHouseActivity
        // once the empty house answer arrives.
        grid1.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(newcomer).peekNextStartedActivity() != null);
        assertEquals(BindHouseActivity.class.getName(), started(newcomer));
    }

    @Test
    public void promotionsOpenTheirPages() throws Exception {
        Activity home = home(null, HEPINGLI, "和平里小区");
        View one = home.findViewById(R.id.lyt_one), two = home.findViewById(R.id.lyt_two), three = home.findViewById(R.id.lyt_three);
        // The three promotion blocks fill in asynchronously, so the test waits until each has its
        // image view before clicking.
        waitFor(() -> one.findViewById(R.id.img_event) != null && two.findViewById(R.id.img_right) != null && three.findViewById(R.id.img_down) != null);
        click(one, R.id.img_event);
        assertEquals("http://www.theyun.com", web(home));
        allowClick();
        click(two, R.id.img_right);
        // Block two's URL is UrlUtil.INFORMATION followed by the item's type and its number.
        assertEquals(UrlUtil.INFORMATION + "goods&informationNumber=sku02", web(home));
        // block 3 is for logged-in users only
        allowClick();
        click(three, R.id.img_down);
        assertEquals(SignInActivity.class.getName(), started(home));
    }

    @Test
    public void repairsOpenWithTheUsersHouses() throws Exception {
        Activity home = home(OWNER, null, null);
        home.findViewById(R.id.advice).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The repair page URL has no query of its own, so the houses follow "?params=". The "?" is
        // escaped because split takes a regular expression.
        String[] url = web(home).split("\\?params=");
        assertEquals("http://h5.example/html/fix/index.html#/select_fix", url[0]);
        assertEquals("h01", new JSONArray(new String(Base64.decode(url[1], Base64.NO_WRAP))).getJSONObject(0).getString("houseId"));
    }

    @Test
    public void functionsTheCommunityLacksAreRefused() throws Exception {
        Activity home = home(null, "cm03", "陆家嘴公寓");
        home.findViewById(R.id.express).performClick();
        // "cm03" lacks the express function, and the refusal comes as a toast after the server has
        // answered.
        waitFor(() -> "该小区暂未开通此功能".equals(ShadowToast.getTextOfLatestToast()));
        // the passcard answer is kept, so the next tap is refused at once
        allowClick();
        home.findViewById(R.id.passport).performClick();
        LjshApplication app = LjshApplication.get();
        // The first passcard tap stores one BleSupport row for "cm03" with support "0".
        waitFor(() -> app.mFinalDb.findAllByWhere(BleSupport.class, "_community='cm03'").size() == 1);
        assertEquals("0", app.mFinalDb.findAllByWhere(BleSupport.class, "_community='cm03'").get(0).support);
        allowClick();
        home.findViewById(R.id.passport).performClick();
        // This refusal comes from the stored row rather than from a new request. Its text differs
        // from the express refusal, and it starts no activity.
        assertEquals("小区暂未开通此业务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void passcardOpensTheDoorsOfTheUsersHouses() {
        Activity home = home(OWNER, null, null);
        home.findViewById(R.id.passport).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent ble = shadowOf(home).getNextStartedActivity();
        assertEquals(BleControlActivity.class.getName(), ble.getComponent().getClassName());
        // The owner's single house is passed as its door label in "extra_house_list".
        assertEquals(Arrays.asList("zy-3-2-101"), ble.getStringArrayListExtra("extra_house_list"));
        // the answers are kept for the next tap
        LjshApplication app = LjshApplication.get();
        waitFor(() -> app.mFinalDb.findAllByWhere(HouseItemBean.class, "mobile='" + OWNER + "'").size() == 1);
        // The owner's houses and their community's passcard support, "1" for HEPINGLI, are cached
        // so the next tap can skip the requests.
        assertEquals("1", app.mFinalDb.findAllByWhere(BleSupport.class, "_community='" + HEPINGLI + "'").get(0).support);
    }

    @Test
    public void passcardWithoutAHouseAsksToBindOne() {
        Activity home = home(NEWCOMER, HEPINGLI, "和平里小区");
        home.findViewById(R.id.passport).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(BindHouseActivity.class.getName(), started(home));
    }

    @Test
    public void plusMenuOpensFollowingAndScanning() throws Exception {
        Activity home = home(OWNER, null, null);
        View add = home.findViewById(R.id.bt_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's care_community item opens LocationActivity, and its scan item opens the QR
        // capture activity.
        click(pop.getContentView(), R.id.care_community);
        assertEquals(LocationActivity.class.getName(), started(home));
        allowClick();
        add.performClick();
        click(pop.getContentView(), R.id.scan);
        assertEquals(MipcaActivityCapture.class.getName(), started(home));
    }

    @Test
    public void newerVersionIsOffered() {
        home(null, HEPINGLI, "和平里小区");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content view shows the release text taken from the version answer.
        assertEquals("1.新增邻里活动报名；2.修复已知问题。", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // an optional update is offered once
        assertEquals(View.GONE, dialog.findViewById(R.id.notice).getVisibility());
        // Once the optional update has been shown, the SharedPrefs flag is cleared, so it is not
        // offered again.
        assertFalse(SharedPrefs.isCheckNewVersion());
    }

    @Test
    public void leavingBeforeTheAnswersComeIsSafe() {
        SharedPrefs.setVisitorsCommunityId(HEPINGLI);
        SharedPrefs.setVisitorsCommunityName("和平里小区");
        // The activity is destroyed before its requests answer, and settle() then delivers the
        // answers to the home tab that is gone. The test passes when nothing throws.
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        settle(); // the answers, a new version among them, reach a home tab that is gone
        // With the server down, the second run delivers failures to the destroyed tab instead of
        // answers.
        server.down(true);
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        settle(); // and so do the failures
    }

    /** The home tab of the user (a visitor if null); the visitor's community, if given, is stored first. */
    private static Activity home(String mobile, String communityId, String communityName) {
        // Signing in comes before storing the visitor community, and both come before the activity
        // is built, so that setup loads the home tab for this user and community.
        if (mobile != null) {
            signIn(mobile, PASSWORD);
        }
        if (communityId != null) {
            SharedPrefs.setVisitorsCommunityId(communityId);
            SharedPrefs.setVisitorsCommunityName(communityName);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // activity that was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String web(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails the test unless the next started activity is WebViewActivity, then returns the
        // page URL from "extra_url".
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("extra_url");
    }
}
