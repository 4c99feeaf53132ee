/*
 * Checks two app-wide hooks. An uncaught exception on any thread ends in a toast with its message
 * and a start of SampleActivity. Screen resumes and taps reach the static events and resumed lists
 * of MobclickAgent, which the test reads.
 */
package com.talmetro.ljlife.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.SampleActivity;
import com.talmetro.ljlife.ui.activity.PersonCenterActivity;
import com.talmetro.ljlife.ui.fragment.PersonSettingFragment;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CrashAndAnalyticsTest extends AppTest {
    @Test
    public void crashOnAWorkerThreadIsShownAndTheSampleScreenOpens() throws InterruptedException {
        // A plain thread throws uncaught and is joined, so the throw has happened before the toast
        // is polled.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("小区数据读取失败");
        });
        worker.start();
        worker.join();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast must begin with the fixed prefix followed by the exception's class and
        // message.
        assertTrue(toast, toast.startsWith("onReceive, 你的程序挂了\njava.lang.IllegalStateException: 小区数据读取失败"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SampleActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void screensAndTapsAreCounted() {
        // Both lists are static and shared across tests, so they are cleared first to allow an
        // exact comparison.
        MobclickAgent.events.clear();
        MobclickAgent.resumed.clear();
        PersonCenterActivity settings = Robolectric.buildActivity(PersonCenterActivity.class, new Intent().putExtra("type", PersonSettingFragment.TYPE_SET)).setup().get();
        assertEquals("[PersonCenterActivity]", MobclickAgent.resumed.toString());
        click(settings.getWindow().getDecorView(), R.id.rl_about);
        assertEquals("[event_click_about_app]", MobclickAgent.events.toString());
    }
}
