/*
 * Shows the host activity's BLE device list in a ListView and, when a row is tapped, asks the
 * device SDK to control that device and reports the outcome. onCreateView inflates the layout,
 * hooks row clicks and registers with the host for list-change notices, so the host must be a
 * BleControlActivity. Each notice runs adaptDevList, which builds the adapter once and afterwards
 * only swaps the data. A tap first checks the API level, the BLE feature and whether Bluetooth is
 * on. The SDK result callback shows a toast and records the attempt through the activity.
 */
package com.talmetro.ljlife.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.common.util.AppLog;
import com.app.common.util.DeviceUtil;
import com.app.common.util.UIUtil;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.R;
import com.talmetro.ljlife.bean.BleDeviceItem;
import com.talmetro.ljlife.ui.activity.BleControlActivity;
import com.synotor.sdk.LibDevModel;
import com.synotor.sdk.LibInterface;

import java.util.List;

public class BleListFragment extends Fragment implements BleControlActivity.OnDevListChangedListener, AdapterView.OnItemClickListener
{
    /**
     * Host activity, cast in onCreateView; it supplies the device list, the toasts and the record
     * call.
     */
    private BleControlActivity mActivity = null;

    private View mFtView = null;

    private ListView mListView = null;

    /**
     * Null until the first list-change notice reaches adaptDevList.
     */
    private BleListAdapter mBleAdapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mFtView = inflater.inflate(R.layout.fragment_ble_list, container, false);
        mListView = (ListView)mFtView.findViewById(R.id.lv_device);
        mListView.setOnItemClickListener(this);
        mActivity = (BleControlActivity)getActivity();
        // This registration is what drives adaptDevList; the list view has no adapter until the
        // activity reports a change.
        mActivity.addOnDevListChangedListener(this);
        return mFtView;
    }

    @Override
    public void onDevListChanged()
    {
        adaptDevList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes the list the adapter was last given, which is the list the activity
        // returned on the latest adaptDevList.
        BleDeviceItem devItem = mBleAdapter.getData().get(position);
        // JELLY_BEAN_MR2 is API 18, the first Android level with BLE support; on older devices or
        // without the feature the tap does nothing.
        if(null != devItem && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && DeviceUtil.hasBleFeature(mActivity))
        {
            if(DeviceUtil.isBleEnabled(mActivity))
            {
                open(devItem);
            }
            else
            {
                // The tap is not repeated after the enable request; the user has to tap the row
                // again once Bluetooth is on.
                DeviceUtil.enableBle(mActivity);
            }
        }
    }

    public void adaptDevList()
    {
        // The first call for each list view creates and attaches the adapter. Later calls swap in
        // the activity's current list and notify.
        if(null == mBleAdapter || null == mListView.getAdapter())
        {
            mBleAdapter = new BleListAdapter();
            mBleAdapter.setData(mActivity.getDevList());
            mListView.setAdapter(mBleAdapter);
        }
        else
        {
            mBleAdapter.setData(mActivity.getDevList());
            mBleAdapter.notifyDataSetChanged();
        }
    }

    public void open(final BleDeviceItem devItem)
    {
        if(null != devItem)
        {
            // Copies serial, MAC and key from the list item into the SDK device model; devType is
            // passed as the fixed value 2.
            LibDevModel libDev = new LibDevModel();
            libDev.devSn = devItem.sn;
            libDev.devMac = devItem.mac;
            libDev.eKey = devItem.key;
            libDev.devType = 2;
            // The outcome arrives asynchronously through setResult, where a result of 0 counts as
            // success.
            LibDevModel.controlDevice(LjshApplication.get(), 0, libDev, null, new LibInterface.ManagerCallback()
            {
                @Override
                public void setResult(int result, Bundle bundle)
                {
                    AppLog.e("sn = " + devItem.sn + ", result = " + result + ", bundle = " + bundle);
                    // The status is recorded as "1" on success and "0" on any other result, with
                    // an empty string as the middle record argument.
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
                    mActivity.record(devItem, "", openStatus);
                }
            });
        }
    }

    /**
     * Keeps the list reference handed to setData, so a redraw after notifyDataSetChanged reads
     * whatever that list holds at that moment.
     */
    class BleListAdapter extends BaseAdapter
    {
        private List<BleDeviceItem> mData = null;

        private void setData(List<BleDeviceItem> data)
        {
            this.mData = data;
        }

        private List<BleDeviceItem> getData() { return this.mData; }

        @Override
        public int getCount()
        {
            // A null list shows as zero rows.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; onItemClick works from position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a new view and ViewHolder are built only when no convertView is
            // offered, and the cached TextView then receives the device name.
            if (convertView == null) {
                convertView = UIUtil.inflate(mActivity, R.layout.item_ble_list, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.mDevText = (TextView) convertView.findViewById(R.id.tv_device);
                convertView.setTag(viewHolder);
            }
            ViewHolder mHolder = (ViewHolder) convertView.getTag();
            mHolder.mDevText.setText(mData.get(position).name);
            return convertView;
        }

        class ViewHolder
        {
            TextView mDevText;
        }
    }
}
