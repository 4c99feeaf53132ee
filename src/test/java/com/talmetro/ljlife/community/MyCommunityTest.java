/*
 * Tests of a signed-in user's followed communities: following from LocationActivity, listing,
 * opening, unfollowing and switching in MyCommunityActivity, and picking one for a topic. They
 * also cover handing a visitor's stored community to the server at login and choosing the lock
 * host by community id. Results are checked in the UserBean that FinalDb keeps locally for each
 * mobile, read through communityOf, in the intents of started services, and by signing in again to
 * read the server's state back.
 */
package com.talmetro.ljlife.community;

import static com.talmetro.ljlife.community.LocationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.server.UpLoadCommunityIdService;
import com.talmetro.ljlife.server.UpdateCommunityService;
import com.talmetro.ljlife.ui.activity.LocationActivity;
import com.talmetro.ljlife.ui.activity.MyCommunityActivity;
import com.talmetro.ljlife.ui.fragment.TopicCreateFragment;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyCommunityTest extends AppTest {
    /**
     * A community id that the tests pass together with the name "和平里小区".
     */
    private static final String HEPINGLI = "9bf278c65b114aa3bb0f7e22b4d7eb05";

    @Test
    public void userFollowsFromTheListThenUnfollowsInMyCommunities() throws Exception {
        signIn(NEWCOMER, PASSWORD);
        Activity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        RecyclerView list = location.findViewById(R.id.rv_address);
        // The list has the header row at 0 and the communities after it, so "陆家嘴公寓" is at row 3.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("陆家嘴公寓", text(list, 3, R.id.tv_neighbour_name));
        click(list.getChildAt(3), R.id.img_attention);
        // The activity finishes only after the server has answered the follow request, so the test
        // waits for that before reading the toast and the local user row.
        waitFor(location::isFinishing);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("cm03", communityOf(NEWCOMER));

        // the server lists it among the user's communities
        Activity mine = Robolectric.buildActivity(MyCommunityActivity.class).setup().get();
        RecyclerView rows = mine.findViewById(R.id.rv_mycommunity);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertEquals("陆家嘴公寓", text(rows, 0, R.id.tv_neighbour_name));
        allowClick();
        // lyt_location opens the community's detail page. img_attention on the same row unfollows
        // it, which empties the list and clears the user's attention id to "".
        click(rows.getChildAt(0), R.id.lyt_location);
        assertEquals(UrlUtil.HOUSEDETAIL + "cm03", shadowOf(mine).getNextStartedActivity().getStringExtra("extra_url"));
        allowClick();
        click(rows.getChildAt(0), R.id.img_attention);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals("", communityOf(NEWCOMER));
    }

    @Test
    public void switchingTheCommunityReachesTheServer() throws Exception {
        signIn(OWNER, PASSWORD);
        // Services started during signIn are cleared, so the next started service has to be the
        // one started by the switch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // With "communityFragmentFlag" set, tapping a row switches the current community and
        // finishes the screen rather than opening the detail page.
        Activity mine = Robolectric.buildActivity(MyCommunityActivity.class, new Intent().putExtra("communityFragmentFlag", true)).setup().get();
        RecyclerView rows = mine.findViewById(R.id.rv_mycommunity);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertEquals("望京花园", text(rows, 1, R.id.tv_neighbour_name));
        click(rows.getChildAt(1), R.id.lyt_location);
        assertTrue(mine.isFinishing());
        assertEquals("cm02", communityOf(OWNER));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateCommunityService.class.getName(), service.getComponent().getClassName());
        assertEquals("cm02", service.getStringExtra("communityId"));
        // The IntentService is run at once on the captured intent, so the update reaches the
        // server before the second sign in reads it back.
        Robolectric.buildIntentService(UpdateCommunityService.class, service).create().handleIntent();

        // a new login brings the server's current community
        signIn(OWNER, PASSWORD);
        assertEquals("cm02", communityOf(OWNER));
    }

    @Test
    public void pickingForATopicReturnsTheCommunity() {
        signIn(OWNER, PASSWORD);
        // Opened with "from" set to TopicCreateFragment.REQUEST_COMMUNITY, a row tap returns the
        // community id and name as the activity result instead of switching.
        Activity mine = Robolectric.buildActivity(MyCommunityActivity.class, new Intent().putExtra("from", TopicCreateFragment.REQUEST_COMMUNITY)).setup().get();
        RecyclerView rows = mine.findViewById(R.id.rv_mycommunity);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        click(rows.getChildAt(1), R.id.lyt_location);
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
        assertEquals("cm02", shadowOf(mine).getResultIntent().getStringExtra("communityId"));
        assertEquals("望京花园", shadowOf(mine).getResultIntent().getStringExtra("communityName"));
        assertTrue(mine.isFinishing());
    }

    @Test
    public void visitorsCommunityIsFollowedAfterLogin() throws Exception {
        // The visitor's community is stored before login so that signIn starts
        // UpLoadCommunityIdService to follow it for the new user.
        SharedPrefs.setVisitorsCommunityId("cm02");
        SharedPrefs.setVisitorsCommunityName("望京花园");
        signIn(NEWCOMER, PASSWORD);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpLoadCommunityIdService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(UpLoadCommunityIdService.class, service).create().handleIntent();
        // Handling the upload clears the stored visitor id once the follow succeeds, and that is
        // the signal to check the local user row.
        waitFor(() -> SharedPrefs.getVisitorsCommunityId() == null);
        assertEquals("cm02", communityOf(NEWCOMER));

        Activity mine = Robolectric.buildActivity(MyCommunityActivity.class).setup().get();
        RecyclerView rows = mine.findViewById(R.id.rv_mycommunity);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        assertEquals("望京花园", text(rows, 0, R.id.tv_neighbour_name));
        // leave the newcomer as seeded
        click(rows.getChildAt(0), R.id.img_attention);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theLockHostFollowsTheCommunity() {
        // The two host fields are pointed at paths on the test server. These are static fields, so
        // the values stay set for the rest of the run.
        HttpApi.ZJ_BJZY = server.url() + "bjzy";
        HttpApi.ZJ_HJYH = server.url() + "hjyh";
        // Both "cm02" and an empty id select ZJ_HJYH, while HEPINGLI selects ZJ_BJZY.
        HttpApi.switchHost("cm02");
        assertEquals(HttpApi.ZJ_HJYH, HttpApi.ZJ_HOST);
        HttpApi.switchHost("");
        assertEquals(HttpApi.ZJ_HJYH, HttpApi.ZJ_HOST);
        HttpApi.switchHost(HEPINGLI);
        assertEquals(HttpApi.ZJ_BJZY, HttpApi.ZJ_HOST);
    }

    private static String communityOf(String mobile) {
        // The user has to have signed in already, so that FinalDb holds a UserBean keyed by this
        // mobile.
        return LjshApplication.get().mFinalDb.findById(mobile, UserBean.class).getAttentionCommunityId();
    }
}
