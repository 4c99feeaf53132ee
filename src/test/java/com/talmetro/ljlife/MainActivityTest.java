/*
 * Drives MainActivity under Robolectric. One test checks that the first start shows the community
 * tab and opens LocationActivity. The other checks how the bottom tabs, the more popup and the
 * goods broadcast decide which fragment shows and which tab icon is selected. shown picks the
 * visible fragment of a class from the support fragment manager. tap waits out the gap between
 * taps, clicks a tab by id and runs the main looper.
 */
package com.talmetro.ljlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;

import com.talmetro.ljlife.ui.activity.LocationActivity;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.fragment.CommunityFragment;
import com.talmetro.ljlife.ui.fragment.MyFragment;
import com.talmetro.ljlife.ui.fragment.NeighbourFragment;
import com.talmetro.ljlife.ui.fragment.ShoppingFragment;
import com.talmetro.ljlife.ui.view.FunctionPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    /** The one fragment of that class that shows, or null. */
    private static Fragment shown(FragmentActivity activity, Class<?> type) {
        // Fragments that were added but are hidden are skipped, so null means the fragment is
        // absent or hidden.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static void tap(MainActivity activity, int tab) throws InterruptedException {
        // 510 ms is just over the 500 ms gap, so each tap counts.
        Thread.sleep(510); // MainActivity drops taps less than 500 ms apart
        click(activity.getWindow().getDecorView(), tab);
        // The condition is already true, so this idles the main looper once and runs what the
        // click posted.
        waitFor(() -> true);
    }

    @Test
    public void firstStartOpensTheCommunityPicker() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(shown(activity, CommunityFragment.class));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        // On the first start the picker is opened with backFlag set to true.
        assertTrue(next.getBooleanExtra("backFlag", false));
    }

    @Test
    public void tabsSwitchOnTapAndOnTheGoodsBroadcast() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.id.lyt_social);
        assertNotNull(shown(activity, NeighbourFragment.class));
        assertTrue(activity.findViewById(R.id.img_social).isSelected());
        tap(activity, R.id.lyt_my);
        assertNotNull(shown(activity, MyFragment.class));
        assertTrue(shown(activity, NeighbourFragment.class) == null);
        // The more tab opens a popup instead of switching fragments, so MyFragment keeps showing.
        tap(activity, R.id.lyt_more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof FunctionPopupWindow && popup.isShowing());
        assertNotNull(shown(activity, MyFragment.class));

        // The broadcast arrives through the looper, so waitFor runs the looper until
        // ShoppingFragment shows; the selected icon then moves from the my tab to the goods tab.
        activity.sendBroadcast(new Intent("action.goto.ShoppingFragment"));
        waitFor(() -> shown(activity, ShoppingFragment.class) != null);
        assertFalse(activity.findViewById(R.id.img_my).isSelected());
        assertTrue(activity.findViewById(R.id.img_goods).isSelected());
    }
}
