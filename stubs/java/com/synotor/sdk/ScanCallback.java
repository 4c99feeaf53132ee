// Stand-in for the Synotor door-lock SDK's ScanCallback (not served by any registry).
package com.synotor.sdk;

import java.util.ArrayList;

/** Locks found by LibDevModel.scanDevice; a lock advertises its serial number as its Bluetooth name. */
public interface ScanCallback {
    /** At the end of the scan: serial numbers and their last signal strengths, paired by index. */
    void onScanResult(ArrayList<String> snList, ArrayList<Integer> rssiList);

    /** As each new lock is found, when the scan was started with atOnce. */
    void onScanResultAtOnce(String sn, int rssi);
}
