/*
 * Opens nearby known BLE devices one after another with a single button tap, strongest signal
 * first. scan runs only when the host BleControlActivity has a non-empty device list; it resets
 * the queue and starts an SDK scan. The scan callback matches reported serial numbers against the
 * activity's list, stores each RSSI on the matching item and enqueues it in DeviceQueue, a
 * priority queue ordered by descending RSSI. It then polls the head and calls open. Each open
 * result polls the next item, so the chain runs until the queue yields null, and every attempt is
 * recorded through the activity.
 */
package com.talmetro.ljlife.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.common.util.AppLog;
import com.app.common.util.DeviceUtil;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.BleDeviceItem;
import com.talmetro.ljlife.ui.activity.BleControlActivity;
import com.synotor.sdk.LibDevModel;
import com.synotor.sdk.LibInterface;
import com.synotor.sdk.ScanCallback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

public class BleSimpleFragment extends Fragment implements View.OnClickListener, BleControlActivity.OnDevListChangedListener
{
    private View mFtView = null;

    private BleControlActivity mActivity = null;

    /**
     * Shared by the scan callback and every open result callback; created on the first scan and
     * cleared on later ones.
     */
    private DeviceQueue mDeviceQueue = null;

    private View mBleView = null;

    /**
     * Scan length handed to scanDevice.
     */
    private static final int SCAN_DURATION = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mFtView =  inflater.inflate(R.layout.fragment_ble_simple, container, false);
        mBleView = mFtView.findViewById(R.id.fl_btn);
        mBleView.setOnClickListener(this);
        mActivity = (BleControlActivity)getActivity();
        return mFtView;
    }

    /**
     * No-op: this fragment reads the activity's list only when a scan starts.
     */
    @Override
    public void onDevListChanged()
    {

    }

    public void scan()
    {
        //有设备时才扫描
        if(null == mActivity.getDevList() || 0 == mActivity.getDevList().size())
        {
            return;
        }
        // Clearing before each scan drops items left from an earlier chain, so a new tap starts
        // again from the strongest device.
        if(null == mDeviceQueue)
        {
            mDeviceQueue = new DeviceQueue();
        }
        else
        {
            mDeviceQueue.clear();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && DeviceUtil.hasBleFeature(mActivity))
        {
            if(DeviceUtil.isBleEnabled(mActivity))
            {
                // Results arrive later in onScanResult; if Bluetooth is off, the enable request
                // runs instead and the user must tap again.
                LibDevModel.scanDevice(LjshApplication.get(), false, SCAN_DURATION, getScanCallback());
            }
            else
            {
                DeviceUtil.enableBle(mActivity);
            }
        }
    }

    private ScanCallback getScanCallback()
    {
        return new ScanCallback()
        {
            @Override
            public void onScanResult(ArrayList<String> snList, ArrayList<Integer> rssiList)
            {
                // The two lists are read as parallel arrays, so the whole callback is skipped when
                // either is null or their sizes differ.
                if(null != snList && null != rssiList && snList.size() == rssiList.size())
                {
                    for (int i = 0; i < snList.size(); i++)
                    {
                        AppLog.e("snList.get(" + i + ") = " + snList.get(i) + ", rssiList.get(" + i + ") = " + rssiList.get(i));
                        // Locks the activity's list object while walking it, so code that
                        // synchronizes on the same list cannot change it mid-loop.
                        synchronized (mActivity.getDevList())
                        {
                            for (BleDeviceItem devItem : mActivity.getDevList())
                            {
                                if(devItem.sn.equals(snList.get(i)))
                                {
                                    // RSSI is set before queueing because the comparator reads it
                                    // at insert time; for example, readings -50 and -70 put the
                                    // -50 device at the head.
                                    devItem.rssi = rssiList.get(i);
                                    // contains compares with equals, and the inner loop stops
                                    // after the first item it enqueues for this serial.
                                    if(!mDeviceQueue.contains(devItem))
                                    {
                                        mDeviceQueue.add(devItem);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Starts the chain with the strongest device; poll returns null when nothing
                    // matched, and open then does nothing.
                    final BleDeviceItem devItem = mDeviceQueue.poll();
                    open(devItem);
                }
            }

            @Override
            public void onScanResultAtOnce(String sn, int rssi)
            {
                AppLog.e("sn = " + sn + ", rssi = " + rssi);
            }
        };
    }

    public void open(final BleDeviceItem devItem)
    {
        if(null != devItem)
        {
            LibDevModel libDev = new LibDevModel();
            libDev.devSn = devItem.sn;
            libDev.devMac = devItem.mac;
            libDev.eKey = devItem.key;
            libDev.devType = 2;
            LibDevModel.controlDevice(LjshApplication.get(), 0, libDev, null, new LibInterface.ManagerCallback()
            {
                @Override
                public void setResult(int result, Bundle bundle)
                {
                    AppLog.e("sn = " + devItem.sn + ", result = " + result + ", bundle = " + bundle);
                    String openStatus = "0";
                    if(0 == result)
                    {
                        openStatus = "1";
                        mActivity.showToast(R.string.open_success);
                    }
                    else
                    {
                        mActivity.showToast(R.string.open_failed);
                    }
                    // Polling here continues the chain: each finished attempt opens the next
                    // strongest device before recording the current one, and a null poll ends it.
                    open(mDeviceQueue.poll());
                    mActivity.record(devItem, "", openStatus);
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v == mBleView)
        {
            scan();
        }
    }

    public class DeviceQueue extends PriorityQueue<BleDeviceItem>
    {
        public DeviceQueue()
        {
            // Initial capacity 10 only sizes the backing array; the queue grows past it as needed.
            super(10, new Comparator<BleDeviceItem>()
            {
                @Override
                public int compare(BleDeviceItem dev1, BleDeviceItem dev2)
                {
                    // Reversed subtraction puts the largest RSSI at the head: compare(-50, -70)
                    // gives -70 - (-50) = -20, so the -50 device ranks first.
                    return dev2.rssi - dev1.rssi;
                }
            });
        }
    }
}
