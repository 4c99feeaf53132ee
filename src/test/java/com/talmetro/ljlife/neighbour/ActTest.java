/*
 * Robolectric tests for the activity list on the 邻里 tab and for an activity's detail screen. Each
 * test first creates activities on the server with postAct, which calls HttpApi directly. It then
 * reaches them through the UI with openAct, which opens MainActivity's neighbour tab, switches to
 * the activity list and taps the row with the title. Row lookups, taps and text reads come from
 * TopicTest's helpers. The detail screen's first row is the activity header, and comments follow
 * it. Some tests keep a second detail screen or a recreated MainActivity to check state that
 * outlives one screen.
 */
package com.talmetro.ljlife.neighbour;

import static com.talmetro.ljlife.neighbour.TopicTest.openNeighbour;
import static com.talmetro.ljlife.neighbour.TopicTest.tap;
import static com.talmetro.ljlife.neighbour.TopicTest.text;
import static com.talmetro.ljlife.neighbour.TopicTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.constant.IntentConstant;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.ActDetailActivity;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.fragment.ActFragment;
import com.talmetro.ljlife.ui.fragment.TopicFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The activity list of the 邻里 tab and an activity's detail screen. */
public class ActTest extends AppTest {

    /**
     * The header row is found by its title. Its location is the fixed place that postAct always
     * sends, and its comment count has to change in place after a comment is sent.
     */
    @Test
    public void browseActivitiesAndComment() {
        signIn(OWNER, PASSWORD);
        postAct("端午节包粽子", OWNER);
        ActDetailActivity detail = openAct("端午节包粽子");
        View head = waitForRow(detail, R.id.rv_reply, R.id.act_title, "端午节包粽子");
        assertEquals("社区活动室", text(head, R.id.tv_act_loc));
        assertEquals("评论(0)", text(head, R.id.comment_count));
        ((EditText) detail.findViewById(R.id.et_reply)).setText("带孩子一起来");
        tap(detail.findViewById(R.id.tv_send));
        waitForRow(detail, R.id.rv_reply, R.id.tv_reply, "带孩子一起来");
        // The same header view must show the new count after the comment goes out.
        assertEquals("评论(1)", text(head, R.id.comment_count));
    }

    /**
     * Twelve comments are posted before the screen opens so that they span two pages of ten.
     */
    @Test
    public void commentsLoadPageByPage() {
        signIn(OWNER, PASSWORD);
        postAct("广场舞比赛", OWNER);
        Intent open = openAct("广场舞比赛").getIntent();
        String token = LjshApplication.get().getLoginUser().getToken();
        for (int i = 1; i <= 12; i++) {
            String content = "第" + i + "楼";
            // content is a fresh variable on each pass, so the lambda can capture it.
            ok(cb -> HttpApi.requestActComment(cb, open.getStringExtra("activeId"), token, content, ""));
        }
        // A new detail screen from the same intent loads the comments that were just posted.
        ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class, open).setup().get();
        RecyclerView replies = detail.findViewById(R.id.rv_reply);
        waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() == 11); // the activity and the first page of 10
        // Rows starts watching after the first page, so it records only the second page's
        // notifications.
        Rows rows = new Rows(replies.getAdapter());
        replies.scrollBy(0, 100000);
        waitFor(() -> replies.getAdapter().getItemCount() == 13); // the second page holds the last two
        // Rows' count must agree with the adapter, so every inserted row was announced.
        assertEquals(13, rows.count);
        assertNull(rows.misfit);
        assertTrue(((LinearLayoutManager) replies.getLayoutManager()).findFirstVisibleItemPosition() > 1); // where the reader was
    }

    /**
     * A second screen is built before the user applies, so it still holds the state from before
     * applying.
     */
    @Test
    public void applyForAnActivity() {
        signIn(OWNER, PASSWORD);
        postAct("小区羽毛球赛", OWNER);
        ActDetailActivity detail = openAct("小区羽毛球赛");
        ActDetailActivity earlier = Robolectric.buildActivity(ActDetailActivity.class, detail.getIntent()).setup().get();
        View apply = waitForRow(detail, R.id.rv_reply, R.id.act_title, "小区羽毛球赛").findViewById(R.id.tv_act_apply);
        assertEquals("我要报名", ((TextView) apply).getText().toString());
        tap(apply);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog shows the signed-in user's number, and OWNER is that number.
        assertEquals(OWNER, text(dialog, R.id.tv_tel));
        click(dialog, R.id.tv_no); // 取消 only closes the dialog: nothing is sent
        // Gives the dialog time to close before checking that it is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShown());
        assertEquals("我要报名", ((TextView) apply).getText().toString());
        tap(apply);
        // The second tap is expected to show the same dialog again, so its decor view is reused.
        click(dialog, R.id.tv_yes);
        waitFor(() -> "报名成功".equals(text(dialog, R.id.title)));
        // The apply button changes its label once the server accepts.
        assertEquals("已报名", ((TextView) apply).getText().toString());
        // The success dialog is expected to close on its own within three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShown());
        tap(apply);
        // Once the user has applied, a further tap only shows a toast, not the dialog.
        assertEquals("已报名", ShadowToast.getTextOfLatestToast());

        // a screen opened before the application still offers it, and the server turns it down
        tap(waitForRow(earlier, R.id.rv_reply, R.id.act_title, "小区羽毛球赛").findViewById(R.id.tv_act_apply));
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(again, R.id.tv_yes);
        waitFor(() -> "您已报名该活动".equals(text(again, R.id.title)));
    }

    /**
     * One activity is posted with a contact number and one with an empty number.
     */
    @Test
    public void callTheOrganiser() {
        signIn(OWNER, PASSWORD);
        postAct("周末跳蚤市场", "13912345678");
        postAct("楼道大扫除", "");
        ActDetailActivity detail = openAct("周末跳蚤市场");
        tap(waitForRow(detail, R.id.rv_reply, R.id.act_title, "周末跳蚤市场").findViewById(R.id.tv_act_call));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
        // without a contact number there is nothing to call
        ActDetailActivity other = openAct("楼道大扫除");
        // An empty number hides the call button on the header row.
        assertFalse(waitForRow(other, R.id.rv_reply, R.id.act_title, "楼道大扫除").findViewById(R.id.tv_act_call).isShown());
    }

    @Test
    public void shareAnActivityStopsAtTheMissingApps() {
        signIn(OWNER, PASSWORD);
        postAct("中秋赏月晚会", OWNER);
        ActDetailActivity detail = openAct("中秋赏月晚会");
        View share = waitForRow(detail, R.id.rv_reply, R.id.act_title, "中秋赏月晚会").findViewById(R.id.tv_act_share);
        tap(share);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.lyt_qq);
        // The share's outcome is read from the last broadcast the application sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1); // QQ isn't installed: the share ends in an error
        assertEquals(IntentConstant.ACTION_SHARE_WEB_VIEW, answer.getAction());
        // The default of -1 makes a missing status extra fail the assertion.
        assertEquals(IntentConstant.VALUE_ERROR, answer.getIntExtra(IntentConstant.EXTRA_STATUS, -1));
    }

    @Test
    public void shareAnActivityToWeiboCarriesItsTitleAndPage() {
        signIn(OWNER, PASSWORD);
        postAct("重阳登高", OWNER);
        ActDetailActivity detail = openAct("重阳登高");
        tap(waitForRow(detail, R.id.rv_reply, R.id.act_title, "重阳登高").findViewById(R.id.tv_act_share));
        // Picks the lyt_weibo entry in the share dialog.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.lyt_weibo);
        Uri page = shadowOf(detail).getNextStartedActivity().getData(); // Weibo isn't installed: its web share page
        assertEquals("重阳登高", page.getQueryParameter("title"));
        // The shared page is the app's download page, not the activity itself.
        assertEquals("http://share.example/static/appDownload/download.html", page.getQueryParameter("url"));
    }

    /**
     * Eleven activities, so the list has more than its first page. The last one posted is expected
     * on the first page.
     */
    @Test
    public void leavingWhileMoreActivitiesLoadIsSafe() {
        signIn(OWNER, PASSWORD);
        for (int i = 1; i <= 11; i++) {
            postAct("第" + i + "期读书会", OWNER);
        }
        ActivityController<MainActivity> controller = openNeighbour();
        MainActivity main = controller.get();
        waitFor(() -> main.findViewById(R.id.rb_act) != null && main.findViewById(R.id.rb_act).hasOnClickListeners());
        main.findViewById(R.id.rb_act).performClick();
        waitForRow(main, R.id.rv_act, R.id.tv_act_title, "第11期读书会");
        ((RecyclerView) main.findViewById(R.id.rv_act)).scrollBy(0, 100000); // the next page is asked for
        controller.pause().stop().destroy(); // and the user leaves before it comes
        // Runs the pending work after the screen is gone. The test passes only if nothing throws.
        settle();
    }

    /**
     * The neighbour fragment's child manager restores its two lists after recreation rather than
     * adding a second pair.
     */
    @Test
    public void restoredNeighbourTabKeepsOneListOfEachKind() {
        ActivityController<MainActivity> controller = openNeighbour();
        waitFor(() -> controller.get().findViewById(R.id.rb_act) != null && controller.get().findViewById(R.id.rb_act).hasOnClickListeners());
        // The activity list is shown before recreation, yet afterwards the topic list must be the
        // visible one.
        controller.get().findViewById(R.id.rb_act).performClick();
        waitFor(() -> true);
        controller.recreate(); // as after a rotation
        waitFor(() -> true);
        Fragment neighbour = controller.get().getSupportFragmentManager().findFragmentByTag("social");
        List<Fragment> lists = neighbour.getChildFragmentManager().getFragments();
        // Exactly two children: one topic list and one activity list.
        assertEquals(2, lists.size());
        assertEquals(1, lists.stream().filter(f -> f instanceof TopicFragment && !f.isHidden()).count());
        assertTrue(lists.stream().filter(f -> f instanceof ActFragment).allMatch(Fragment::isHidden));
    }

    /** Opens the activity with this title from the activity list of the 邻里 tab. */
    static ActDetailActivity openAct(String title) {
        MainActivity main = openNeighbour().get();
        // The tab's buttons get their listeners asynchronously, so the wait comes before the
        // click.
        waitFor(() -> main.findViewById(R.id.rb_act) != null && main.findViewById(R.id.rb_act).hasOnClickListeners());
        main.findViewById(R.id.rb_act).performClick();
        waitForRow(main, R.id.rv_act, R.id.tv_act_title, title).performClick();
        // Robolectric does not launch the activity that was started, so the detail screen is built
        // from the intent that MainActivity started.
        return Robolectric.buildActivity(ActDetailActivity.class, next(main, ActDetailActivity.class)).setup().get();
    }

    /**
     * Publishes an activity as the signed-in user with fixed content, no image, the category id
     * "t11", a fixed place and fixed start and end times. Only the title and the phone vary.
     */
    static void postAct(String title, String phone) {
        UserBean user = LjshApplication.get().getLoginUser();
        ok(cb -> HttpApi.requestPublishActive(user.getToken(), "欢迎邻居们参加", "", "t11", "社区活动室", title, phone,
                "2030-06-01 09:00", "2030-06-01 11:00", cb));
    }
}
