package com.talmetro.ljlife.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.common.http.IResponseCallback;
import com.talmetro.ljlife.AppTest;
import com.talmetro.ljlife.bean.CityBean;

import org.junit.Test;

/** Requests through HttpApi, OkHttpCaller and the parsers to stubs/server. */
public class HttpApiTest extends AppTest {

    static class Result<T> implements IResponseCallback<T> {
        T bean;
        Exception error;
        boolean done;

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish(T result) {
            bean = result;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done = true;
        }
    }

    @Test
    public void cityListIsParsedIntoTheBean() {
        Result<CityBean> result = new Result<>();
        HttpApi.requestCityList(result);
        waitFor(() -> result.done);
        assertTrue(result.bean.boolStatus);
        assertEquals("北京市", result.bean.cityList.get(0).name);
        assertEquals("B", result.bean.cityList.get(0).firstSpell);
    }
}
