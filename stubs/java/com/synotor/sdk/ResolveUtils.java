// Stand-in for the Synotor door-lock SDK's ResolveUtils (its "l1" protocol layer; not served by any registry).
package com.synotor.sdk;

import java.util.Arrays;

/**
 * Frames on the BLE link are [0xA5, body length, body..., XOR of the body]. A command body is [code, ...]; the lock
 * answers [code | 0x80, status, data...], status 0 meaning done. A keyed command carries after its code the XXTEA
 * encryption, under the device key, of [0x53, 0x59, n, n data bytes, zero padding]. Opening takes two steps:
 * get_rand sends the verified byte and identity and the lock answers 4 random bytes; the SDK then sends OPEN with
 * those bytes and the identity under the key, which the lock accepts only if they decrypt to its random bytes.
 */
class ResolveUtils {
    static final byte CMD_GET_RAND = 0x01, CMD_OPEN = 0x02, CMD_SYNC_TIME = 0x03, CMD_MODIFY_PWD = 0x04,
            CMD_ENTER_ADD_CARD = 0x05, CMD_ENTER_DELETE_CARD = 0x06, CMD_EXIT_ADD_CARD = 0x07,
            CMD_EXIT_DELETE_CARD = 0x08, CMD_UPDATE_CONFIG = 0x09, CMD_GET_CONFIG = 0x0A, CMD_DATA_INIT = 0x0B,
            CMD_CONFIG_INIT = 0x0C, CMD_GET_CARD_DATA = 0x0D, CMD_SET_CARD_DATA = 0x0E, CMD_DELETE_CARD_DATA = 0x0F;

    /** Results besides 0 (done), 145 and 85 (ModelManager): the lock refused the key, a missing or damaged reply,
     *  an operation that builds no command, no lock at the device's address. */
    static final int RESULT_KEY_ERROR = 1, RESULT_BAD_DATA = 2, RESULT_NO_COMMAND = 3, RESULT_NO_DEVICE = 4;

    private static final byte HEAD = (byte) 0xA5;
    private static final byte[] MAGIC = {0x53, 0x59};

    /** Status of the last reply. */
    static int result = RESULT_BAD_DATA;
    /** Frame to send next, made from a reply (the OPEN after get_rand). */
    private static byte[] asyncData;

    static byte[] make_get_rand_cmd(byte verified, byte[] phone) {
        return concat(new byte[]{CMD_GET_RAND, verified}, phone);
    }

    static byte[] make_sync_time_cmd(byte[] time, byte[] key) {
        return keyed(CMD_SYNC_TIME, key, time);
    }

    static byte[] make_modify_password_cmd(byte[] oldPwd, byte[] newPwd, byte[] key, byte[] phone) {
        return keyed(CMD_MODIFY_PWD, key, new byte[]{(byte) oldPwd.length}, oldPwd, newPwd, phone);
    }

    static byte[] make_enter_add_card_reg_cmd(byte[] key, byte[] phone) {
        return keyed(CMD_ENTER_ADD_CARD, key, phone);
    }

    static byte[] make_enter_delete_card_reg_cmd(byte[] key, byte[] phone) {
        return keyed(CMD_ENTER_DELETE_CARD, key, phone);
    }

    static byte[] make_exit_add_card_reg_cmd(byte[] key, byte[] phone) {
        return keyed(CMD_EXIT_ADD_CARD, key, phone);
    }

    static byte[] make_exit_delete_card_reg_cmd(byte[] key, byte[] phone) {
        return keyed(CMD_EXIT_DELETE_CARD, key, phone);
    }

    static byte[] make_update_config_cmd(byte wiegand, byte openDelay, byte control, byte[] key, byte[] phone) {
        return keyed(CMD_UPDATE_CONFIG, key, new byte[]{wiegand, openDelay, control}, phone);
    }

    static byte[] make_update_config_cmd_reader(byte wiegand, byte openDelay, byte control, byte[] key) {
        return keyed(CMD_UPDATE_CONFIG, key, new byte[]{wiegand, openDelay, control});
    }

    static byte[] make_get_config_cmd(byte[] key, byte[] phone) {
        return keyed(CMD_GET_CONFIG, key, phone);
    }

    static byte[] make_data_init_cmd(byte[] key, byte[] phone) {
        return keyed(CMD_DATA_INIT, key, phone);
    }

    static byte[] make_config_init_cmd(byte[] key, byte[] phone) {
        return keyed(CMD_CONFIG_INIT, key, phone);
    }

    static byte[] make_get_card_data_cmd(byte idxH, byte idxL, byte[] key) {
        return keyed(CMD_GET_CARD_DATA, key, new byte[]{idxH, idxL});
    }

    static byte[] make_set_card_data_with_input(byte[] card, byte[] key) {
        return keyed(CMD_SET_CARD_DATA, key, card);
    }

    static byte[] make_delete_card_data_with_input(byte[] card, byte[] key) {
        return keyed(CMD_DELETE_CARD_DATA, key, card);
    }

    /** Wraps a body into a frame. */
    static byte[] send_ble_data(byte[] body) {
        return concat(new byte[]{HEAD, (byte) body.length}, body, new byte[]{xor(body)});
    }

    /** The frame a reply asked to send next, once; null when there is none. */
    static byte[] send_ble_data_async() {
        byte[] data = asyncData;
        asyncData = null;
        return data;
    }

    /** Takes a reply frame from the lock: a random number starts OPEN, any other reply gives the result. */
    static void l1_data_receive(byte[] frame) {
        byte[] body = unwrap(frame);
        if (body == null || body.length < 2) {
            result = RESULT_BAD_DATA;
        } else if (body[0] == (byte) (CMD_GET_RAND | 0x80) && body[1] == 0) {
            String eKey = ModelManager.getInstance().mDevice.eKey;
            byte[] rand = Arrays.copyOfRange(body, 2, body.length);
            asyncData = send_ble_data(keyed(CMD_OPEN, XXtea.getKey(Ekey.getDevKey(eKey, false)), rand,
                    Communication.phoneTobyteArray(Ekey.getResIdentity(eKey, false))));
        } else {
            result = body[1] & 0xFF;
        }
    }

    /** The body of a frame, or null when the frame is damaged. */
    static byte[] unwrap(byte[] frame) {
        if (frame == null || frame.length < 3 || frame[0] != HEAD || (frame[1] & 0xFF) != frame.length - 3) return null;
        byte[] body = Arrays.copyOfRange(frame, 2, frame.length - 1);
        return xor(body) == frame[frame.length - 1] ? body : null;
    }

    static byte[] keyed(byte code, byte[] key, byte[]... parts) {
        byte[] data = concat(parts);
        byte[] plain = new byte[Math.max(8, (data.length + 6) / 4 * 4)];
        plain[0] = MAGIC[0];
        plain[1] = MAGIC[1];
        plain[2] = (byte) data.length;
        System.arraycopy(data, 0, plain, 3, data.length);
        return concat(new byte[]{code}, XXtea.encrypt(plain, key));
    }

    /** The data of a keyed command body, or null when it does not decrypt with key. */
    static byte[] unseal(byte[] body, byte[] key) {
        int len = body.length - 1;
        if (len < 8 || len % 4 != 0) return null;
        byte[] plain = XXtea.decrypt(Arrays.copyOfRange(body, 1, body.length), key);
        int n = plain[2] & 0xFF;
        if (plain[0] != MAGIC[0] || plain[1] != MAGIC[1] || n > len - 3) return null;
        return Arrays.copyOfRange(plain, 3, 3 + n);
    }

    static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) length += p.length;
        byte[] out = new byte[length];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }

    private static byte xor(byte[] data) {
        byte x = 0;
        for (byte b : data) x ^= b;
        return x;
    }
}
