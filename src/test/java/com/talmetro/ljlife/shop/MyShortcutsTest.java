/*
 * Checks the shortcut grid of the 我的 tab on MainActivity: each tapped shortcut starts its page,
 * and a visitor is sent to sign in. openMy builds the activity, switches tabs, waits for more than
 * nine grid items and then drains the intents recorded during setup. After that, opened() and the
 * asserts see only what the following tap started. The main field, set by openMy, is shared by all
 * these helpers.
 */
package com.talmetro.ljlife.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.activity.MyCommunityActivity;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.util.UrlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** A tall screen, so the whole grid shows. */
@Config(qualifiers = "h1000dp")
public class MyShortcutsTest extends AppTest {
    private MainActivity main;

    /** Taps the item of the 我的 tab's shortcut grid that has that label. */
    private void tap(String label) {
        // Only laid-out children are searched, so a label outside the drawn part of the grid ends
        // in the AssertionError below.
        RecyclerView grid = main.findViewById(R.id.grid_firm);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView firm = grid.getChildAt(i).findViewById(R.id.firm);
            if (firm != null && label.equals(firm.getText().toString())) {
                firm.performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    private void openMy() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.lyt_my);
        waitFor(() -> main.findViewById(R.id.grid_firm) != null && ((RecyclerView) main.findViewById(R.id.grid_firm)).getChildCount() > 9);
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    /**
     * Takes the next recorded start and returns its extra_url, which is where the web pages opened
     * from this tab carry their address.
     */
    private String opened() {
        return shadowOf(main).getNextStartedActivity().getStringExtra("extra_url");
    }

    @Test
    public void shortcutsOpenTheirPages() {
        signIn(OWNER, PASSWORD);
        openMy();
        click(main.getWindow().getDecorView(), R.id.rl_order);
        assertEquals(UrlUtil.MYGOODS_ALLORDERS, opened());
        tap("居务公开");
        assertEquals(UrlUtil.COMMUNITYNOTICE + "communityId=9bf278c65b114aa3bb0f7e22b4d7eb05&communityName=%E5%92%8C%E5%B9%B3%E9%87%8C%E5%B0%8F%E5%8C%BA", opened());
        tap("我的小区");
        assertEquals(MyCommunityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void visitorIsSentToSignIn() {
        openMy(); // no community chosen yet (as after logging out): the notices once crashed here
        for (String label : new String[]{"居务公开", "我的房屋"}) {
            tap(label);
            // The label is passed as the assertion message, so a failure names the shortcut that
            // went wrong.
            assertEquals(label, SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
