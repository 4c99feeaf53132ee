/*
 * Robolectric tests for the publish form that the 邻里 tab opens, in its topic mode and its activity
 * mode. startPublish taps 发布 on MainActivity's neighbour tab and returns the intent it started.
 * The tests build PublishActivity from that intent, fill it in and send it. The result is then
 * handed back to MainActivity, and the new row is found in the list. pickType, pickTime and
 * pickPhoto drive the category grid, the year wheel in the time dialog and the album pick. The
 * form's field checks, the emoji filter and recreation are tested on PublishActivity built
 * directly, and PhotoLayout's row measuring is tested alone.
 */
package com.talmetro.ljlife.neighbour;

import static com.talmetro.ljlife.neighbour.TopicTest.openNeighbour;
import static com.talmetro.ljlife.neighbour.TopicTest.tap;
import static com.talmetro.ljlife.neighbour.TopicTest.text;
import static com.talmetro.ljlife.neighbour.TopicTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.GridView;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.TypeBean;
import com.talmetro.ljlife.ui.activity.MainActivity;
import com.talmetro.ljlife.ui.activity.PublishActivity;
import com.talmetro.ljlife.ui.fragment.TopicCreateFragment;
import com.talmetro.ljlife.ui.view.PhotoLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting a topic and publishing an activity from the 邻里 tab; the rules of the form. */
public class PublishTest extends AppTest {

    /**
     * Sends a topic with a category, one photo and text, then finds it in the topic list.
     */
    @Test
    public void postATopicWithAPhoto() throws Exception {
        signIn(OWNER, PASSWORD);
        ActivityController<MainActivity> main = openNeighbour();
        Intent open = startPublish(main.get(), false);
        // The form's mode comes from the "type" extra, and 0 is the default when it is missing.
        assertEquals(TopicCreateFragment.TYPE_TOPIC, open.getIntExtra("type", 0));
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, open).setup().get();
        // The community label as the form shows it for OWNER's current house.
        assertEquals("和平里小", text(publish.getWindow().getDecorView(), R.id.t_address));
        pickType(publish, R.id.choose_type, "邻里互助");
        assertEquals("邻里互助", text(publish.getWindow().getDecorView(), R.id.t_type));
        pickPhoto(publish);
        ((EditText) publish.findViewById(R.id.edit_content)).setText("谁家的猫跑丢了？在3号楼下");
        // tv_right is the form's send button.
        tap(publish.findViewById(R.id.tv_right));
        waitFor(publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        // Only after the result is handed back is the topic list expected to show the new row.
        shadowOf(main.get()).receiveResult(open, Activity.RESULT_OK, null);
        View row = waitForRow(main.get(), R.id.rv_topic, R.id.tv_summary, "谁家的猫跑丢了？在3号楼下");
        assertEquals("邻里互助", text(row, R.id.tv_label));
        // The one picked photo gives exactly one child in the row's photo layout.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.tpl_photos)).getChildCount());
    }

    @Test
    public void publishAnActivityWithItsTimes() throws Exception {
        signIn(OWNER, PASSWORD);
        ActivityController<MainActivity> main = openNeighbour();
        Intent open = startPublish(main.get(), true);
        assertEquals(TopicCreateFragment.TYPE_ACTIVE, open.getIntExtra("type", 0));
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, open).setup().get();
        // The contact phone starts filled with the signed-in user's number.
        assertEquals(OWNER, ((EditText) publish.findViewById(R.id.edit_phone)).getText().toString());
        ((EditText) publish.findViewById(R.id.edit_title)).setText("亲子绘本共读");
        ((EditText) publish.findViewById(R.id.edit_content)).setText("周日上午一起读绘本");
        ((EditText) publish.findViewById(R.id.edit_address)).setText("3号楼活动室");
        pickType(publish, R.id.action_type, "亲子活动");
        String start = pickTime(publish, R.id.start_time, 0);
        // Tapping one row below the middle of the year wheel moves the end one year past where the
        // start was set.
        String end = pickTime(publish, R.id.end_time, 1); // a year later
        assertEquals(Integer.parseInt(start.substring(0, 4)) + 1, Integer.parseInt(end.substring(0, 4)));
        pickPhoto(publish);
        tap(publish.findViewById(R.id.tv_right));
        waitFor(publish::isFinishing);

        shadowOf(main.get()).receiveResult(open, Activity.RESULT_OK, null);
        View row = waitForRow(main.get(), R.id.rv_act, R.id.tv_act_title, "亲子绘本共读");
        // Each dash in the two picked labels becomes a dot, and the two are joined by a dash.
        assertEquals(start.replace('-', '.') + "-" + end.replace('-', '.'), text(row, R.id.tv_act_time));
        // A picked photo makes the row show a cover image.
        assertTrue(row.findViewById(R.id.iv_cover).isShown());
    }

    /**
     * Each send reports the first rule still broken, so every fix moves the toast on to the next
     * rule.
     */
    @Test
    public void activityFormChecksItsFieldsInOrder() {
        signIn(OWNER, PASSWORD);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("type", TopicCreateFragment.TYPE_ACTIVE)).setup().get();
        View send = publish.findViewById(R.id.tv_right);
        tap(send);
        assertEquals("请输入活动标题", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_title)).setText("跑");
        tap(send);
        assertEquals("标题至少2个字", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_title)).setText("夜跑");
        tap(send);
        assertEquals("请输入活动内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_content)).setText("沿河慢跑五公里");
        tap(send);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion prove that a new toast was shown.
        ShadowToast.reset();
        tap(publish.findViewById(R.id.end_time)); // the end can't be picked before the start
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        pickTime(publish, R.id.start_time, 0);
        tap(send);
        assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
        // The label keeps its placeholder when the end is refused.
        assertEquals("结束时间", pickTime(publish, R.id.end_time, -1)); // a year before the start is refused
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
        pickTime(publish, R.id.end_time, 2); // the picker still stands a year before the start
        tap(send);
        assertEquals("请输入活动地点", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_address)).setText("滨河公园");
        ((EditText) publish.findViewById(R.id.edit_phone)).setText("12345");
        tap(send);
        assertEquals("联系电话格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_phone)).setText(""); // the phone may be left out
        tap(send);
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
    }

    /** Turned (recreated) while the category list is open, the form comes back. */
    @Test
    public void formIsRecreatedWithItsCategoryList() {
        signIn(OWNER, PASSWORD);
        ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("type", TopicCreateFragment.TYPE_TOPIC)).setup();
        controller.get().findViewById(R.id.choose_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.recreate().get().findViewById(R.id.edit_content) != null);
    }

    @Test
    public void emojiAreTakenOutOfTheForm() {
        signIn(OWNER, PASSWORD);
        PublishActivity topic = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("type", TopicCreateFragment.TYPE_TOPIC)).setup().get();
        EditText content = topic.findViewById(R.id.edit_content);
        // The input mixes an emoji, a circled digit, a keycap digit and a joined family sequence.
        content.setText("周末聚餐😀，①号楼1️⃣门口👨‍👩‍👧集合");
        // The circled digit and the bare digit of the keycap stay, while the keycap's marks and
        // the whole joined sequence go.
        assertEquals("周末聚餐，①号楼1门口集合", content.getText().toString());
        assertEquals("暂不支持表情输入", ShadowToast.getTextOfLatestToast());
        // The send button stays clickable while any text is left.
        assertTrue(topic.findViewById(R.id.tv_right).isClickable());
        content.setText("🎉");
        assertEquals("", content.getText().toString());
        assertFalse(topic.findViewById(R.id.tv_right).isClickable()); // nothing left to publish

        PublishActivity act = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("type", TopicCreateFragment.TYPE_ACTIVE)).setup().get();
        EditText title = act.findViewById(R.id.edit_title);
        title.setText("亲子🎈运动会");
        // The activity title is filtered the same way.
        assertEquals("亲子运动会", title.getText().toString());
    }

    /** The photo rows: a photo that would overflow with its gap starts a row; the layout is as wide as its widest row; margins stay outside the photo. */
    @Test
    public void photoRowsKeepEveryPhotoInside() {
        PhotoLayout photos = new PhotoLayout(RuntimeEnvironment.getApplication());
        for (int width : new int[]{140, 120, 100}) {
            photos.addView(new View(RuntimeEnvironment.getApplication()), new ViewGroup.MarginLayoutParams(width, 50));
        }
        ((ViewGroup.MarginLayoutParams) photos.getChildAt(0).getLayoutParams()).rightMargin = 10;
        // The width is capped at 300 and the height is free, so the rows decide it.
        photos.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout at the measured size is what gives each child its position.
        photos.layout(0, 0, photos.getMeasuredWidth(), photos.getMeasuredHeight());
        assertEquals(293, photos.getWidth()); // 140 + 10 + 23 + 120; the third photo starts row 2
        assertEquals(140, photos.getChildAt(0).getWidth());
        // The second photo ends at the right edge of the layout.
        assertEquals(293, photos.getChildAt(1).getRight());
        // Adding 23 and 100 to 293 would give 416, which is over 300. So the third photo starts
        // row 2, one 50-pixel row plus the 23 gap down.
        assertEquals(73, photos.getChildAt(2).getTop());
    }

    /** Taps 发布 on the 邻里 tab, on the activity list or the topic list. */
    private static Intent startPublish(MainActivity main, boolean activities) {
        // The fragment tagged social gets its view asynchronously.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("social").getView() != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("social").getView(); // 社区 has a bt_add too
        // The add button gets its listener later still.
        waitFor(() -> tab.findViewById(R.id.bt_add).hasOnClickListeners());
        // On the activity list, 发布 opens the form in activity mode.
        if (activities) tab.findViewById(R.id.rb_act).performClick();
        tab.findViewById(R.id.bt_add).performClick();
        return next(main, PublishActivity.class);
    }

    /** Opens the category list from the form and taps the category with this name. */
    private static void pickType(PublishActivity publish, int openId, String name) {
        publish.findViewById(openId).performClick();
        // The grid and its adapter appear only after the category list has loaded.
        waitFor(() -> publish.findViewById(R.id.grid_category) != null
                && ((GridView) publish.findViewById(R.id.grid_category)).getAdapter() != null);
        GridView grid = publish.findViewById(R.id.grid_category);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Categories are matched by tagName, and the grid's child at the same index is
            // clicked.
            if (name.equals(((TypeBean.Type) grid.getAdapter().getItem(i)).tagName)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // Fails the test when no category has that name.
        throw new AssertionError("no category " + name);
    }

    /** Opens the time picker from the label, taps the year that many rows from the middle, confirms; the label then. */
    private static String pickTime(PublishActivity publish, int labelId, int years) {
        tap(publish.findViewById(labelId));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Lets the dialog lay out its wheel so the year column has a height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View year = ((ViewGroup) picker.findViewById(R.id.timepicker)).getChildAt(0);
        // The middle row sits at half the height, and each row is a fifth of it. With a height of
        // 500, years 1 gives 250 + 100 = 350, one row below the middle, and -1 gives 150.
        float y = year.getHeight() / 2f + years * year.getHeight() / 5f; // the wheel shows five rows
        // A down and an up at the same point make a tap on that row.
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        picker.findViewById(R.id.bt_ok).performClick();
        // The label's text after confirming, which the form may have left unchanged.
        return ((TextView) publish.findViewById(labelId)).getText().toString();
    }

    /** Adds a photo from the album: the gallery answers the pick with the file of a picture. */
    private static void pickPhoto(PublishActivity publish) throws Exception {
        // The album is reached only with read permission on external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((ViewGroup) publish.findViewById(R.id.photo_layout)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 64 by 48 PNG, so that whatever reads the file can decode it.
        File picture = new File(publish.getFilesDir(), "IMG_0001.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's answer is the picked file's URI in the result intent's data.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The photo is added beside the slot, which gives two children.
        assertEquals(2, ((ViewGroup) publish.findViewById(R.id.photo_layout)).getChildCount());
    }
}
