package com.talmetro.ljlife.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.common.util.TimeUtil;
import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.activity.BindHouseActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BindHouseTest extends AppTest {
    @Test
    public void bindHouse() {
        System.out.println("TIME " + System.currentTimeMillis());
        signIn(OWNER, PASSWORD);
        Activity a = Robolectric.buildActivity(BindHouseActivity.class).setup().get();
        click(a.getWindow().getDecorView(), R.id.city);
        waitFor(() -> find(a, "上海市") != null);
        System.out.println("FOUND");
    }

    static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    static TextView find(View v, String text) {
        TextView hit = null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) hit = (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) hit = t;
            }
        return hit;
    }
}
