/*
 * Robolectric tests of how a visitor picks a community: the nearby list in LocationActivity, whose
 * header shows the located community or a failure, the search in LocationSearchActivity, and the
 * two list adapters driven directly. Each test waits with waitFor until the adapter reaches an
 * expected row count or row text. It then reads rows through text(), which lays the list out
 * first, and checks the started activity, the SharedPrefs visitor fields and whether the activity
 * finishes.
 */
package com.talmetro.ljlife.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.CommunityItemBean;
import com.talmetro.ljlife.bean.CommunityListBean;
import com.talmetro.ljlife.ui.activity.LocationActivity;
import com.talmetro.ljlife.ui.activity.LocationSearchActivity;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.activity.WebViewActivity;
import com.talmetro.ljlife.ui.adapter.LocationAdapter;
import com.talmetro.ljlife.ui.adapter.LocationSearchAdapter;
import com.talmetro.ljlife.ui.view.FormItemLayout;
import com.talmetro.ljlife.util.SharedPrefs;
import com.talmetro.ljlife.util.UrlUtil;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LocationTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void visitorPicksTheNearbyCommunity() throws Exception {
        // Location is granted and a fixed GPS position is stored as the last known one before the
        // activity is built, so the position is ready when the activity's setup asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.471);
        here.setLatitude(39.995);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The "installFlag" extra is what the last steps depend on: following a community here
        // stores it for the visitor, starts MainActivity and finishes this screen.
        Activity activity = Robolectric.buildActivity(LocationActivity.class, new Intent().putExtra("installFlag", true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_address);
        // Four rows are the header plus three communities. The count alone is not enough to wait
        // for, because the header only shows "望京花园" once the located community has arrived.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && text(list, 0, R.id.tv_location_neighbour_name).equals("望京花园"));
        assertEquals("陆家嘴公寓", text(list, 3, R.id.tv_neighbour_name));
        // The header is row 0, and its lyt_header opens the community's detail page with the
        // community id appended to UrlUtil.HOUSEDETAIL.
        click(list.getChildAt(0), R.id.lyt_header);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(UrlUtil.HOUSEDETAIL + "cm02", web.getStringExtra("extra_url"));

        // A second click in the same test is preceded by allowClick(), as in every test here that
        // clicks more than once.
        allowClick();
        click(list.getChildAt(0), R.id.img_location_attention);
        assertEquals("cm02", SharedPrefs.getVisitorsCommunityId());
        assertEquals("望京花园", SharedPrefs.getVisitorsCommunityName());
        // getNextStartedActivity removes the web page intent from the queue, so the next intent
        // here is the MainActivity one started by following.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAPositionOnlyTheListShows() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No last known location is set, so locating fails and the header shows "定位失败" instead of
        // a community.
        Activity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_address);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && text(list, 0, R.id.tv_location_state).equals("定位失败"));
        // the failed header stays for 3 s, then it is dropped and the first row is a community
        assertEquals(4, list.getAdapter().getItemCount());
        // Advancing the main looper by three seconds runs the delayed removal of the failed
        // header, which takes the count from 4 down to 3.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("和平里小区", text(list, 0, R.id.tv_neighbour_name));
        // a pull reloads the rows where they stood
        Rows rows = new Rows(list.getAdapter());
        // The pull is made on the list's parent, which is the view that handles refreshing; the
        // reload has to end again at three rows.
        pullToRefresh((View) list.getParent());
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertNull(rows.misfit);
    }

    /** The nearby list's header comes before every community, and when locating failed it is dropped 3 s later; a community list's loading row comes and goes after its last community. */
    @Test
    public void communityListsKeepTheirRowsInStep() {
        // The activity here only serves as a Context for the adapters and views built by hand, and
        // none of its own rows are read.
        Activity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        CommunityListBean nearby = new CommunityListBean();
        nearby.data = new ArrayList<>();
        for (String name : new String[]{"和平里小区", "望京花园"}) {
            CommunityItemBean community = new CommunityItemBean();
            community.communityName = name;
            nearby.data.add(community);
        }
        LocationSearchAdapter adapter = new LocationSearchAdapter(activity);
        adapter.setData(nearby);
        // Starting with the failed header puts it at adapter position 0, which shifts the two
        // communities down to positions 1 and 2.
        adapter.setHeaderType(adapter.HEADERTYPE_FAILE);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Without an item animator, the removed header view is not kept on as a disappearing
        // child, so getChildCount counts exactly the two community rows.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        assertEquals("定位失败", text(list, 0, R.id.tv_location_state));
        assertEquals("和平里小区", text(list, 1, R.id.tv_neighbour_name));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("和平里小区", text(list, 0, R.id.tv_neighbour_name));
        assertEquals("望京花园", text(list, 1, R.id.tv_neighbour_name));
        assertEquals(2, list.getChildCount());

        // With two communities the loading row belongs at index 2, after the last one. Turning
        // loading on and then off should therefore take the count from 2 to 3 and back to 2, as
        // the expected notice string records.
        LocationAdapter communities = new LocationAdapter(activity, false);
        communities.setData(nearby.data);
        assertEquals("+2=3 -2=2", notices(communities, () -> {
            communities.setLoading(true);
            communities.setLoading(false);
        }));
    }

    @Test
    public void visitorSearchesACommunityByName() {
        // LocationActivity is built first so that the test can check that picking a search result
        // finishes it too.
        Activity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        Activity activity = Robolectric.buildActivity(LocationSearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_address);
        EditText edit = ((FormItemLayout) activity.findViewById(R.id.search_view)).getEditText();
        // The search field is given focus before the IME search action, in the way a user typing
        // in it would have it.
        shadowOf(activity).setCurrentFocus(edit);
        // A name that matches nothing has to reveal the lyt_null view rather than an empty list.
        edit.setText("不存在");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.findViewById(R.id.lyt_null).getVisibility() == View.VISIBLE);

        edit.setText("陆家嘴");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only "陆家嘴公寓" matches "陆家嘴", so one row is expected, and the empty view must be hidden
        // again.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_null).getVisibility());
        Rows rows = new Rows(list.getAdapter());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the same search again replaces the row
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNull(rows.misfit);
        assertEquals("陆家嘴公寓", text(list, 0, R.id.tv_neighbour_name));
        // Following from the search stores the visitor's community id and closes both the search
        // screen and the location screen.
        click(list.getChildAt(0), R.id.img_attention);
        assertEquals("cm03", SharedPrefs.getVisitorsCommunityId());
        assertTrue(activity.isFinishing());
        assertTrue(location.isFinishing());
    }

    /** The text of a view in a row; the list is laid out first, as the next frame would do. */
    static String text(RecyclerView list, int row, int id) {
        // The list is measured and laid out at 1080 by 1920 exactly, so getChildAt(row) finds the
        // visible child for that row. Rows past the bottom edge would have no child here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // String.valueOf turns the TextView's CharSequence into a String for equality checks.
        return String.valueOf(((TextView) list.getChildAt(row).findViewById(id)).getText());
    }
}
