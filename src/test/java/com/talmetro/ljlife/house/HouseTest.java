/*
 * Robolectric tests that bind a house to the signed-in user and drive the bind form's room list.
 * Each test signs in, builds MyHouseListActivity or BindHouseActivity, and steps through the
 * screens by tapping shown text. Because the screens fill asynchronously, every step waits on a
 * condition before acting on it. A result passes from the form back to the list by hand: the
 * started intent is read from the shadow and fed back with receiveResult. The tap and find helpers
 * at the end are package-visible; find searches the whole decor view and prefers the last shown
 * match.
 */
package com.talmetro.ljlife.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.BindHouseActivity;
import com.talmetro.ljlife.ui.activity.MyHouseListActivity;
import com.talmetro.ljlife.ui.adapter.RelateHouseAdapter;
import com.talmetro.ljlife.ui.fragment.HouseListFragment;
import com.talmetro.ljlife.ui.view.FormItemLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class HouseTest extends AppTest {
    /**
     * Full house strings as the my-houses list shows them. H01 must already be bound for OWNER.
     * H04 is the city, community and room picked in the first test, joined with no separator.
     */
    private static final String H01 = "北京市和平里小区3号楼2单元101", H04 = "上海市陆家嘴公寓8号楼1单元1201";

    /** My houses: "add" opens the bind form (city by pinyin letter, community, room, owner hint), then the new house is chosen. */
    @Test
    public void bindAHouseFromMyHousesAndChooseIt() throws Exception {
        signIn(OWNER, PASSWORD);
        Activity mine = Robolectric.buildActivity(MyHouseListActivity.class).setup().get();
        // The existing H01 row shows that the list has finished loading before "add" is tapped.
        waitFor(() -> find(mine, H01) != null);
        tap(mine, "添加关联房屋");
        ShadowActivity.IntentForResult bind = shadowOf(mine).getNextStartedActivityForResult();
        // Request code 1 is how the list later matches the form's result, which is handed back
        // with the same intent.
        assertEquals(1, bind.requestCode);
        // The form is built from the intent the list started, so it sees whatever extras the list
        // put in.
        Activity form = Robolectric.buildActivity(BindHouseActivity.class, bind.intent).setup().get();
        tap(form, "城市");
        waitFor(() -> find(form, "上海市") != null);
        // The letter index must already show S, the index letter that 上海市 sits under, before the
        // city is tapped.
        assertEquals(View.VISIBLE, find(form, "S").getVisibility());
        tap(form, "上海市");
        waitFor(() -> find(form, "陆家嘴公寓") != null);
        tap(form, "陆家嘴公寓");
        waitFor(() -> find(form, "8号楼1单元1201") != null);
        tap(form, "8号楼1单元1201");
        // Lets the posted work from picking the room finish before the owner field is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText owner = form.findViewById(R.id.owner_name);
        owner.performClick();
        // After the click the field holds the owner hint with the first character masked.
        assertEquals("*六", owner.getText().toString());
        owner.setText("赵六");
        tap(form, "保存");
        // Saving is asynchronous, and the form finishes only once the bind succeeds.
        waitFor(form::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Feeding the form's result code back is what makes the list show the new house, H04.
        shadowOf(mine).receiveResult(bind.intent, shadowOf(form).getResultCode(), null);
        waitFor(() -> find(mine, H04) != null);
        tap(mine, H04);
        waitFor(() -> "切换成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Bind form rules: fields are asked for in order, the room search narrows the list, a wrong owner name shows the server's message. */
    @Test
    public void bindFormRules() throws Exception {
        signIn(OWNER, PASSWORD);
        Activity form = Robolectric.buildActivity(BindHouseActivity.class).setup().get();
        // Nothing is chosen yet, so the first rule, choosing a city, is the one reported.
        tap(form, "保存");
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        tap(form, "城市");
        waitFor(() -> find(form, "北京市") != null);
        tap(form, "北京市");
        waitFor(() -> find(form, "和平里小区") != null);
        tap(form, "和平里小区");
        // Both rooms must be listed so that the search below has one to filter out.
        waitFor(() -> find(form, "3号楼2单元101") != null && find(form, "3号楼2单元102") != null);
        // loading and the end mark share one footer row: while one stays, the other only changes it
        RelateHouseAdapter rooms = (RelateHouseAdapter) ((RecyclerView) form.findViewById(R.id.rv_roomlist)).getAdapter();
        // With two rooms, the shared footer is the third row, and the expected notices follow the
        // rule above.
        assertEquals("+2=3 ~2=3 ~2=3 -2=2", notices(rooms, () -> {
            rooms.setNotMore(true);
            rooms.setLoading(true);
            rooms.setLoading(false);
            rooms.setNotMore(false);
        }));
        FormItemLayout search = (FormItemLayout) form.findViewById(R.id.search_view);
        search.getEditText().setText("102");
        // Advances the main looper's clock three seconds so that any delayed work posted by the
        // text change runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> find(form, "3号楼2单元101") == null);
        tap(form, "3号楼2单元102");
        // Lets the room choice apply before the owner name is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.owner_name)).setText("张三");
        tap(form, "保存");
        waitFor(() -> "业主姓名不正确".equals(ShadowToast.getTextOfLatestToast()));
        // On the server's refusal the form stays open for another try.
        assertFalse(form.isFinishing());
    }

    /** The bind form's room list: the pages' rows are announced where they go; a refresh or a search, by the key or the icon, starts at its first page. */
    @Test
    public void roomPagesAndSearches() throws Exception {
        signIn(OWNER, PASSWORD);
        BindHouseActivity form = Robolectric.buildActivity(BindHouseActivity.class).setup().get();
        // A one-slot array so that the anonymous callback can set it.
        Rows[] rows = new Rows[1];
        // Registered before any city is chosen so the callback sees HouseListFragment when it is
        // created. The false argument limits it to this fragment manager, not child managers.
        form.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle state) {
                // Rows wraps the room adapter as soon as the fragment's view exists, so it sees
                // every later notification.
                if (f instanceof HouseListFragment) rows[0] = new Rows(((RecyclerView) f.getView().findViewById(R.id.rv_roomlist)).getAdapter());
            }
        }, false);
        tap(form, "城市");
        waitFor(() -> find(form, "北京市") != null);
        tap(form, "北京市");
        waitFor(() -> find(form, "望京花园") != null);
        tap(form, "望京花园");
        waitFor(() -> find(form, "1号楼1单元501") != null);
        RecyclerView list = form.findViewById(R.id.rv_roomlist);
        RelateHouseAdapter adapter = (RelateHouseAdapter) list.getAdapter();
        nextPage(list);
        assertNull(rows[0].misfit);
        list.scrollToPosition(0); // a pull starts at the top
        pullToRefresh((View) list.getParent());
        // A count below 23 is taken to mean the list fell back to its first page.
        waitFor(() -> adapter.getItemCount() < 23);
        nextPage(list); // the end of the list reached before does not hold

        FormItemLayout search = (FormItemLayout) form.findViewById(R.id.search_view);
        search.getEditText().setText("2号楼");
        // The activity reports the search field as focused, as it would be while the user types.
        shadowOf(form).setCurrentFocus(search.getEditText());
        // Runs the search with the keyboard's search key; the next search uses the icon instead.
        search.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> adapter.getItemCount() < 23);
        // The first matching row must be at the top once the list is scrolled back.
        assertNotNull(first(form, list, "2号楼1单元101"));
        nextPage(list);
        search.getEditText().setText("501");
        search.getLeftImage().performClick();
        waitFor(() -> adapter.getItemCount() < 20);
        assertNotNull(first(form, list, "1号楼1单元501"));
    }

    /** Scrolls to the end of the list and waits for the next page. */
    private static void nextPage(RecyclerView list) {
        // 100000 pixels is far past the end of the list. A load must start at once and then end,
        // or the assertion or the wait fails.
        list.scrollBy(0, 100000);
        assertTrue(((RelateHouseAdapter) list.getAdapter()).isLoading());
        waitFor(() -> !((RelateHouseAdapter) list.getAdapter()).isLoading());
    }

    private static TextView first(Activity activity, RecyclerView list, String text) {
        // The top rows must be laid out and shown, because find skips views that are not shown.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity, text);
    }

    /** My houses with nothing bound; a house bound meanwhile shows at a pull to refresh. */
    @Test
    public void noHouseYet() {
        // NEWCOMER has no bound house, so the list reports that in a toast.
        signIn(NEWCOMER, PASSWORD);
        MyHouseListActivity mine = Robolectric.buildActivity(MyHouseListActivity.class).setup().get();
        waitFor(() -> "还没有绑定房屋".equals(ShadowToast.getTextOfLatestToast()));
        // Binds a house straight through HttpApi, outside the UI, while the list is already open.
        ok(cb -> HttpApi.requestRelateHouse(LjshApplication.get().getLoginUser().getToken(), "h03", "王五", cb));
        // Called directly, as a pull to refresh would call it.
        mine.onRefresh();
        waitFor(() -> find(mine, "北京市望京花园1号楼1单元501") != null);
    }

    /** Turned (recreated) while the city list is open, the form comes back with it. */
    @Test
    public void bindFormIsRecreatedWithItsCityList() throws Exception {
        signIn(OWNER, PASSWORD);
        ActivityController<BindHouseActivity> controller = Robolectric.buildActivity(BindHouseActivity.class).setup();
        tap(controller.get(), "城市");
        waitFor(() -> find(controller.get(), "上海市") != null);
        // The recreated activity is a new instance, so find searches its own decor view for the
        // restored list.
        Activity form = controller.recreate().get();
        waitFor(() -> find(form, "上海市") != null);
    }

    /** Taps the clickable view around the last shown text (the top fragment's), a while after the last tap. */
    static void tap(Activity activity, String text) throws Exception {
        allowClick();
        View v = find(activity, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static TextView find(View v, String text) {
        // isShown is true only if this view and all its ancestors are visible and attached.
        TextView hit = v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()) ? (TextView) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            // A later match in depth-first order replaces an earlier one, so the view added last
            // wins, such as the fragment on top.
            if (t != null) hit = t;
        }
        return hit;
    }
}
