// Stand-in for the Synotor door lock itself (in the product a BLE device; here in-process): answers the frames
// LibDevModel.controlDevice sends, checking each keyed command with its own device key.
package com.synotor.sdk;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LockDevice {
    private static final Map<String, LockDevice> LOCKS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] key;
    private byte[] rand;

    private LockDevice(byte[] key) {
        this.key = key;
    }

    /** Puts a lock with the device key devKey (32 hex digits, as in its eKeys) at the Bluetooth address mac. */
    public static synchronized void install(String mac, String devKey) {
        LOCKS.put(mac.toUpperCase(), new LockDevice(XXtea.getKey(devKey)));
    }

    public static synchronized void remove(String mac) {
        LOCKS.remove(mac.toUpperCase());
    }

    static synchronized LockDevice find(String mac) {
        return LOCKS.get(mac.toUpperCase());
    }

    /** One frame in, the reply frame out. */
    synchronized byte[] receive(byte[] frame) {
        byte[] body = ResolveUtils.unwrap(frame);
        if (body == null) return reply((byte) 0, ResolveUtils.RESULT_BAD_DATA);
        byte code = body[0];
        if (code == ResolveUtils.CMD_GET_RAND) {
            rand = new byte[4];
            RANDOM.nextBytes(rand);
            return reply(code, 0, rand);
        }
        byte[] data = ResolveUtils.unseal(body, key);
        if (code == ResolveUtils.CMD_OPEN) {
            // Each random number is good for one OPEN.
            boolean ok = data != null && rand != null && data.length >= 4 && Arrays.equals(rand, Arrays.copyOf(data, 4));
            rand = null;
            return reply(code, ok ? 0 : ResolveUtils.RESULT_KEY_ERROR);
        }
        return reply(code, data != null ? 0 : ResolveUtils.RESULT_KEY_ERROR);
    }

    private static byte[] reply(byte code, int status, byte... data) {
        return ResolveUtils.send_ble_data(ResolveUtils.concat(new byte[]{(byte) (code | 0x80), (byte) status}, data));
    }
}
