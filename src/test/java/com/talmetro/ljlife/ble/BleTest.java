/*
 * Exercises the door-lock screens against the lock server and the SDK classes LockDevice and
 * LibDevModel. It covers opening locks in simple and list mode and keeping a failed open record in
 * FinalDb until the next launch. It also covers issuing visitor passwords, rewriting the cached
 * key list, parsing failed server replies and the SDK's refusal of incomplete locks. openBle
 * switches Bluetooth LE on in the shadows, builds BleControlActivity for one house and waits until
 * its device list holds two entries. inRange then feeds scan results with a given name and signal
 * strength, and db() reads cached devices and open records straight from the app's FinalDb.
 */
package com.talmetro.ljlife.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synotor.sdk.LibDevModel;
import com.synotor.sdk.LockDevice;
import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.BleDeviceBean;
import com.talmetro.ljlife.bean.BleDeviceItem;
import com.talmetro.ljlife.bean.OpenRecord;
import com.talmetro.ljlife.bean.TempPwdBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.parser.BleDeviceParser;
import com.talmetro.ljlife.parser.OpenRecordsParser;
import com.talmetro.ljlife.parser.TempPwdParser;
import com.talmetro.ljlife.ui.activity.BleControlActivity;
import com.talmetro.ljlife.ui.activity.PwdRetActivity;
import com.talmetro.ljlife.ui.activity.TempPwdActivity;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BleTest extends AppTest {
    private static final String MAC1 = "A4:C1:38:00:00:01", MAC2 = "A4:C1:38:00:00:02";
    private static final String KEY1 = "6e8332cecef6381e5872135ecbeb845e";

    /** Simple mode: the keys come from the lock server and are cached; one tap opens every lock in range, strongest first. */
    @Test
    public void unlockInSimpleMode() {
        LockDevice.install(MAC1, KEY1);
        LockDevice.install(MAC2, KEY1); // a lock whose own key does not fit its eKey
        signIn(OWNER, PASSWORD);
        BleControlActivity ble = openBle();
        // MAC1 at -40 dBm is stronger than MAC2 at -70 dBm, so it is opened first.
        inRange(MAC1, "ZY0001", -40);
        inRange(MAC2, "ZY0002", -70);
        ble.findViewById(R.id.fl_btn).performClick();
        // Two seconds of looper time let both open attempts report before the toasts are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("开门成功"));
        // The latest toast is the failure because the weaker MAC2 is tried after MAC1.
        assertEquals("开门失败", ShadowToast.getTextOfLatestToast());
    }

    /** Turned (recreated), the screen holds one panel, the simple mode's. */
    @Test
    public void recreatedScreenHoldsOnePanel() {
        signIn(OWNER, PASSWORD);
        ActivityController<BleControlActivity> controller = Robolectric.buildActivity(BleControlActivity.class, bleIntent()).setup();
        // Recreation must not add a second panel view to fl_fragment.
        assertEquals(1, ((ViewGroup) controller.recreate().get().findViewById(R.id.fl_fragment)).getChildCount());
    }

    /** List mode: a tapped device that does not answer fails; the record that could not be sent is kept and sent at the next launch. */
    @Test
    public void failedOpenIsRecordedLater() throws Exception {
        // With MAC1 removed from LockDevice, the tapped device gives no answer.
        LockDevice.remove(MAC1);
        signIn(OWNER, PASSWORD);
        BleControlActivity ble = openBle();
        ble.findViewById(R.id.tv_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The port is bound and then closed at once, so the URL points at a port with nothing
        // listening and the open record cannot be sent.
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpApi.ZJ_HOST = "http://127.0.0.1:" + closed.getLocalPort() + "/lock/api/v1";
        }
        shadowOf((ListView) ble.findViewById(R.id.lv_device)).clickFirstItemContainingText("和平里3号楼2单元门");
        // The record is saved once its sending fails.
        waitFor(() -> db().findAll(OpenRecord.class).size() == 1);
        assertEquals("开门失败", ShadowToast.getTextOfLatestToast());
        OpenRecord kept = db().findAll(OpenRecord.class).get(0);
        // The kept record holds the serial, the user's mobile and result 0 for the failed open.
        assertEquals("ZY0001 " + OWNER + " 0", kept.sn + " " + kept.mobile + " " + kept.result);
        openBle();
        // The wait ends only when the next launch has removed every kept record.
        waitFor(() -> db().findAll(OpenRecord.class).isEmpty());
    }

    /** Temporary password: the visitor's mobile and the ticked device give a password per device. */
    @Test
    public void temporaryPassword() {
        signIn(OWNER, PASSWORD);
        BleControlActivity ble = openBle();
        ble.findViewById(R.id.tv_visitor).performClick();
        // The intent BleControlActivity started is passed on unchanged, so TempPwdActivity gets
        // its device list from it.
        Intent next = shadowOf(ble).getNextStartedActivity();
        TempPwdActivity pwd = Robolectric.buildActivity(TempPwdActivity.class, next).setup().get();
        ((EditText) pwd.findViewById(R.id.et_mobile)).setText("13900000009");
        LinearLayout devices = pwd.findViewById(R.id.ll_check_list);
        // The two devices openBle waited for give two checkbox rows.
        assertEquals(2, devices.getChildCount());
        ((CheckBox) devices.getChildAt(0).findViewById(R.id.cb_device)).setChecked(true);
        pwd.findViewById(R.id.tv_gen_pwd).performClick();
        // Generating finishes this screen, which starts PwdRetActivity with the result.
        waitFor(pwd::isFinishing);
        Intent ret = shadowOf(pwd).getNextStartedActivity();
        PwdRetActivity shown = Robolectric.buildActivity(PwdRetActivity.class, ret).setup().get();
        LinearLayout rows = shown.findViewById(R.id.ll_pwd_ret);
        assertEquals(1, rows.getChildCount());
        assertEquals("和平里3号楼2单元门", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_dev_name)).getText().toString());
        // Only the ticked device gets a row, and its password is exactly six digits.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_dev_pwd)).getText().toString().matches("\\d{6}"));
    }

    /** The cached keys of this user and community show at once; the server's list then replaces them, other users' stay. */
    @Test
    public void keyCacheIsRewritten() {
        signIn(OWNER, PASSWORD);
        // Before the screen opens, a stale key for the owner's current community is cached, plus
        // one belonging to another user and community.
        db().save(device("OLD01", OWNER, LjshApplication.get().getLoginUser().getAttentionCommunityId()));
        db().save(device("HJ0001", NEWCOMER, "cm02"));
        // Only create runs, so getDevList is read right after onCreate has filled it from the
        // cache.
        BleControlActivity ble = Robolectric.buildActivity(BleControlActivity.class, bleIntent()).create().get();
        assertEquals("OLD01", ble.getDevList().get(0).sn);
        waitFor(() -> ble.getDevList().size() == 2);
        TreeSet<String> cached = new TreeSet<>();
        for (BleDeviceItem d : db().findAll(BleDeviceItem.class)) cached.add(d.sn);
        // OLD01 is gone, NEWCOMER's HJ0001 stays, and the server's ZY0001 and ZY0002 are cached.
        assertEquals(new TreeSet<>(Arrays.asList("HJ0001", "ZY0001", "ZY0002")), cached);
    }

    /** Temporary password rules: the visitor's mobile and a device are needed; a device the user may not open gets no password. */
    @Test
    public void temporaryPasswordRules() {
        signIn(OWNER, PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempPwdActivity.class)
                .putParcelableArrayListExtra("extra_dev_list", new ArrayList<>(Arrays.asList(device("HJ0001", OWNER, ""))));
        TempPwdActivity pwd = Robolectric.buildActivity(TempPwdActivity.class, intent).setup().get();
        EditText mobile = pwd.findViewById(R.id.et_mobile);
        View gen = pwd.findViewById(R.id.tv_gen_pwd);
        gen.performClick();
        assertEquals("请输入访客手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the format check.
        mobile.setText("1390000000");
        gen.performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        mobile.setText("13900000009");
        gen.performClick();
        assertEquals("请选择门禁", ShadowToast.getTextOfLatestToast());
        ((CheckBox) pwd.findViewById(R.id.cb_device)).setChecked(true);
        gen.performClick();
        // With a device ticked, the request goes out; the server gives it no password, which shows
        // as the failure toast and leaves the screen open.
        waitFor(() -> "获取临时密码失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
    }

    /** Lock-server replies without data: no key list, no passwords; an empty reply is an error. */
    @Test
    public void lockServerFailuresParse() throws Exception {
        // Status 0 with only msg leaves dev_list null.
        BleDeviceBean keys = new BleDeviceParser().parse("{\"status\":\"0\",\"msg\":\"用户不存在\"}");
        assertEquals("0", keys.status);
        assertNull(keys.dev_list);
        // The non-object entry 1 is skipped, and the lower-case mac comes out upper case, equal to
        // MAC1.
        keys = new BleDeviceParser().parse("{\"status\":\"1\",\"dev_list\":[1,{\"sn\":\"ZY0001\",\"mac\":\"a4:c1:38:00:00:01\"}]}");
        assertEquals(1, keys.dev_list.size());
        assertEquals(MAC1, keys.dev_list.get(0).mac);
        TempPwdBean pwd = new TempPwdParser().parse("{\"status\":\"0\",\"msg\":\"没有可用的门禁设备\"}");
        assertEquals("没有可用的门禁设备", pwd.msg);
        assertNull(pwd.dev_list);
        // An empty string is not JSON, so the parser throws JSONException rather than returning an
        // empty result.
        assertThrows(JSONException.class, () -> new OpenRecordsParser().parse(""));
    }

    /** The SDK refuses a lock without mac, serial or eKey (145) or of an unknown type (85) before any Bluetooth traffic. */
    @Test
    public void incompleteLockIsRefused() {
        List<Integer> codes = new ArrayList<>();
        // The first three entries each lack one of mac, serial or eKey; the last two have every
        // field but types 0 and 5.
        String[][] fields = {{null, "ZY0001", "k"}, {MAC1, null, "k"}, {MAC1, "ZY0001", null}, {MAC1, "ZY0001", "k"}, {MAC1, "ZY0001", "k"}};
        int[] types = {2, 2, 2, 0, 5};
        for (int i = 0; i < types.length; i++) {
            LibDevModel dev = new LibDevModel();
            dev.devMac = fields[i][0];
            dev.devSn = fields[i][1];
            dev.eKey = fields[i][2];
            dev.devType = types[i];
            LibDevModel.controlDevice(RuntimeEnvironment.getApplication(), 0, dev, null, (result, bundle) -> codes.add(result));
        }
        // The codes are compared only after idling the main looper, so results posted there are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(145, 145, 145, 85, 85), codes);
    }

    private static BleDeviceItem device(String sn, String mobile, String community) {
        BleDeviceItem d = new BleDeviceItem();
        d.sn = sn;
        d.name = sn;
        d.mobile = mobile;
        d.community = community;
        return d;
    }

    /** With Bluetooth on, opens the door screen for the owner's house until its keys are in. */
    private static BleControlActivity openBle() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleControlActivity ble = Robolectric.buildActivity(BleControlActivity.class, bleIntent()).setup().get();
        waitFor(() -> ble.getDevList() != null && ble.getDevList().size() == 2);
        return ble;
    }

    private static Intent bleIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), BleControlActivity.class)
                .putStringArrayListExtra("extra_house_list", new ArrayList<>(Arrays.asList("zy-3-2-101")));
    }

    private static void inRange(String mac, String name, int rssi) {
        // One advertising structure: a length byte counting the name plus the type byte, the type,
        // then the UTF-8 name. For ZY0001 that is 8 bytes starting 7, 0x09.
        byte[] n = name.getBytes(StandardCharsets.UTF_8), adv = new byte[n.length + 2];
        adv[0] = (byte) (n.length + 1);
        adv[1] = 0x09; // complete local name
        System.arraycopy(n, 0, adv, 2, n.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scan result has timestamp 0 and the given rssi, and is added to the shadow of the
        // default adapter's LE scanner.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(adv), rssi, 0));
    }

    private static FinalDb db() {
        return LjshApplication.get().mFinalDb;
    }
}
