/*
 * Checks BaseParser.parseStatus on small JSON envelopes. A status of "1" gives success and copies
 * the message. "-1" throws TokenExpiredException. Any other status, or none at all, leaves
 * boolStatus false and keeps the status string.
 */
package com.app.common.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.common.bean.BaseBean;
import com.app.common.exception.TokenExpiredException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseParserTest {

    /**
     * The anonymous parser exists only to reach parseStatus; its own parse is never called.
     */
    private static BaseBean parse(String json) throws JSONException {
        BaseBean bean = new BaseBean();
        new BaseParser<BaseBean>() {
            @Override
            public BaseBean parse(String response) {
                return null;
            }
        }.parseStatus(bean, new JSONObject(json));
        return bean;
    }

    @Test
    public void statusOneIsSuccess() throws JSONException {
        BaseBean bean = parse("{\"status\":\"1\",\"message\":\"成功\"}");
        assertTrue(bean.boolStatus);
        assertEquals("成功", bean.message);
    }

    @Test(expected = TokenExpiredException.class)
    public void statusMinusOneThrowsTokenExpired() throws JSONException {
        parse("{\"status\":\"-1\",\"message\":\"\"}");
    }

    @Test
    public void otherStatusIsFailure() throws JSONException {
        BaseBean bean = parse("{\"status\":\"0\",\"message\":\"密码错误\"}");
        assertFalse(bean.boolStatus);
        assertEquals("0", bean.status);
        assertEquals("密码错误", bean.message);
        // Only the exact string "1" counts as success: "true" fails, and so does an envelope with
        // no status.
        assertFalse(parse("{\"status\":\"true\"}").boolStatus);
        assertFalse(parse("{}").boolStatus);
    }
}
