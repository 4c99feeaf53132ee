/*
 * Runs the Bluetooth door-opening screen: it loads the device keys for the user's mobile number
 * and community, shows them through one of two fragments, and reports door-open results to the
 * server. Keys are read first from the local FinalDb cache, and both branches then request fresh
 * keys from the server. Each server answer overwrites the cache rows for the same mobile and
 * community. Listeners registered through addOnDevListChangedListener are told when the key list
 * changes and read it from getDevList, and the public record method reports openings. Results that
 * fail to upload are stored locally and resent the next time the screen is created.
 */
package com.talmetro.ljlife.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.http.IResponseCallback;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.BleDeviceBean;
import com.talmetro.ljlife.bean.BleDeviceItem;
import com.talmetro.ljlife.bean.OpenRecord;
import com.talmetro.ljlife.bean.OpenRecordsBean;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.fragment.BleListFragment;
import com.talmetro.ljlife.ui.fragment.BleSimpleFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 蓝牙开门
 */
public class BleControlActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which mModeText stores the mode now on screen, MODE_SIMPLE or MODE_LIST;
     * switchMode reads it to decide which way to switch.
     */
    private static final int TAG_MODE = -1;
    private static final int MODE_SIMPLE = 1;
    private static final int MODE_LIST = 2;
    /**
     * Pattern cacheRecord uses to turn a failed upload's millisecond time into the date string
     * stored with the record.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private BleSimpleFragment mSimpleFt = null;
    private BleListFragment mListFt = null;

    private View mTitleView = null;
    private ImageView mBackImage = null;
    private TextView mModeText = null;
    private TextView mTitleText = null;
    private View mVisitorView = null;

    /**
     * Key list shared through getDevList. It is null until a cache read or server answer fills it,
     * and it is set back to null when the server rejects the request.
     */
    private List<BleDeviceItem> mDevList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ble_control);
        // Both steps run before any view is set up. No listener is registered yet, so a cached
        // list is only stored here; a listener that registers later is notified at once through
        // addOnDevListChangedListener.
        readCachedBleKey();
        uploadCachedRecord();
        mTitleView = findViewById(R.id.rl_title);
        mBackImage = (ImageView) findViewById(R.id.iv_back);
        mBackImage.setOnClickListener(this);
        mModeText = (TextView) findViewById(R.id.tv_mode);
        // Starts in simple mode to match the BleSimpleFragment placed below.
        mModeText.setTag(TAG_MODE, MODE_SIMPLE);
        mModeText.setOnClickListener(this);
        mTitleText = (TextView) findViewById(R.id.tv_cmty_name);
        mTitleText.setText(mCommunityName);
        mVisitorView = findViewById(R.id.tv_visitor);
        mVisitorView.setOnClickListener(this);

        mSimpleFt = new BleSimpleFragment();
        FragmentTransaction ftTransaction = getTransaction();
        ftTransaction.replace(R.id.fl_fragment, mSimpleFt);
        ftTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so each registration has a matching unregister
        // and no state broadcasts are handled while paused.
        registerBleReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterBleReceiver();
    }

    @Override
    public void onClick(View v) {
        if (v == mBackImage) {
            finish();
        } else if (v == mModeText) {
            switchMode();
        } else if (v == mVisitorView) {
            startTempPwd();
        }
    }

    private void startTempPwd() {
        // With no keys there is nothing to pass, so the temporary password screen is not opened.
        if (mDevList == null || mDevList.size() == 0) return;
        Intent intent = new Intent(this, TempPwdActivity.class);
        intent.putParcelableArrayListExtra("extra_dev_list", (ArrayList<? extends Parcelable>) mDevList);
        startActivity(intent);
    }

    /**
     * Switches between the two fragments and restyles the title bar. The mode text always names
     * the other mode: in list mode it shows the simple-mode label, and in simple mode the
     * list-mode label. A fragment is created only when first needed and is then kept, so switching
     * back reuses the same instance.
     */
    private void switchMode() {
        int mode = (int) mModeText.getTag(TAG_MODE);
        if (mode == MODE_SIMPLE) {
            if (mListFt == null) {
                mListFt = new BleListFragment();
            }
            switchFt(mSimpleFt, mListFt);

            mTitleView.setBackgroundColor(getResources().getColor(R.color.red_ble_bg));
            mBackImage.setImageResource(R.drawable.ble_back_white);
            mTitleText.setTextColor(getResources().getColor(R.color.white));
            mModeText.setTextColor(getResources().getColor(R.color.white));
            mModeText.setText(R.string.ble_mode_simple);
            mModeText.setTag(TAG_MODE, MODE_LIST);
        } else {
            if (mSimpleFt == null) {
                mSimpleFt = new BleSimpleFragment();
            }
            switchFt(mListFt, mSimpleFt);

            mTitleView.setBackgroundColor(getResources().getColor(R.color.white_ble_bg));
            mBackImage.setImageResource(R.drawable.back_icon);
            mTitleText.setTextColor(getResources().getColor(R.color.black_ble_title));
            mModeText.setTextColor(getResources().getColor(R.color.black_ble_title));
            mModeText.setText(R.string.ble_mode_list);
            mModeText.setTag(TAG_MODE, MODE_SIMPLE);
        }
    }

    /**
     * The first time a fragment is shown it is added to fl_fragment, and after that it is only
     * shown again. The outgoing fragment is hidden, not removed, so both keep their state across
     * switches.
     */
    private void switchFt(Fragment from, Fragment to) {
        FragmentTransaction ftTransaction = getTransaction();
        if (!to.isAdded()) {
            ftTransaction.hide(from)
                    .add(R.id.fl_fragment, to)
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .commit();
        } else {
            ftTransaction.hide(from)
                    .show(to)
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .commit();
        }
    }

    public String getMobile() {
        return mMobile;
    }

    public String getCommunityId() {
        return mCommunityId;
    }

    /**
     * Application-wide FinalDb instance held by LjshApplication, used for both the key cache and
     * the pending open records.
     */
    private FinalDb getFinalDb() {
        return LjshApplication.get().mFinalDb;
    }

    /**
     * Returns the live list, not a copy, and it may be null.
     */
    public List<BleDeviceItem> getDevList() {
        return mDevList;
    }

    /**
     * Each call begins a new transaction that the caller must commit.
     */
    public FragmentTransaction getTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    /**
     * Escapes single quotes for use inside a quoted SQL literal.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks up cached keys for this mobile and community. A non-empty result is published at once
     * so the screen has keys before the network answers, and a refresh is requested in both cases.
     */
    private void readCachedBleKey() {
        String where = "mobile='" + escapeSql(mMobile) + "' and community='" + escapeSql(mCommunityId) + "'";
        List<BleDeviceItem> devList = getFinalDb().findAllByWhere(BleDeviceItem.class, where);
        if (devList == null || devList.size() == 0) {
            requestBleKey();
        } else {
            mDevList = devList;
            notifyDevListChanged();
            requestBleKey();
            AppLog.e("------------- readCachedBleKey");
        }
    }

    /**
     * Deletes every cached row for this mobile and community, then writes one row per current
     * device, so the cache matches the last accepted server answer. For example, two devices give
     * two rows, and a null list leaves no rows for the pair. Each item gets mobile and community
     * set before it is written, which also changes the objects other users of mDevList see.
     */
    private void updateCachedBleKey() {
        String where = "mobile='" + escapeSql(mMobile) + "' and community='" + escapeSql(mCommunityId) + "'";
        getFinalDb().deleteByWhere(BleDeviceItem.class, where);
        if (mDevList == null) return;
        for (BleDeviceItem devItem : mDevList) {
            devItem.setMobile(mMobile);
            devItem.setCommunity(mCommunityId);
            // Every value goes through escapeSql, so a device name containing ' is written as ''
            // inside the literal.
            getFinalDb().execSql("REPLACE INTO ble_device (_sn, mac, name, key, mobile, community) VALUES " +
                    "('" + escapeSql(devItem.sn) + "', '" + escapeSql(devItem.mac) + "', '" + escapeSql(devItem.name) + "', '" + escapeSql(devItem.key) + "', '" + escapeSql(devItem.mobile) + "', '" + escapeSql(devItem.community) + "')");
        }
    }

    /**
     * Shows the loading dialog and asks the server for keys that match the mobile number and the
     * house ids from the starting intent.
     */
    public void requestBleKey() {
        showLoadingDialog();
        ArrayList<String> idList = getIntent().getStringArrayListExtra("extra_house_list");
        HttpApi.requestSearchKeys(mMobile, idList, new IResponseCallback<BleDeviceBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(BleDeviceBean bleDeviceBean) {
                dismissLoadingDialog();
                // Success requires status "1" and a non-null dev_list. Any other answer shows the
                // unavailable-key toast and clears the list.
                if (bleDeviceBean != null && "1".equals(bleDeviceBean.status) && bleDeviceBean.dev_list != null) {
                    mDevList = bleDeviceBean.dev_list;
                } else {
                    showToast(R.string.unavailable_key);
                    mDevList = null;
                }
                notifyDevListChanged();
                // Runs on both branches after listeners are told, so a rejected answer also
                // empties the cache for this pair.
                updateCachedBleKey();
            }

            @Override
            public void onError(Exception e) {
                // On a network error the current list and the cache stay as they were.
                netErrorDialog(e);
            }
        });
    }

    /**
     * Sends one door-open result. A server answer is not checked, and a network error saves the
     * result for a later resend. The saved entry uses the time of the failure from
     * System.currentTimeMillis, not the timestamp argument.
     */
    public void record(final BleDeviceItem devItem, final String timestamp, final String result) {
        HttpApi.requestOpenRecords(devItem.sn, devItem.mobile, timestamp, result, new IResponseCallback<OpenRecordsBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(OpenRecordsBean openRecordsBean) {
            }

            @Override
            public void onError(Exception e) {
                cacheRecord(devItem, System.currentTimeMillis(), result);
            }
        });
    }

    /**
     * Resends one cached record. The row is deleted only when the server answers with status "1",
     * so any other answer or an error keeps it for the next uploadCachedRecord.
     */
    private void record(final OpenRecord openRecord) {
        HttpApi.requestOpenRecords(openRecord.sn, openRecord.mobile, openRecord.date, openRecord.result, new IResponseCallback<OpenRecordsBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(OpenRecordsBean openRecordsBean) {
                if (openRecordsBean != null && "1".equals(openRecordsBean.status)) {
                    getFinalDb().delete(openRecord);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Builds an OpenRecord from the device's sn and mobile, the formatted time and the result,
     * then saves it through FinalDb. The new SimpleDateFormat uses the device's default time zone.
     */
    private void cacheRecord(BleDeviceItem devItem, long timestamp, String result) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        Date date = new Date(timestamp);
        OpenRecord openRecord = new OpenRecord();
        openRecord.sn = devItem.sn;
        openRecord.mobile = devItem.mobile;
        openRecord.date = format.format(date);
        openRecord.result = result;
        getFinalDb().save(openRecord);
    }

    /**
     * Called from onCreate, so each cached record gets one upload attempt every time this screen
     * is created. Records that are not confirmed stay in the table.
     */
    private void uploadCachedRecord() {
        List<OpenRecord> recordList = getFinalDb().findAll(OpenRecord.class);
        if (recordList == null) return;
        for (OpenRecord record : recordList) {
            if (record != null) {
                record(record);
            }
        }
    }

    private void registerBleReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBleReceiver, filter);
    }

    private void unregisterBleReceiver() {
        unregisterReceiver(mBleReceiver);
    }

    /**
     * Handles only adapter state changes. It shows a toast while the adapter turns on and again
     * once it is on. The off states and the -1 default for a missing extra do nothing.
     */
    BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_ON: {
                        showToast(R.string.ble_opening);
                        break;
                    }
                    case BluetoothAdapter.STATE_ON: {
                        showToast(R.string.ble_opened);
                        break;
                    }
                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        break;
                    }
                    case BluetoothAdapter.STATE_OFF: {
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The callback carries no data, so an implementer reads the new list through getDevList.
     */
    public interface OnDevListChangedListener {
        void onDevListChanged();
    }

    /**
     * Created on the first registration; null means no listener has registered yet.
     */
    private List<OnDevListChangedListener> mListeners = null;

    /**
     * Calls every listener in registration order on the calling thread.
     */
    private void notifyDevListChanged() {
        if (mListeners != null && mListeners.size() > 0) {
            for (OnDevListChangedListener listener : mListeners) {
                listener.onDevListChanged();
            }
        }
    }

    /**
     * A listener that is already registered is not added twice. All listeners are then notified at
     * once, so a new one gets the current list even if the keys loaded before it registered, and
     * the existing ones are called again.
     */
    public void addOnDevListChangedListener(OnDevListChangedListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        notifyDevListChanged();
    }
}
