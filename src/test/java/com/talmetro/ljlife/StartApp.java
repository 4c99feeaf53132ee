/*
 * Runs one launch of the app under Robolectric with native graphics. It grants fine location,
 * hands a GPS fix to the shadow location manager, then builds the activity the package's launch
 * intent names, with that same intent. If start-up asked for another activity, that screen is
 * built and its shown texts are printed. Its attention icon is then tapped until the screen
 * finishes, and the launcher activity is paused and resumed. Last, the launcher screen's texts are
 * printed and its decor view is drawn into a bitmap written to target/start.png.
 */
package com.talmetro.ljlife;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): stubs/server on 127.0.0.1 with the app pointed at it (AppTest), a position for the
 * location stand-in, then the manifest's launcher activity with its start-up requests; on a first start the user
 * follows the located community in LocationActivity. Prints the texts each screen shows and saves
 * target/start.png. Run by `mvn test -Dtest=StartApp`; the pom keeps it out of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so a permission check made during setup already
        // finds it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9572);
        here.setLongitude(116.4171);
        // The fix carries the current clock time rather than zero.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // The class comes from the manifest's launch intent rather than being named here, and is
        // built with that intent as a launcher would pass it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // The condition is already true, so this returns at waitFor's first check.
        waitFor(() -> true);
        // Only the first activity the launcher started is read; null means start-up asked for
        // nothing else, and the picker branch is skipped.
        Intent picker = shadowOf(main.get()).getNextStartedActivity();
        if (picker != null) {
            ActivityController<? extends Activity> location = Robolectric.buildActivity(
                    Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker).setup();
            View root = location.get().getWindow().getDecorView();
            // Blocks until the view with id lyt_now_address exists in the window's tree and is
            // visible, before any texts are printed.
            waitFor(() -> showing(root.findViewById(R.id.lyt_now_address)));
            print(location.get());
            root.findViewById(R.id.img_location_attention).performClick();
            // The click on the attention icon must end with this screen finishing; the wait ends
            // when isFinishing turns true.
            waitFor(location.get()::isFinishing);
            // Pausing and resuming runs the launcher activity's onResume again, so it can act on
            // what the picker changed before it is read.
            main.pause().resume();
        }
        View root = main.get().getWindow().getDecorView();
        // Waits for the notice view to be visible, then makes one more waitFor call before
        // printing and drawing.
        waitFor(() -> showing(root.findViewById(R.id.notice)));
        waitFor(() -> true);
        print(main.get());
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }

    /**
     * Null-tolerant, so a poll can run before the view it looks for has been inflated.
     */
    private static boolean showing(View view) {
        return view != null && view.isShown();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk over visible views only: isShown is false for every child of a hidden view,
     * so a hidden subtree is skipped whole. Each non-empty TextView prints one line, including
     * buttons and edit texts, which extend TextView. Empty TextViews and views that are not groups
     * print nothing.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
