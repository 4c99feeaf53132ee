package com.talmetro.ljlife.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.ui.activity.LocationActivity;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LocationTest extends AppTest {
    @Test
    public void visitorPicksTheNearbyCommunity() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.471);
        here.setLatitude(39.995);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity activity = Robolectric.buildActivity(LocationActivity.class, new Intent().putExtra("installFlag", true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_address);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && text(list, R.id.tv_location_neighbour_name).equals("望京花园"));
        System.out.println("TIME " + System.currentTimeMillis());
        click(list.getChildAt(0), R.id.img_location_attention);
        assertEquals("cm02", SharedPrefs.getVisitorsCommunityId());
        assertEquals("望京花园", SharedPrefs.getVisitorsCommunityName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static String text(RecyclerView list, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return String.valueOf(((TextView) list.getChildAt(0).findViewById(id)).getText());
    }
}
