// Stand-in for the Synotor door-lock SDK's LibDevModel (not served by any registry): a lock as the app knows it,
// and the SDK's entry points to find locks (Android's BLE scanner) and to operate one.
package com.synotor.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LibDevModel {
    public String devSn;
    public String devMac;
    public String eKey;
    /** 1..4; 2 is a lock with a reader and phone identity. */
    public int devType;

    /**
     * Scans for scanTime seconds, then reports every lock seen (its serial number is its Bluetooth name) with its
     * last signal strength on the main thread; with atOnce each new lock is also reported as it is found.
     */
    public static void scanDevice(Context context, final boolean atOnce, int scanTime, final ScanCallback callback) {
        final ArrayList<String> snList = new ArrayList<>();
        final ArrayList<Integer> rssiList = new ArrayList<>();
        final BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        final android.bluetooth.le.ScanCallback leCallback = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                String sn = record != null ? record.getDeviceName() : null;
                if (sn == null) sn = result.getDevice().getName();
                if (sn == null) return;
                int i = snList.indexOf(sn);
                if (i >= 0) {
                    rssiList.set(i, result.getRssi());
                } else {
                    snList.add(sn);
                    rssiList.add(result.getRssi());
                    if (atOnce) callback.onScanResultAtOnce(sn, result.getRssi());
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) onScanResult(0, result);
            }
        };
        if (scanner != null) scanner.startScan(leCallback);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanner != null) scanner.stopScan(leCallback);
                callback.onScanResult(snList, rssiList);
            }
        }, scanTime * 1000L);
    }

    /**
     * Runs operation (SendCMDUtils.MANAGER_*, 0 opens) on the lock at device.devMac with device.eKey; param holds
     * the operation's extra values. The result goes to callback on the main thread.
     */
    public static void controlDevice(Context context, int operation, LibDevModel device, Bundle param,
                                     final LibInterface.ManagerCallback callback) {
        int rslt = ModelManager.checkDeviceParam(device);
        if (rslt == 0) rslt = exchange(device, operation, param);
        final int result = rslt;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.setResult(result, null);
            }
        });
    }

    /** Sends the operation's frame, then any frame a reply asks for, and returns the lock's last status. */
    private static int exchange(LibDevModel device, int operation, Bundle param) {
        synchronized (ModelManager.class) {
            ModelManager.getInstance(device).setParam(param);
            byte[] frame = SendCMDUtils.getSendCMD(operation);
            if (frame == null) return ResolveUtils.RESULT_NO_COMMAND;
            LockDevice lock = LockDevice.find(device.devMac);
            if (lock == null) return ResolveUtils.RESULT_NO_DEVICE;
            ResolveUtils.result = ResolveUtils.RESULT_BAD_DATA;
            while (frame != null) {
                SendCMDUtils.handlecCallbackData(lock.receive(frame));
                frame = SendCMDUtils.checkBleAsyncData();
            }
            return ResolveUtils.result;
        }
    }
}
