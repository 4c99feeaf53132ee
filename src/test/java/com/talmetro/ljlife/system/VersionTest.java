/*
 * Covers the update check on the settings screen. An optional update is offered in a dialog and
 * downloaded by DownloadVersionServer. A forced update downloads inside the dialog and can only be
 * left by exiting. When the installed version matches the server, only a toast appears.
 * assertDownloaded compares the saved apk byte for byte with the server's file and expects an
 * install intent next. FileProvider caches its roots in a static map, so each test clears it first
 * and the per-test storage directory is used.
 */
package com.talmetro.ljlife.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.app.common.http.IResponseCallback;
import com.app.common.util.StorageUtil;
import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.UpdateVersionBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.server.DownloadVersionServer;
import com.talmetro.ljlife.ui.activity.PersonCenterActivity;
import com.talmetro.ljlife.ui.dialog.UpdateVersionDialog;
import com.talmetro.ljlife.ui.fragment.PersonSettingFragment;
import com.talmetro.ljlife.util.AppUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VersionTest extends AppTest {
    /** FileProvider keeps the roots it saw first in a static map, but each test has its own storage dir. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so it is reached by reflection and read with a null
        // instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Opens PersonCenterActivity on its settings fragment, which is chosen by the type extra.
     */
    private static PersonCenterActivity settings() {
        return Robolectric.buildActivity(PersonCenterActivity.class, new Intent().putExtra("type", PersonSettingFragment.TYPE_SET)).setup().get();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The apk the server offers, and where the app puts it. */
    private static void assertDownloaded(Context context) throws Exception {
        File apk = new File(StorageUtil.getStoragePath(context) + "/ljh.apk");
        try (InputStream in = new URL(server.url() + "files/ljh.apk").openStream()) {
            // The apk is fetched again from the server and compared byte for byte with the saved
            // copy.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // The install must be the next started activity: ACTION_VIEW on the apk with the
        // package-archive MIME type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void newVersionIsDownloadedInTheBackground() throws Exception {
        PersonCenterActivity activity = settings();
        click(activity.getWindow().getDecorView(), R.id.rl_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.新增邻里活动报名；2.修复已知问题。", text(dialog, R.id.content));
        // The notice line is hidden for an optional update and shown for a forced one, as the next
        // test checks.
        assertEquals(View.GONE, dialog.findViewById(R.id.notice).getVisibility());
        dialog.findViewById(R.id.update).performClick();
        // Choosing update closes the dialog, and the download continues in a service.
        assertFalse(dialog.isShowing());

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadVersionServer.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + "files/ljh.apk", started.getStringExtra("downUrl"));
        // The recorded service intent is replayed into a built service with start id 1, and the
        // test waits until the service stops itself.
        DownloadVersionServer service = Robolectric.buildService(DownloadVersionServer.class, started).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The first notification posted reports the finished download.
        Notification done = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("下载完成", shadowOf(done).getContentText());
        assertDownloaded(service);
        // restarted by the system after it was killed, the service is given no intent
        service.onStartCommand(null, 0, 2);
    }

    @Test
    public void forcedUpdateDownloadsInTheDialogAndCannotBeSkipped() throws Exception {
        PersonCenterActivity activity = settings();
        UpdateVersionBean[] answer = new UpdateVersionBean[1];
        // The version request is made directly so its answer can be handed to a dialog built by
        // hand; onError fails the test.
        HttpApi.requestNewVersion(new IResponseCallback<UpdateVersionBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(UpdateVersionBean bean) {
                answer[0] = bean;
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        }, "appNameOwner", "Android", AppUtil.getAppVersion(activity));
        waitFor(() -> answer[0] != null);
        // The answer must carry versionFlag, which is the case this test plays through.
        assertTrue(answer[0].data.versionFlag);
        // as CommunityFragment does when the server marks the version a must
        new UpdateVersionDialog(activity, answer[0]).setForceUpdate(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", text(dialog, R.id.cancel));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.notice).getVisibility());
        dialog.findViewById(R.id.update).performClick();
        // Once the in-dialog download completes, the update button reads 安装 and the progress shows
        // 100%.
        waitFor(() -> "安装".equals(text(dialog, R.id.update)));
        assertEquals("100%", text(dialog, R.id.tv_progress));
        assertDownloaded(activity);
        // Cancel reads 退出 here, and pressing it finishes the activity instead of skipping the
        // update.
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionAsTheServerIsUpToDate() {
        // Setting the installed versionName to 2.0.0 makes the check find no newer version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.0.0";
        PersonCenterActivity activity = settings();
        click(activity.getWindow().getDecorView(), R.id.rl_update);
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // No dialog may appear in this case.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
