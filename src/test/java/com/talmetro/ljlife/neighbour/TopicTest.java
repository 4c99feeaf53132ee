/*
 * Drives the neighbourhood topic screens end to end with Robolectric and the test server from
 * AppTest. Topics are posted over HttpApi, the 邻里 tab of MainActivity is opened, and the tests
 * poll RecyclerView rows until they show the expected text. openNeighbour grants permissions and
 * sets a last known GPS position before it builds MainActivity and taps the tab. row and
 * waitForRow idle the main looper on each pass so that layouts and callbacks run. The signed-in
 * user is kept in LjshApplication, so signIn must come before postTopic, which reads that user's
 * token and followed community.
 */
package com.talmetro.ljlife.neighbour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.ImagePagerActivity;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.ui.activity.TopicDetailActivity;
import com.talmetro.ljlife.ui.view.EllipsisTextView;
import com.talmetro.ljlife.util.SharedPrefs;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The topic list of the 邻里 tab, its detail screen and the photo viewer. */
public class TopicTest extends AppTest {

    @Test
    public void browseAndPraiseTopics() {
        signIn(OWNER, PASSWORD);
        postTopic("楼下花园的月季开了", "");
        String token = LjshApplication.get().getLoginUser().getToken();
        // Published straight through HttpApi instead of postTopic so it can name community cm03
        // instead of the user's followed one, which makes the later filtering visible.
        ok(cb -> HttpApi.requestPublishTopic(token, "陆家嘴今晚有灯光秀", "", "t02", "cm03", cb)); // a community not followed
        SharedPrefs.cleanSpData(); // signed out, as the settings page does it
        // The tab is opened only after the session is cleared, so the first load runs as a
        // visitor.
        ActivityController<MainActivity> main = openNeighbour();
        waitForRow(main.get(), R.id.rv_topic, R.id.tv_summary, "陆家嘴今晚有灯光秀"); // a visitor sees every community
        View row = waitForRow(main.get(), R.id.rv_topic, R.id.tv_summary, "楼下花园的月季开了");
        // The new topic starts with no praise, and the count is read back as the TextView's text.
        assertEquals("0", text(row, R.id.tv_like_count));
        tap(row.findViewById(R.id.tv_like_count));
        // A visitor's praise is not counted; the tap starts SignInActivity instead.
        next(main.get(), SignInActivity.class);

        signIn(OWNER, PASSWORD);
        main.pause().resume(); // back from signing in, the list is loaded again
        // Looked up again after the reload instead of reusing row, whose view the list may have
        // recycled.
        tap(waitForRow(main.get(), R.id.rv_topic, R.id.tv_summary, "楼下花园的月季开了").findViewById(R.id.tv_like_count));
        // Polled rather than asserted once, because the praise request answers asynchronously; the
        // row is found again on each pass.
        waitFor(() -> {
            View now = row(main.get(), R.id.rv_topic, R.id.tv_summary, "楼下花园的月季开了");
            return now != null && "1".equals(text(now, R.id.tv_like_count));
        });
        assertNull(row(main.get(), R.id.rv_topic, R.id.tv_summary, "陆家嘴今晚有灯光秀")); // only the user's community
    }

    @Test
    public void topicDetailTakesCommentsAndPraise() {
        signIn(OWNER, PASSWORD);
        postTopic("周六一起去爬香山", "");
        ActivityController<MainActivity> main = openNeighbour();
        // Tapping the comment count, unlike the row body, opens the detail with needShow set, as
        // checked below.
        tap(waitForRow(main.get(), R.id.rv_topic, R.id.tv_summary, "周六一起去爬香山").findViewById(R.id.tv_comment_count));
        Intent open = next(main.get(), TopicDetailActivity.class);
        assertTrue(open.getBooleanExtra("needShow", false));
        // The recorded intent is replayed into a new TopicDetailActivity, since Robolectric
        // records started activities instead of launching them.
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        // The first row of rv_reply is the topic itself, with its text in tv_detail; head is kept
        // so its counts can be read later.
        View head = waitForRow(detail, R.id.rv_reply, R.id.tv_detail, "周六一起去爬香山");

        ((EditText) detail.findViewById(R.id.et_reply)).setText("算我一个");
        tap(detail.findViewById(R.id.tv_send));
        waitForRow(detail, R.id.rv_reply, R.id.tv_reply, "算我一个");
        // Sending one reply raises the head row's reply count from 0 to 1.
        assertEquals("1", text(head, R.id.tv_reply_count));
        tap(head.findViewById(R.id.tv_like_count));
        waitFor(() -> "1".equals(text(head, R.id.tv_like_count)));

        detail.onBackPressed();
        // Back finishes the detail with result code 1, and the result is handed to MainActivity by
        // hand because Robolectric does not deliver it; the list then shows both new counts.
        assertEquals(1, shadowOf(detail).getResultCode());
        shadowOf(main.get()).receiveResult(open, 1, shadowOf(detail).getResultIntent());
        waitFor(() -> {
            View row = row(main.get(), R.id.rv_topic, R.id.tv_summary, "周六一起去爬香山");
            return row != null && "1".equals(text(row, R.id.tv_comment_count)) && "1".equals(text(row, R.id.tv_like_count));
        });
    }

    @Test
    public void topicPhotosOpenInTheViewer() {
        signIn(OWNER, PASSWORD);
        // The second argument is a comma-separated list of photo URLs on the test server, so two
        // URLs give two thumbnails in tpl_photos.
        postTopic("晒晒小区新装的健身器材", server.url() + "files/p1.png," + server.url() + "files/g01.png");
        ActivityController<MainActivity> main = openNeighbour();
        ViewGroup photos = waitForRow(main.get(), R.id.rv_topic, R.id.tv_summary, "晒晒小区新装的健身器材").findViewById(R.id.tpl_photos);
        assertEquals(2, photos.getChildCount());
        // Tapping the second thumbnail opens the viewer at index 1, as the pager assertion checks.
        tap(photos.getChildAt(1));
        Intent show = next(main.get(), ImagePagerActivity.class);
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, show).setup().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The shown page is picked by its user-visible hint, because the pager keeps neighbouring
        // page fragments alive as well.
        Fragment page = viewer.getSupportFragmentManager().getFragments().stream().filter(Fragment::getUserVisibleHint).findFirst().get();
        View big = page.getView().findViewById(R.id.img_big);
        waitFor(big::hasOnClickListeners); // the photo came from the server
        // Clicking the big photo closes the viewer.
        big.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void commentsLoadPageByPageUntilTheLast() {
        signIn(OWNER, PASSWORD);
        postTopic("物业费涨价大家怎么看", "");
        ActivityController<MainActivity> main = openNeighbour();
        // Tapping the row body also opens the detail, and the topic id is then read from the
        // intent's id extra.
        tap(waitForRow(main.get(), R.id.rv_topic, R.id.tv_summary, "物业费涨价大家怎么看").findViewById(R.id.topic_item));
        Intent open = next(main.get(), TopicDetailActivity.class);
        String token = LjshApplication.get().getLoginUser().getToken();
        // Twelve comments are posted before the detail opens; with pages of 10, the first page is
        // full and the second holds the remaining 2.
        for (int i = 1; i <= 12; i++) {
            String content = "第" + i + "楼";
            ok(cb -> HttpApi.requestTopicComment(cb, open.getStringExtra("id"), token, content, ""));
        }
        // Only create() runs at first, so Rows is built on the adapter before start and resume set
        // off the comment load.
        ActivityController<TopicDetailActivity> opening = Robolectric.buildActivity(TopicDetailActivity.class, open).create();
        RecyclerView replies = opening.get().findViewById(R.id.rv_reply);
        Rows rows = new Rows(replies.getAdapter()); // the topic's row, shown before its detail comes
        TopicDetailActivity detail = opening.start().resume().visible().get();
        // The newest comment, 第12楼, is on the first page, while 第1楼 shows only after the last page
        // has loaded.
        waitForRow(detail, R.id.rv_reply, R.id.tv_reply, "第12楼");
        assertEquals(11, replies.getAdapter().getItemCount()); // the topic and the first page of 10
        assertEquals(11, rows.count);
        // A very large scroll reaches the bottom of the list, and that asks for the next page.
        replies.scrollBy(0, 100000);
        waitFor(() -> replies.getAdapter().getItemCount() == 13); // the second page holds the last two
        assertEquals(13, rows.count);
        assertNull(rows.misfit);
        assertTrue(((LinearLayoutManager) replies.getLayoutManager()).findFirstVisibleItemPosition() > 1); // where the reader was
        // Further scrolls past the end raise the count from 13 to 14 only through the end row: the
        // topic, 12 comments and the mark.
        replies.scrollBy(0, 100000);
        replies.scrollBy(0, 100000);
        assertEquals(14, replies.getAdapter().getItemCount()); // no more requests, the end is marked
        waitForRow(detail, R.id.rv_reply, R.id.tv_reply, "第1楼");
        // The end mark is the last laid-out child, and the TextView read here is its first child.
        TextView end = (TextView) ((ViewGroup) replies.getChildAt(replies.getChildCount() - 1)).getChildAt(0);
        assertEquals("没有更多了", end.getText().toString());
        // a reply reloads the first page
        ((EditText) detail.findViewById(R.id.et_reply)).setText("第13楼");
        tap(detail.findViewById(R.id.tv_send));
        waitForRow(detail, R.id.rv_reply, R.id.tv_reply, "第13楼");
        // After the send the count is back to 11, the topic plus the refreshed first page of 10.
        assertEquals(11, rows.count);
        assertNull(rows.misfit);
    }

    @Test
    public void leavingWhileMoreTopicsLoadIsSafe() {
        signIn(OWNER, PASSWORD);
        // Eleven topics are posted so that scrolling has a further page to ask for.
        for (int i = 1; i <= 11; i++) {
            postTopic("闲置婴儿车转让" + i, "");
        }
        ActivityController<MainActivity> main = openNeighbour();
        waitForRow(main.get(), R.id.rv_topic, R.id.tv_summary, "闲置婴儿车转让11");
        ((RecyclerView) main.get().findViewById(R.id.rv_topic)).scrollBy(0, 100000); // the next page is asked for
        main.pause().stop().destroy(); // and the user leaves before it comes
        // settle lets the late answer arrive after the activity is destroyed, and the test passes
        // if nothing throws.
        settle();
    }

    /** Text given to an ellipsis view that has no width yet is cut one character a row, to three rows and "...". */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured
    public void ellipsisTextWithoutAWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EllipsisTextView summary = new EllipsisTextView(activity, null);
        // The width of 0 in the layout params leaves the view with no width when setTextEllipsis
        // measures it.
        activity.setContentView(summary, new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        summary.setTextEllipsis("谁家的猫", 0);
        // Idling the main looper runs any pending layout and posted work before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("谁家...", summary.getText().toString());
    }

    /** Opens the 邻里 tab of the main screen, with location allowed and a last known position. */
    static ActivityController<MainActivity> openNeighbour() {
        Context app = RuntimeEnvironment.getApplication();
        // Location and camera permissions are granted before the activity is built, so its
        // permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9575);
        here.setLongitude(116.4175);
        // Stamped with the current time, so any age check on the last known position sees it as
        // recent.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The tab is chosen by clicking lyt_social in the decor view, and the controller is
        // returned so tests can pause, resume or destroy the activity.
        click(main.get().getWindow().getDecorView(), R.id.lyt_social);
        return main;
    }

    /** Taps as a user who waited a second. */
    static void tap(View view) {
        allowClick();
        // performClick returns false when the view has no click listener, so the assertion also
        // catches a tap on a view that does nothing.
        assertTrue(view.performClick());
    }

    static String text(View root, int id) {
        // Throws if the row has no view with that id, or if that view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * waitFor keeps no row, so once the condition holds the list is searched again to return it.
     */
    static View waitForRow(Activity activity, int listId, int id, String text) {
        waitFor(() -> row(activity, listId, id, text) != null);
        return row(activity, listId, id, text);
    }

    /** The shown row of the list whose view id reads text; a frame passes first so the list lays out. */
    static View row(Activity activity, int listId, int id, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        RecyclerView list = activity.findViewById(listId);
        // list is null before the tab's fragment has inflated, and then nothing matches; only
        // laid-out children are searched, so a row scrolled off screen gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // isShown leaves out views hidden in the row or in any of its parents.
            if (t != null && t.isShown() && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Posts as the signed-in user, the way the publish screen sends it. */
    static void postTopic(String content, String urls) {
        UserBean user = LjshApplication.get().getLoginUser();
        // The topic goes to the user's followed community with type t02, so it appears in that
        // user's filtered list.
        ok(cb -> HttpApi.requestPublishTopic(user.getToken(), content, urls, "t02", user.getAttentionCommunityId(), cb));
    }
}
